package com.a9.cloudsearch.exception;

/**
 * Raised when an argument, such as an IP address, is malformed.
 */
public class CSInvalidArgumentException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidArgumentException(String message) {
        super(message);
    }
}
