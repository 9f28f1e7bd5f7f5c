package com.a9.cloudsearch.exception;

/**
 * Raised when a value returned by the service or read from a file is not of the expected type or shape.
 */
public class CSInvalidTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidTypeException(String message) {
        super(message);
    }
}
