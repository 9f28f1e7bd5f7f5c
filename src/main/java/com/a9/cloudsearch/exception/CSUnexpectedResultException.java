package com.a9.cloudsearch.exception;

/**
 * Raised when the service answers with something other than the expected result, such as an unknown domain.
 */
public class CSUnexpectedResultException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSUnexpectedResultException(String message) {
        super(message);
    }
}
