package com.a9.cloudsearch.exception;

/**
 * Raised when a batch of documents cannot be read or is malformed.
 */
public class CSSdfParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSSdfParseException(String message) {
        super(message);
    }

    public CSSdfParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
