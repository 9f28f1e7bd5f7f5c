package com.a9.cloudsearch.csimport;

/**
 * Raised when a generated document id or field name cannot be made valid for the search service.
 */
public class BadSDFFieldException extends Exception {
    private static final long serialVersionUID = 1L;

    public BadSDFFieldException(String message) {
        super(message);
    }

    public BadSDFFieldException(String message, Throwable cause) {
        super(message, cause);
    }
}
