package com.a9.cloudsearch.utils;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.rolling.RollingFileAppender;
import org.apache.log4j.rolling.TimeBasedRollingPolicy;

/**
 * Class that sets up log4j with the console and a rolling file appender that generates new hourly logs
 */

public class CSLog4jSetup {

    /**
     * Root file name of the log files
     */
    private static final String LOG_FILENAME_ROOT = "cstools.general.log.";


    /**
     * Sets up log4j with the console and a rolling file appender that generates new hourly logs
     */
    public static void setupLog4J() {

        final Logger rootLogger = Logger.getRootLogger();
        // If any appender already exists, for example from a log4j configuration file, no
        // appenders are added. Only the layouts of the existing appenders are replaced.
        if (!rootLogger.getAllAppenders().hasMoreElements()) {  // only add appenders if none are configured yet

            final TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy(); // file id for a single hour
            // The hour pattern starts a new file each hour, named
            // cstools.general.log.<year>-<month>-<day>-<hour>.
            rollingPolicy.setFileNamePattern(LOG_FILENAME_ROOT + "%d{yyyy-MM-dd-HH}");

            final RollingFileAppender rfa = new RollingFileAppender();
            rfa.setRollingPolicy(rollingPolicy);

            rfa.setLayout(new PatternLayout("%d [%p] %c - %m%n"));

            final CSLog4jErrorHandler errorHandler = new CSLog4jErrorHandler();
            // The handler must be set before activateOptions. A failure to open the file during
            // activation then goes through it and reports that logging falls back to the console.
            rfa.setErrorHandler(errorHandler);

            // The policy is activated before the appender, which reads the active file name from
            // the policy.
            rollingPolicy.activateOptions();
            rfa.activateOptions();

            rootLogger.addAppender(rfa);

            // The console shows the bare message, while file lines also carry the time, level and
            // logger name.
            final ConsoleAppender appender = new ConsoleAppender(new PatternLayout("%m%n"));

            rootLogger.addAppender(appender);

        } else {
            final Enumeration<Appender> e = rootLogger.getAllAppenders();
            while (e.hasMoreElements()) {
                final Appender a = e.nextElement();

                // Pre-configured appenders get the same bare-message layout as the console
                // appender.
                a.setLayout(new PatternLayout("%m%n"));
            }
        }
        rootLogger.setLevel(Level.INFO);
        // These explicit levels outrank the root level. SDK messages stay hidden even after
        // setDebugLevel raises the root to DEBUG.
        Logger.getLogger("com.amazonaws").setLevel(Level.FATAL);
        Logger.getLogger("com.amazon").setLevel(Level.FATAL);
        Logger.getLogger("org.apache.hadoop.conf.Configuration").setLevel(Level.INFO);

    }


    /**
     * Method to turn on debugging logs, if user wants. User has to specify --verbose.
     *
     * @param isVerbose true if user specifies --verbose; false otherwise
     */

    public static void setDebugLevel(final boolean isVerbose) {
        // This only ever raises verbosity. With false, the level left by setupLog4J (INFO) stays
        // as it is.
        if (isVerbose) {
            Logger.getRootLogger().setLevel(Level.DEBUG);
        }
    }

}
