/*
 * Launches whichever command-line tool is named by the first argument. main loads that class by
 * reflection and asks the instance for its argument handler. It passes the remaining arguments to
 * init for parsing and validation, builds a service provider from the parsed handler, then calls
 * run. Subclasses supply the handler and the run logic. The static log is shared with every
 * subclass and is replaced by a logger for the concrete tool once init runs. The process always
 * ends through System.exit: status 0 only after run returns normally, and status 1 for a missing
 * tool name or any exception.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearchv2.utils.CSEndpointUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.a9.cloudsearchv2.utils.CSServicev2ProviderImpl;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * This is the starting class for all the CSDomain CL Tools
 * 
 */

public abstract class CSCLTool
{
    /**
     * Static and non-final so that init can swap in the subclass's logger; messages that subclass
     * code logs after init then appear under that tool's class.
     */
    protected static Logger log = Logger.getLogger(CSCLTool.class);
    
    public static void main(String[] args)
    {
        CSLog4jSetup.setupLog4J();
        
        // With no arguments there is no tool class to load, so the process exits with status 1
        // before args[0] is read.
        if (args.length == 0)
        {
            log.info("The first argument should be the class name of a command line tool");
            System.exit(1);
        }
        
        CSCommandLineArgsHandler ah = null;
        
        try 
        {
            //Get the runner for the Command line tool and run it
            Class clToolClass = Class.forName(args[0]);
            @SuppressWarnings("unchecked")
            CSCLTool tool = (CSCLTool) clToolClass.newInstance();
            // ah is assigned before any service call is made, so the AmazonClientException handler
            // below can read the endpoint from it.
            ah = tool.getArgsHandler();
            
            //Initialize the command line tool with all of the options
            tool.init(ah, Arrays.copyOfRange(args, 1, args.length));
            
            //Get the endpoints for the service requests
            CSServicev2ProviderImpl serviceProvider = new CSServicev2ProviderImpl(ah, log);
            
            //Call the command line tool with all of its parameters
            tool.run(ah, serviceProvider);
            
            System.exit(0);
        } 
        catch (ClassNotFoundException e)
        {
            log.info("The Command Line Tool " + args[0] + " doesn't exist");
        } 
        catch (InstantiationException e)
        {
            log.error(e.getMessage());
        } 
        catch (IllegalAccessException e)
        {
            log.error(e.getMessage());
        }
        catch (AmazonServiceException ase) 
        {
            CSExceptionLogger.logAmazonServiceException(ase, log);
        } 
        catch (AmazonClientException ace) 
        {
            CSExceptionLogger.logAmazonClientException(ace,
                    CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint()), log);
        }
        catch (CSUnexpectedResultException e)
        {
            log.error("There was a problem contacting your search domain:\n" + e.getMessage());
        }
        catch (CSCLToolException e) 
        {
            // An empty message suppresses the log line, so a tool can fail with status 1 without
            // printing anything.
            if (!e.getMessage().isEmpty())
                log.error(e.getMessage());
        }
        catch (Throwable e) 
        {
            CSExceptionLogger.logException(e, log);
        }
        
        // Reached only after one of the handlers above has run, so every failure ends with status
        // 1.
        System.exit(1);
    }
    
    /**
     * Initialize the input arguments: parse and validate them, then set the log level.
     */
    public void init(CSCommandLineArgsHandler ah, String[] args) throws ParseException, CSCredentialsException 
    {
        // Rebinds the shared static logger to the runtime subclass, such as CSConfigureFields, so
        // later messages carry the tool's own name.
        log = Logger.getLogger(this.getClass());
        
        //Parse the arguments and validate them
        ah.parse(args);
        ah.validate();
        // Verbosity is known only after parsing, so the log level is set last.
        CSLog4jSetup.setDebugLevel(ah.isVerbose());
    }
    
    protected abstract CSCommandLineArgsHandler getArgsHandler();
    
    public abstract void run(CSCommandLineArgsHandler ah, CSServicev2Provider sp) throws CSCredentialsException, IOException, Throwable;
}
