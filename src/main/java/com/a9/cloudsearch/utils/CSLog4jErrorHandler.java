package com.a9.cloudsearch.utils;

import java.io.InterruptedIOException;

import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Error handling for log4j appenders. If errors occur, the handler is invoked only once, and then the appender is switched off.
 */

public class CSLog4jErrorHandler extends OnlyOnceErrorHandler {

    /**
     * String to be appended to log4j error messages, if a file based appender failed to initialize
     */
    private final String failureMessage = "\nFailed to create a local log file. Logging to the console only.";

    /**
     * log4j error handler to indicate that we could not setup the RollingFileAppender to write to a file
     *
     * @param message   The message assigned to the exception.
     * @param e         The exception that triggered the error handling.
     * @param errorCode The error code associated with the exception.
     */
    @Override
    public void error(final String message, final Exception e, final int errorCode) {
        // The output is the exception's text followed by the console-only notice.
        // OnlyOnceErrorHandler reports only the first error it receives, so later appender
        // failures print nothing.
        super.error(e.toString() + failureMessage);
    }

    /**
     * log4j error handler to indicate that we could not setup the RollingFileAppender to write to a file
     *
     * @param message   The message assigned to the exception.
     * @param e         The exception that triggered the error handling.
     * @param errorCode The error code associated with the exception.
     * @param event     The logging event.
     */
    @Override
    public void error(final String message, final Exception e, final int errorCode, final LoggingEvent event) {
        // log4j swallows the exception, so the thread's interrupt flag is restored here. Code
        // further up the stack can then still see that the thread was interrupted.
        if (e instanceof InterruptedIOException || e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        // Delegates to the three-argument form so both entry points produce the same message.
        error(message, e, errorCode);
    }
}
