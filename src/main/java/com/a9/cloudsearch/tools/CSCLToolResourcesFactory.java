package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.s3.AmazonS3Client;

import org.apache.log4j.Logger;

/**
 * This maintains a singleton holding clients that can be set to replace the ones a tool would otherwise create.
 * If a client has been set here, it is returned instead of a newly created one.
 *
 */
public class CSCLToolResourcesFactory {
    /**
     * Created lazily on the first getInstance call. Synchronization makes concurrent first calls
     * share one instance.
     */
    private static CSCLToolResourcesFactory instance;

    private AmazonCloudSearch configService = null;
    private AmazonS3Client s3Client = null;

    private CSCLToolResourcesFactory() {
    }

    /*
     * Returns the CSCLToolResourcesFactory instance.
     */
    public static synchronized CSCLToolResourcesFactory getInstance() {
        if (instance == null) {
            instance = new CSCLToolResourcesFactory();
        }
        return instance;
    }

    /**
     * Setting null makes getConfigService create a real client again.
     */
    public void setConfigService(AmazonCloudSearch configService) {
        this.configService = configService;
    }

    public void setS3Client(AmazonS3Client s3Client) {
        this.s3Client = s3Client;
    }

    /**
     * A client set here is returned as is; endpoint, creds and log are then ignored.
     */
    public AmazonCloudSearch getConfigService(String endpoint, PropertiesCredentials creds, Logger log)
            throws CSCredentialsException {
        if (configService != null) {
            return configService;
        }
        return CSEndpointUtils.getConfigServiceClient(endpoint, creds, log);
    }

    /**
     * Without an override, each call creates a new client.
     */
    public AmazonS3Client getS3Client(PropertiesCredentials creds) {
        if (s3Client != null) {
            return s3Client;
        }
        return new AmazonS3Client(creds);
    }

}
