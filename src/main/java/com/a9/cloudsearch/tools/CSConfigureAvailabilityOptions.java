/*
 * Either reports or changes a domain's Multi-AZ setting through the configuration client,
 * depending on whether the parsed arguments ask for the current status.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureAvailabilityOptionsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSAvailabilityOptionsAPIWrapper;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DescribeAvailabilityOptionsResult;

import java.io.IOException;

public final class CSConfigureAvailabilityOptions extends CSCLTool {

    @Override
    public void run(CSCommandLineArgsHandler ah, CSServiceProvider cs) throws CSCredentialsException,
            IOException {
        // The command line arguments were already parsed in init
        CSConfigureAvailabilityOptionsArgsHandler ch = (CSConfigureAvailabilityOptionsArgsHandler) ah;
        AmazonCloudSearch configService = cs.getConfigServiceClient();

        if (ch.shouldShowDomainStatus()) {
            // Get and print the current status of the multi-az options
            DescribeAvailabilityOptionsResult res = CSAvailabilityOptionsAPIWrapper.getMultiAZStatus(configService, ch);

            // The boolean option is shown as ON or OFF and logged together with the deployment
            // state string as the service reports it.
            String status = res.getAvailabilityOptions().getOptions() ? "ON" : "OFF";
            String deploymentStatus = res.getAvailabilityOptions().getStatus().getState();

            log.info("Multi-AZ Status for [" + ch.getDomainName() + "] domain:" + status + ", "
                    + deploymentStatus);
        } else {
            // All change handling, including which setting to apply, is left to handleMultiAZ,
            // which receives the whole args handler.
            CSAvailabilityOptionsAPIWrapper.handleMultiAZ(configService, ch);
        }
    }

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSConfigureAvailabilityOptionsArgsHandler();
    }
}
