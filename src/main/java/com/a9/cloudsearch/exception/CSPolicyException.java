package com.a9.cloudsearch.exception;

/**
 * Raised when an access policy cannot be built from the requested changes.
 */
public class CSPolicyException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSPolicyException(String message) {
        super(message);
    }
}
