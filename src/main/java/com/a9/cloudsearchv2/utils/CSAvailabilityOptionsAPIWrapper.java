/*
 * Wraps the CloudSearch v2 availability-options calls for the command-line tool. getMultiAZStatus
 * builds a describe request from the parsed arguments' domain name and returns the SDK result as
 * is. handleMultiAZ decides whether to send an update: unless the force flag is set, it first asks
 * the user to confirm. updateMultiAZ then sends the request and printStatus logs the outcome, with
 * the static logger as the only shared state.
 */
package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.arghandling.CSConfigureAvailabilityOptionsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DescribeAvailabilityOptionsRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeAvailabilityOptionsResult;
import com.amazonaws.services.cloudsearchv2.model.UpdateAvailabilityOptionsRequest;
import com.amazonaws.services.cloudsearchv2.model.UpdateAvailabilityOptionsResult;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Utilities for wrapping Availability Options API methods. Reads and
 * configures the Availability Options (multi-az) of the searchable domain.
 */
public class CSAvailabilityOptionsAPIWrapper {
    /**
     * Used only by printStatus to report the outcome of an update.
     */
    private static final Logger log = Logger.getLogger(CSAvailabilityOptionsAPIWrapper.class);

    /**
     * Retrieves current multi-az (HA) status of a domain
     */
    public static DescribeAvailabilityOptionsResult getMultiAZStatus(AmazonCloudSearch configService,
            CSConfigureAvailabilityOptionsArgsHandler ah)
            throws CSCredentialsException {
        DescribeAvailabilityOptionsRequest describeAvailabilityOptionsRequest = new DescribeAvailabilityOptionsRequest();
        // The domain name is passed straight from the argument handler with no check of its own.
        describeAvailabilityOptionsRequest.withDomainName(ah.getDomainName());

        return configService.describeAvailabilityOptions(describeAvailabilityOptionsRequest);
    }

    /**
     * Handles the case where the user wants to enable/disable Multi-AZ.
     */
    public static void handleMultiAZ(AmazonCloudSearch configService,
                                             CSConfigureAvailabilityOptionsArgsHandler ah)
            throws CSCredentialsException, IOException {
        String domainName = ah.getDomainName();
        boolean multiAZStatus = ah.isMultiAZEnabled();
        boolean doUpdate = ah.isForce();
        // Force skips the prompt entirely; otherwise the prompt wording follows the requested
        // state, and a negative answer returns without sending a request or logging anything.
        if (doUpdate == false) {
            if (multiAZStatus) {
                doUpdate = CSCommonUtils.confirmAction("Are you sure you want to enable Multi-AZ for this domain (Y/N):");
            }
            else {
                doUpdate = CSCommonUtils.confirmAction("Are you sure you want to disable Multi-AZ for this domain (Y/N):");
            }
            if (doUpdate) {
                updateMultiAZ(configService, domainName, multiAZStatus);
            }
        } else {
            updateMultiAZ(configService, domainName, multiAZStatus);
        }
    }

    private static void updateMultiAZ(AmazonCloudSearch configService,
                                      String domainName,
                                      boolean multiAZStatus)
            throws CSCredentialsException {
        // invoke the CS Java SDK to handle updating the availability options
        UpdateAvailabilityOptionsRequest updateAvailabilityOptionsRequest = new UpdateAvailabilityOptionsRequest();
        updateAvailabilityOptionsRequest.withDomainName(domainName);
        updateAvailabilityOptionsRequest.withMultiAZ(multiAZStatus);
        // The result carries the domain's options as the service reports them after the request,
        // which printStatus reads instead of echoing the requested value.
        UpdateAvailabilityOptionsResult res = configService.updateAvailabilityOptions(updateAvailabilityOptionsRequest);
        // print status after updating request
        printStatus(multiAZStatus, domainName, res.getAvailabilityOptions().getOptions(), res.getAvailabilityOptions().getStatus().getState());
    }

    /**
     * multiAZStatus is the requested value while options is the reported one, so they can differ,
     * for example requesting true while the status line still shows OFF together with the returned
     * state.
     */
    private static void printStatus(Boolean multiAZStatus, String domainName, Boolean options, String status) {
        if (multiAZStatus) {
            log.info("Enabling Multi-AZ for [" + domainName + "] domain");
            // Both branches print the same status line; only the heading above it changes with the
            // requested action.
            log.info("Status: Multi-AZ " + (options ? "ON" : "OFF") + ", " + status);
        } else {
            log.info("Disabling Multi-AZ for [" + domainName + "] domain");
            log.info("Status: Multi-AZ " + (options ? "ON" : "OFF") + ", " + status);
        }
    }
}
