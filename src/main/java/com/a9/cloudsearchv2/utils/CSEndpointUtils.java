package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearchClient;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Resolves the configuration service endpoint (API 2013-01-01), builds its client and looks up a domain's
 * document endpoint. Host, region and development-endpoint handling is shared with API 2011.
 */
public final class CSEndpointUtils {

    private CSEndpointUtils() {
    }

    public static String getConfigServiceEndpoint(String endpointOpt) {
        return com.a9.cloudsearch.utils.CSEndpointUtils.getConfigServiceEndpoint(endpointOpt);
    }

    public static AmazonCloudSearchClient getConfigServiceClient(String endpointOpt, InputStream creds, Logger log)
            throws CSCredentialsException {
        AmazonCloudSearchClient client = new AmazonCloudSearchClient(
                com.a9.cloudsearch.utils.CSEndpointUtils.readCredentials(creds));
        String endpoint = getConfigServiceEndpoint(endpointOpt);
        client.setEndpoint(endpoint);
        log.debug("Configuration service endpoint: " + endpoint);
        return client;
    }

    /**
     * @return the domain's document service endpoint, or null while it is not yet available.
     * @throws CSUnexpectedResultException if the domain does not exist.
     */
    public static String getDocServiceEndpoint(String domainName, String endpointOpt, InputStream creds)
            throws CSUnexpectedResultException, CSCredentialsException {
        AmazonCloudSearchClient client = getConfigServiceClient(endpointOpt, creds, Logger.getLogger(
                CSEndpointUtils.class));
        return CSDomainAPIWrapper.serviceEndpoint(CSDomainAPIWrapper.runDescribeDomainsRequest(client, domainName),
                CSDomainAPIWrapper.EndpointType.DocServiceEndpoint);
    }

    public static String getRegion(String configEndpoint) {
        return com.a9.cloudsearch.utils.CSEndpointUtils.getRegion(configEndpoint);
    }

    public static boolean isDevEndpoint(String configEndpoint) {
        return com.a9.cloudsearch.utils.CSEndpointUtils.isDevEndpoint(configEndpoint);
    }

    public static void disableSSLCertificateChecking() {
        com.a9.cloudsearch.utils.CSEndpointUtils.disableSSLCertificateChecking();
    }
}
