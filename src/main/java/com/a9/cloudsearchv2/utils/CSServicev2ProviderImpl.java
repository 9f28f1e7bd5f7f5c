/*
 * Supplies a CloudSearch configuration client, an S3 client, a data uploader and endpoint strings,
 * all built from the endpoint, domain name and credentials stream held by the command-line
 * argument handler. Each getter asks the handler for these values again on every call. The
 * exception is the data uploader, which is built once and then reused.
 */
package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearchClient;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;

import org.apache.log4j.Logger;

public class CSServicev2ProviderImpl implements CSServicev2Provider{
    CSCommandLineArgsHandler ah;
    Logger log;
    /**
     * Stays null until the first getDataUploader call and is returned unchanged afterwards, so
     * later calls do not read the credentials again.
     */
    CSDataUploader dataUploader;
    public CSServicev2ProviderImpl(CSCommandLineArgsHandler argsHandler, Logger log) {
        this.ah = argsHandler;
        this.log = log;
    }

    @Override
    public AmazonCloudSearchClient getConfigServiceClient() throws CSCredentialsException {
        return CSEndpointUtils.getConfigServiceClient(ah.getEndpoint(), ah.getCredentialsStream(), log);
    }
    
    @Override
    public AmazonS3Client getS3Client() throws CSCredentialsException, IOException {
        // PropertiesCredentials reads the stream as Java properties, which is why an IOException
        // can arise here as well as a credentials error.
        return new AmazonS3Client(new PropertiesCredentials(ah.getCredentialsStream()));
    }
    
    @Override
    public String getConfigServiceEndpoint(){
        return CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
    }
    
    @Override
    public String getDocServiceEndpoint() throws CSUnexpectedResultException, CSCredentialsException{
        return CSEndpointUtils.getDocServiceEndpoint(ah.getDomainName(), ah.getEndpoint(), ah.getCredentialsStream());
    }
    
    @Override
    public CSDataUploader getDataUploader() throws CSCredentialsException, IOException {
        if (dataUploader == null) {
            dataUploader = new CSDataUploader(new PropertiesCredentials(ah.getCredentialsStream()));
        }
        return dataUploader;
    }
}
