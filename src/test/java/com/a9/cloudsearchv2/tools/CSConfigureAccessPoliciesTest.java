/*
 * Binds the shared access-policy tests of AccessPoliciesJobs to the 2013 tools. Each hook either
 * runs one of those tools through TestSupport.run, gives the document service's name, or builds a
 * policy document for a given domain.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.tools.AccessPoliciesJobs;

/**
 * The access policy jobs through the API 2013-01-01 tools.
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
        // The 2013 name for the document service, returned wherever the shared tests need it.
        return "document";
    }

    @Override
    protected String policyFile(String domainName) {
        // The policy's Resource embeds the domain name, so each domain gets its own policy text.
        return "{\"Version\":\"2012-10-17\",\"Statement\":[{\"Effect\":\"Allow\",\"Principal\":\"*\","
                + "\"Action\":[\"cloudsearch:search\",\"cloudsearch:document\"],"
                + "\"Resource\":\"arn:aws:cloudsearch:us-east-1:123456789012:domain/" + domainName + "\","
                + "\"Condition\":{\"IpAddress\":{\"aws:SourceIp\":\"192.0.2.0/24\"}}}]}";
    }
}
