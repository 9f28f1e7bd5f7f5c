package com.a9.cloudsearch.csimport;

/**
 * Raised when the document endpoint, S3 or DynamoDB cannot be reached or refuses the data.
 */
public class CSImportConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSImportConnectionException(String message) {
        super(message);
    }

    public CSImportConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
