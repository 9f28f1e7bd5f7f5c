/*
 * Reads and changes a CloudSearch domain's Multi-AZ availability setting. handleMultiAZ takes the
 * domain name and the wanted setting from the args handler and decides whether to proceed.
 * updateMultiAZ then sends the update request, and printStatus logs what the service reports back.
 * getMultiAZStatus is a separate read-only describe call that returns the service result
 * unchanged.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSConfigureAvailabilityOptionsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DescribeAvailabilityOptionsRequest;
import com.amazonaws.services.cloudsearch.model.DescribeAvailabilityOptionsResult;
import com.amazonaws.services.cloudsearch.model.UpdateAvailabilityOptionsRequest;
import com.amazonaws.services.cloudsearch.model.UpdateAvailabilityOptionsResult;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This class wraps CloudSearch availability options
 * (related to Multi-AZ deployment)
 */
public class CSAvailabilityOptionsAPIWrapper {

    private static final Logger log = Logger.getLogger(CSAvailabilityOptionsAPIWrapper.class);

    /**
     * Checks the current multi-AZ status
     *
     */
    public static DescribeAvailabilityOptionsResult getMultiAZStatus(AmazonCloudSearch configService, CSConfigureAvailabilityOptionsArgsHandler ah)
            throws CSCredentialsException {

        // get current multi-az status
        DescribeAvailabilityOptionsRequest describeAvailabilityOptionsRequest = new DescribeAvailabilityOptionsRequest();
        // Only the domain name is set on the request; the result holds that domain's current
        // availability options and their status.
        describeAvailabilityOptionsRequest.withDomainName(ah.getDomainName());

        // result contains the current multi-az status
        return configService.describeAvailabilityOptions(describeAvailabilityOptionsRequest);
    }

    /**
     * Reads the Multi-AZ setting from the args handler, asks for confirmation unless forced,
     * and then requests the update.
     *
     */
    public static void handleMultiAZ(AmazonCloudSearch configService,
            CSConfigureAvailabilityOptionsArgsHandler ah) throws CSCredentialsException, IOException {

        String domainName = ah.getDomainName();
        boolean multiAZStatus = ah.isMultiAZEnabled();
        // When force is set, the prompt is skipped entirely. Otherwise the answer from
        // CSCommonUtils.confirmAction decides, and a negative answer ends the method with no
        // request sent and nothing logged.
        boolean doUpdate = ah.isForce();

        if (!doUpdate) {
            if (multiAZStatus) {
                doUpdate =
                    CSCommonUtils.confirmAction("Are you sure you want to enable Multi-AZ for this domain (Y/N):");
            } else {
                doUpdate =
                    CSCommonUtils.confirmAction("Are you sure you want to disable Multi-AZ for this domain (Y/N):");
            }
        }

        if (doUpdate) {
            // The requested setting is sent even if it already matches the domain's current
            // setting, since no describe call is made first.
            updateMultiAZ(configService, domainName, multiAZStatus);
        }
    }

    private static void updateMultiAZ(AmazonCloudSearch configService, String domainName, boolean multiAZStatus) throws CSCredentialsException {
        UpdateAvailabilityOptionsRequest updateAvailabilityOptionsRequest = new UpdateAvailabilityOptionsRequest();
        updateAvailabilityOptionsRequest.withDomainName(domainName);
        updateAvailabilityOptionsRequest.withMultiAZ(multiAZStatus);
        UpdateAvailabilityOptionsResult res = configService.updateAvailabilityOptions(updateAvailabilityOptionsRequest);

        // Passes both the requested setting and the options the response carries, so the log can
        // show what the service actually reports.
        printStatus(multiAZStatus, domainName, res.getAvailabilityOptions().getOptions(), res.getAvailabilityOptions().getStatus().getState());
    }


    /**
     * multiAZStatus only picks the enabling or disabling wording. The ON/OFF text comes from the
     * response options, and status is the response's state string.
     */
    private static void printStatus(Boolean multiAZStatus, String domainName, Boolean options, String status) {
            if (multiAZStatus) {
                log.info("Enabling Multi-AZ for [" + domainName + "] domain");
                log.info("Status: Multi-AZ " + ((options) ? "ON" : "OFF") + ", " + status);
            } else {
                log.info("Disabling Multi-AZ for [" + domainName + "] domain");
                log.info("Status: Multi-AZ " + ((options) ? "ON" : "OFF") + ", " + status);
            }
    }
}
