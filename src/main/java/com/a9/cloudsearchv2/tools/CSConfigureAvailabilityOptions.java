/*
 * Shows or changes the Multi-AZ setting of a domain. run either fetches the current availability
 * options and logs them, or passes the parsed arguments to
 * CSAvailabilityOptionsAPIWrapper.handleMultiAZ to change the option. The handler from
 * getArgsHandler decides which through shouldShowDomainStatus.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureAvailabilityOptionsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.utils.CSAvailabilityOptionsAPIWrapper;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DescribeAvailabilityOptionsResult;

import java.io.IOException;

/**
 * 
 * Configure Availability Options
 *
 */
public final class CSConfigureAvailabilityOptions extends CSCLTool
{
    /*
     * (non-Javadoc)
     * @see com.a9.cloudsearchv2.tools.CSCLTool#run(com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler, com.a9.cloudsearchv2.utils.CSServicev2Provider)
     */
    public void run( CSCommandLineArgsHandler ah, CSServicev2Provider cs ) throws CSCredentialsException, IOException 
    {
        // The cast is valid because getArgsHandler below creates this type and main hands that
        // same object back to run.
        CSConfigureAvailabilityOptionsArgsHandler ch = (CSConfigureAvailabilityOptionsArgsHandler) ah;
    
        AmazonCloudSearch configService = cs.getConfigServiceClient();
        
        //Check to see if we are viewing or modifying the Multi AZ status
        if (ch.shouldShowDomainStatus()) 
        {
            //Print out the current status of Multi  AZ
            DescribeAvailabilityOptionsResult res = CSAvailabilityOptionsAPIWrapper.getMultiAZStatus(configService, ch); 
            
            // The boolean option is shown as ON or OFF and joined with the deployment state from
            // the option's status, so a line reads like "Multi-AZ Status for [movies] domain:ON, "
            // followed by the state.
            String status = res.getAvailabilityOptions().getOptions() ? "ON" : "OFF";
            String deploymentStatus = res.getAvailabilityOptions().getStatus().getState();
            
            log.info("Multi-AZ Status for [" + ch.getDomainName() + "] domain:" + status + ", " + deploymentStatus);
        } 
        else 
        {
            //Enabled or disable Multi AZ 
            CSAvailabilityOptionsAPIWrapper.handleMultiAZ(configService, ch);
        }
    }
    
    @Override
    protected CSCommandLineArgsHandler getArgsHandler() 
    {
        // This handler comes from the shared arghandling package rather than the v2-specific one
        // the other tools use.
        return new CSConfigureAvailabilityOptionsArgsHandler();
    }
}
