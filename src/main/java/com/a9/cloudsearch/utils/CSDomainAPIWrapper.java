package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.a9.cloudsearch.tools.CSCLToolResourcesFactory;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.AccessPoliciesStatus;
import com.amazonaws.services.cloudsearch.model.DescribeDomainsRequest;
import com.amazonaws.services.cloudsearch.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.cloudsearch.model.DescribeStemmingOptionsRequest;
import com.amazonaws.services.cloudsearch.model.DescribeStopwordOptionsRequest;
import com.amazonaws.services.cloudsearch.model.DescribeSynonymOptionsRequest;
import com.amazonaws.services.cloudsearch.model.DomainStatus;
import com.amazonaws.services.cloudsearch.model.ServiceEndpoint;
import com.amazonaws.services.cloudsearch.model.StemmingOptionsStatus;
import com.amazonaws.services.cloudsearch.model.StopwordOptionsStatus;
import com.amazonaws.services.cloudsearch.model.SynonymOptionsStatus;
import com.amazonaws.services.cloudsearch.model.UpdateServiceAccessPoliciesRequest;

import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Domain-level calls to the configuration service (API 2011-02-01): describing a domain, its endpoints and ARNs,
 * its access policies and its text options.
 */
public final class CSDomainAPIWrapper {
    private static final Logger log = Logger.getLogger(CSDomainAPIWrapper.class);

    /**
     * The two service endpoints of a domain.
     */
    public static enum EndpointType {
        DocServiceEndpoint, SearchServiceEndpoint
    }

    private CSDomainAPIWrapper() {
    }

    /**
     * @return the endpoint of the given service, or null while it is not yet available.
     */
    public static String serviceEndpoint(DomainStatus status, EndpointType type) {
        ServiceEndpoint service = type == EndpointType.DocServiceEndpoint ? status.getDocService()
                : status.getSearchService();
        return service == null ? null : service.getEndpoint();
    }

    /**
     * @return the status of the named domain.
     * @throws CSUnexpectedResultException if the service does not return exactly that one domain.
     */
    public static DomainStatus runDescribeDomainsRequest(AmazonCloudSearch configService, String domainName)
            throws CSUnexpectedResultException {
        List<DomainStatus> list = configService.describeDomains(
                new DescribeDomainsRequest().withDomainNames(domainName)).getDomainStatusList();
        if (list == null || list.size() != 1) {
            throw new CSUnexpectedResultException("Domain " + domainName + " was not found");
        }
        return list.get(0);
    }

    /**
     * @return the ARN of the domain's document or search service, the resource of its access policies.
     */
    public static String getArnForService(DomainStatus status, ArnHelper.Service service) {
        ServiceEndpoint endpoint = service == ArnHelper.Service.doc ? status.getDocService()
                : status.getSearchService();
        return endpoint == null ? null : endpoint.getArn();
    }

    public static void sendAccessPolicy(AmazonCloudSearch configService, String domainName, String policyJson) {
        configService.updateServiceAccessPolicies(new UpdateServiceAccessPoliciesRequest()
                .withDomainName(domainName).withAccessPolicies(policyJson));
    }

    /**
     * Describe the domain with a client built from the endpoint and credentials.
     * @return the endpoint of the given service, or null while it is not yet available.
     * @throws CSUnexpectedResultException if the domain does not exist.
     */
    public static String queryDomainGetEndpoint(EndpointType type, String domainName, String endpointOpt,
            InputStream creds) throws CSCredentialsException, CSUnexpectedResultException {
        AmazonCloudSearch configService = CSCLToolResourcesFactory.getInstance().getConfigService(endpointOpt,
                CSEndpointUtils.readCredentials(creds), log);
        String endpoint = serviceEndpoint(runDescribeDomainsRequest(configService, domainName), type);
        log.debug(type + " of [" + domainName + "]: " + endpoint);
        return endpoint;
    }

    public static AccessPoliciesStatus getPoliciesStatus(AmazonCloudSearch configService, String domainName) {
        return configService.describeServiceAccessPolicies(
                new DescribeServiceAccessPoliciesRequest().withDomainName(domainName)).getAccessPolicies();
    }

    public static StopwordOptionsStatus getStopWordsStatus(AmazonCloudSearch configService, String domainName) {
        return configService.describeStopwordOptions(
                new DescribeStopwordOptionsRequest().withDomainName(domainName)).getStopwords();
    }

    public static StemmingOptionsStatus getStemmingStatus(AmazonCloudSearch configService, String domainName) {
        return configService.describeStemmingOptions(
                new DescribeStemmingOptionsRequest().withDomainName(domainName)).getStems();
    }

    public static SynonymOptionsStatus getSynonymsStatus(AmazonCloudSearch configService, String domainName) {
        return configService.describeSynonymOptions(
                new DescribeSynonymOptionsRequest().withDomainName(domainName)).getSynonyms();
    }
}
