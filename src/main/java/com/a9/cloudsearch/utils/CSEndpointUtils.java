package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.cloudsearch.AmazonCloudSearchClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Resolves the configuration service endpoint (API 2011-02-01), builds its client and looks up a domain's
 * document endpoint. The host, region and development-endpoint helpers serve both API versions.
 */
public final class CSEndpointUtils {
    private static final Logger log = Logger.getLogger(CSEndpointUtils.class);

    public static final String DEFAULT_REGION = "us-east-1";
    public static final String DEFAULT_CONFIG_ENDPOINT = "cloudsearch." + DEFAULT_REGION + ".amazonaws.com";

    private static final Pattern REGION_PATTERN = Pattern.compile("^[^.]+\\.([a-z]{2}-[a-z]+-\\d+)\\.");
    private static final Pattern LOCAL_HOST_PATTERN = Pattern.compile("^(localhost|127(\\.\\d{1,3}){3})$");

    private CSEndpointUtils() {
    }

    /**
     * @param endpointOpt the --endpoint value, or null.
     * @return the value as given, or the default configuration endpoint when none was given.
     */
    public static String getConfigServiceEndpoint(String endpointOpt) {
        return endpointOpt == null ? DEFAULT_CONFIG_ENDPOINT : endpointOpt.trim();
    }

    public static AmazonCloudSearchClient getConfigServiceClient(String endpointOpt, InputStream creds, Logger log)
            throws CSCredentialsException {
        return getConfigServiceClient(endpointOpt, readCredentials(creds), log);
    }

    public static AmazonCloudSearchClient getConfigServiceClient(String endpointOpt, PropertiesCredentials creds,
            Logger log) throws CSCredentialsException {
        AmazonCloudSearchClient client = new AmazonCloudSearchClient(creds);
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
        return CSDomainAPIWrapper.queryDomainGetEndpoint(CSDomainAPIWrapper.EndpointType.DocServiceEndpoint,
                domainName, endpointOpt, creds);
    }

    /**
     * @return the region in a host such as cloudsearch.us-west-2.amazonaws.com, else the default region.
     */
    public static String getRegion(String configEndpoint) {
        Matcher m = REGION_PATTERN.matcher(host(configEndpoint));
        return m.find() ? m.group(1) : DEFAULT_REGION;
    }

    /**
     * @return true for an endpoint on this machine.
     */
    public static boolean isDevEndpoint(String configEndpoint) {
        return LOCAL_HOST_PATTERN.matcher(host(configEndpoint)).matches();
    }

    /**
     * Trust every certificate and host name for the HTTPS connections of this process, for a development
     * endpoint's self-signed certificate.
     */
    public static void disableSSLCertificateChecking() {
        TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { trustAll }, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (GeneralSecurityException e) {
            log.warn("Unable to switch off certificate checking: " + e.getMessage());
        }
    }

    /**
     * Reads credentials with the keys accessKey and secretKey.
     */
    public static PropertiesCredentials readCredentials(InputStream creds) throws CSCredentialsException {
        try {
            return new PropertiesCredentials(creds);
        } catch (IOException e) {
            throw new CSCredentialsException("Failed to read the credentials", e);
        } catch (IllegalArgumentException e) {
            throw new CSCredentialsException(e.getMessage(), e);
        }
    }

    /**
     * The host of an endpoint given as a host, host:port or URL.
     */
    private static String host(String endpoint) {
        String host = endpoint.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        host = host.replaceFirst("/.*$", "");
        return host.replaceFirst(":\\d+$", "");
    }
}
