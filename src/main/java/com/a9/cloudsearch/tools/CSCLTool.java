package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.a9.cloudsearch.utils.CSServiceProviderImpl;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * This class provides the main method to run a command line tool (e.g. CSCreateDomain). The tool's class name
 * should be supplied as the first argument
 *
 */
public abstract class CSCLTool {
    /**
     * Static and shared by all tools. init reassigns it to the subclass logger, so later messages
     * carry the tool's class name.
     */
    protected static Logger log = Logger.getLogger(CSCLTool.class);

    /**
     * Entry point for every tool. Exit code 0 is reached only when run returns normally; each
     * catch branch falls through to the final exit with code 1.
     */
    public static void main(String[] args) {
        CSLog4jSetup.setupLog4J();

        //The first arg should be the name of the tool's class
        if (args.length == 0 || !args[0].startsWith("com.a9.cloudsearch.tools")) {
            log.info("The first argument should be the class name of a command line tool");
            System.exit(1);
        }

        // Declared outside the try so the AmazonClientException handler can read the endpoint. It
        // is assigned before init and run, where client errors are raised.
        CSCommandLineArgsHandler ah = null;
        try {
            Class<?> clToolClass = Class.forName(args[0]);
            CSCLTool tool = (CSCLTool) clToolClass.newInstance();
            ah = tool.getArgsHandler();
            // Drops the tool class name, so the handler parses only the tool's own arguments.
            tool.init(ah, Arrays.copyOfRange(args, 1, args.length));
            // Built after init so that it gets the parsed arguments and the logger that init
            // renamed.
            CSServiceProviderImpl serviceProvider = new CSServiceProviderImpl(ah, log);
            tool.run(ah, serviceProvider);
            System.exit(0);
        } catch (ClassNotFoundException e) {
            log.info("The Command Line Tool " + args[0] + " doesn't exist");
        } catch (InstantiationException e) {
            log.error(e.getMessage());
        } catch (IllegalAccessException e) {
            log.error(e.getMessage());
        } catch (AmazonServiceException ase) {
            CSExceptionLogger.logAmazonServiceException(ase, log);
        } catch (AmazonClientException ace) {
            CSExceptionLogger.logAmazonClientException(ace, CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint()),
                    log);
        } catch (CSUnexpectedResultException e) {
            log.error("There was a problem contacting your search domain:\n" + e.getMessage());
        } catch (CSCLToolException e) {
            // An empty message means don't log anything. This is a convenience to clean up error handling by the
            // tools.
            if (!e.getMessage().isEmpty()) {
                log.error(e.getMessage());
            }
        } catch (Throwable e) {
            // Print out the stack trace and exit as an error since this should not normally happen
            CSExceptionLogger.logException(e, log);
        }
        // Shared failure exit for every handled exception.
        System.exit(1);
    }

    /**
     * This handles the parse and validation of the command line arguments as well as the setup of logging.
     * 
     * @param ah
     *            The arguments handler
     * @param args
     *            Args to the tool, not including the name of the tool
     * @throws ParseException
     * @throws CSCredentialsException
     */
    public void init(CSCommandLineArgsHandler ah, String[] args) throws ParseException, CSCredentialsException {
        // Give the logger a name matching the subclass, so any logging the
        // superclass does is branded correctly.
        log = Logger.getLogger(this.getClass());
        // Parse must come before validate, and both before setDebugLevel, since the verbose flag
        // is only known after parsing.
        ah.parse(args);
        ah.validate();
        CSLog4jSetup.setDebugLevel(ah.isVerbose());
    }

    /**
     * This should be overridden by a tool to return the ArgsHandler for the tool.
     * 
     * @return The ArgsHandler for the tool
     */
    protected abstract CSCommandLineArgsHandler getArgsHandler();

    /**
     * This should be overridden to run the code for the tool. It doesn't have to worry about handling exceptions or
     * exiting the tool. The exceptions will be handled by this class's main method. Exceptions can be thrown without
     * being wrapped. Note that a tool can throw CSCLToolException to provide a simple way of reporting to the user
     * specific error info
     * 
     * @param ch
     *            The args handler. The arguments have already been parsed and validated.
     * @param sp
     *            Service provider to supply needed clients to the tool
     * @throws CSCredentialsException
     * @throws IOException
     * @throws Throwable
     */
    public abstract void run(CSCommandLineArgsHandler ch, CSServiceProvider sp) throws CSCredentialsException,
            IOException, Throwable;

}
