package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.AccessPoliciesStatus;
import com.amazonaws.services.cloudsearchv2.model.DescribeDomainsRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.cloudsearchv2.model.DomainStatus;
import com.amazonaws.services.cloudsearchv2.model.ServiceEndpoint;
import com.amazonaws.services.cloudsearchv2.model.UpdateServiceAccessPoliciesRequest;

import java.util.List;

/**
 * Domain-level calls to the configuration service (API 2013-01-01): describing a domain and its endpoints, and
 * its access policies.
 */
public final class CSDomainAPIWrapper {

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

    public static void sendAccessPolicy(AmazonCloudSearch configService, String domainName, String policyJson) {
        configService.updateServiceAccessPolicies(new UpdateServiceAccessPoliciesRequest()
                .withDomainName(domainName).withAccessPolicies(policyJson));
    }

    public static AccessPoliciesStatus getPoliciesStatus(AmazonCloudSearch configService, String domainName) {
        return configService.describeServiceAccessPolicies(
                new DescribeServiceAccessPoliciesRequest().withDomainName(domainName)).getAccessPolicies();
    }
}
