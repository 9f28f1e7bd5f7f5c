package com.a9.cloudsearch.exception;

/**
 * Raised when no credentials were given or the credentials cannot be read.
 */
public class CSCredentialsException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSCredentialsException(String message) {
        super(message);
    }

    public CSCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
