/*
 * Runs the shared access policy tests against the 2011 tools. It creates domains with
 * CSCreateDomain, configures with CSConfigureAccessPolicies, names "doc" as the document service,
 * and supplies a one-statement policy for the domain's search resource.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.TestSupport;

/**
 * The access policy jobs through the API 2011-02-01 tools.
 */
public class CSConfigureAccessPoliciesTest extends AccessPoliciesJobs {

    @Override
    protected void createDomain(String... args) throws Throwable {
        TestSupport.run(CSCreateDomain.class, args);
    }

    @Override
    protected void configure(String... args) throws Throwable {
        TestSupport.run(CSConfigureAccessPolicies.class, args);
    }

    @Override
    protected String docService() {
        return "doc";
    }

    @Override
    protected String policyFile(String domainName) {
        // The domain name goes into the resource, so the policy fits whichever domain the test
        // created. Retrieval is compared verbatim, so this exact text matters.
        return "{\"Statement\":[{\"Effect\":\"Allow\",\"Action\":\"*\",\"Resource\":"
                + "\"arn:aws:cs:us-east-1:123456789012:search/" + domainName + "\","
                + "\"Condition\":{\"IpAddress\":{\"aws:SourceIp\":[\"192.0.2.0/24\"]}}}]}";
    }
}
