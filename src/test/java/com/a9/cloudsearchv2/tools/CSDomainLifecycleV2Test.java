package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.answer;
import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.newDomainName;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The domain jobs of API 2013 against the search service stand-in: create, describe, index, Multi-AZ and
 * delete.
 */
public class CSDomainLifecycleV2Test {

    @Test
    public void createDescribeIndexSwitchMultiAzAndDelete() throws Throwable {
        String domain = newDomainName("life");
        clearOutput();
        ToolRunner.run(CSCreateDomain.class, args("-d", domain, "--wait"));
        assertTrue(output(), output().contains("[" + domain + "] Domain successfully created."));
        assertTrue(output().contains("Document Service endpoint: localhost:"));

        clearOutput();
        ToolRunner.run(CSDescribeDomain.class, args());
        assertTrue(output(), output().contains(domain));

        clearOutput();
        ToolRunner.run(CSIndexDocuments.class, args("-d", domain));
        assertTrue(output(), output().contains("Indexing documents for domain [" + domain + "]"));

        ToolRunner.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--multi-az", "on", "--force"));
        answer("n\n");
        ToolRunner.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--multi-az", "off"));
        clearOutput();
        ToolRunner.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--retrieve"));
        assertTrue(output(), output().contains("Multi-AZ Status for [" + domain + "] domain:ON"));

        answer("n\n");
        ToolRunner.run(CSDeleteDomain.class, args("-d", domain));
        clearOutput();
        ToolRunner.run(CSDescribeDomain.class, args("-d", domain));
        assertTrue(output(), output().contains("Domain Name: " + domain + "\n"));
        answer("y\n");
        clearOutput();
        ToolRunner.run(CSDeleteDomain.class, args("-d", domain));
        assertTrue(output(), output().contains("Deleting domain [" + domain + "]"));
        clearOutput();
        ToolRunner.run(CSDescribeDomain.class, args("-d", domain));
        assertFalse(output(), output().contains("Domain Name: " + domain + "\n"));
    }
}
