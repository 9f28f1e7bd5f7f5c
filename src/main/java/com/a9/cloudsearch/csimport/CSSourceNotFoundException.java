package com.a9.cloudsearch.csimport;

/**
 * Raised when an input path, wildcard, S3 location or table does not exist or matches nothing.
 */
public class CSSourceNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSSourceNotFoundException(String message) {
        super(message);
    }

    public CSSourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
