/*
 * Creates CloudSearch configuration-service clients from the endpoint and credentials stream
 * carried by the argument handler it was built with, and passes its logger on to the endpoint
 * utilities.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.amazonaws.services.cloudsearch.AmazonCloudSearchClient;

import org.apache.log4j.Logger;

public class CSServiceProviderImpl implements CSServiceProvider {
    CSCommandLineArgsHandler ah = null;
    Logger log = null;
    
    public CSServiceProviderImpl( CSCommandLineArgsHandler ah, Logger log) {
        this.ah = ah;
        this.log = log;
    }
    
    /**
     * Both values are read from the handler at each call.
     */
    public AmazonCloudSearchClient getConfigServiceClient() throws CSCredentialsException {
        return CSEndpointUtils.getConfigServiceClient( ah.getEndpoint(), ah.getCredentialsStream(), log);
    }
}
