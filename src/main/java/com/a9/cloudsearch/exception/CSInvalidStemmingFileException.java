package com.a9.cloudsearch.exception;

/**
 * Raised when a stemming dictionary file is malformed.
 */
public class CSInvalidStemmingFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidStemmingFileException(String message) {
        super(message);
    }
}
