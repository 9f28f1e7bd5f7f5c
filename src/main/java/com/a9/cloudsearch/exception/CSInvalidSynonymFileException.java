package com.a9.cloudsearch.exception;

/**
 * Raised when a synonym file is malformed.
 */
public class CSInvalidSynonymFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidSynonymFileException(String message) {
        super(message);
    }
}
