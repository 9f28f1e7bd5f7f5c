package com.a9.cloudsearch.exception;

/**
 * Raised by a tool to report a problem to the user; CSCLTool.main logs its message and exits with 1. An empty message fails silently.
 */
public class CSCLToolException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSCLToolException(String message) {
        super(message);
    }
}
