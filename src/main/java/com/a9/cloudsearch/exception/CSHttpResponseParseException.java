package com.a9.cloudsearch.exception;

/**
 * Raised when a document endpoint answers with an error status or with a reply that cannot be read.
 */
public class CSHttpResponseParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSHttpResponseParseException(String message) {
        super(message);
    }

    public CSHttpResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
