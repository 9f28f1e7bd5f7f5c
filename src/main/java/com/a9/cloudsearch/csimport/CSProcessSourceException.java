package com.a9.cloudsearch.csimport;

/**
 * Raised when an input item was found but could not be read or parsed.
 */
public class CSProcessSourceException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSProcessSourceException(String message) {
        super(message);
    }

    public CSProcessSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
