package com.a9.cloudsearch.utils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import org.apache.log4j.Logger;

/**
 * Logs the exceptions that end a tool, in a form the user can read.
 */
public final class CSExceptionLogger {

    private CSExceptionLogger() {
    }

    /**
     * An error returned by the configuration service: its code and message, with the HTTP status and request id.
     */
    public static void logAmazonServiceException(AmazonServiceException ase, Logger log) {
        log.error("Error: " + ase.getErrorCode() + ": " + ase.getErrorMessage());
        log.error("HTTP status " + ase.getStatusCode() + ", request id " + ase.getRequestId());
    }

    /**
     * A failure on this side, typically the configuration service being out of reach.
     */
    public static void logAmazonClientException(AmazonClientException ace, String configEndpoint, Logger log) {
        log.error("Unable to contact the configuration service at " + configEndpoint + ": " + ace.getMessage());
    }

    /**
     * Any other failure: the message with the stack trace.
     */
    public static void logException(Throwable e, Logger log) {
        log.error(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
