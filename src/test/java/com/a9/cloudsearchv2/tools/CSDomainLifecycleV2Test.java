/*
 * Takes one domain through its whole life in a single test, using the answer hook to reply to the
 * tools' prompts. The test creates the domain and waits for it, lists all domains, and starts
 * indexing. It switches Multi-AZ on with --force and then declines turning it off, so a later
 * retrieve still reports ON. Deletion is declined once, leaving the domain describable, and then
 * confirmed, after which describe no longer shows it.
 */
package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.answer;
import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.newDomainName;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.TestSupport;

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
        TestSupport.run(CSCreateDomain.class, args("-d", domain, "--wait"));
        assertTrue(output(), output().contains("[" + domain + "] Domain successfully created."));
        // Only the start of the endpoint is matched, since the port can differ from run to run.
        assertTrue(output().contains("Document Service endpoint: localhost:"));

        clearOutput();
        // Without -d, describe lists every domain, and the new one must be among them.
        TestSupport.run(CSDescribeDomain.class, args());
        assertTrue(output(), output().contains(domain));

        clearOutput();
        TestSupport.run(CSIndexDocuments.class, args("-d", domain));
        assertTrue(output(), output().contains("Indexing documents for domain [" + domain + "]"));

        TestSupport.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--multi-az", "on", "--force"));
        // The queued "n" declines switching Multi-AZ off, which is why the retrieve below still
        // reports ON.
        answer("n\n");
        TestSupport.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--multi-az", "off"));
        clearOutput();
        TestSupport.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--retrieve"));
        assertTrue(output(), output().contains("Multi-AZ Status for [" + domain + "] domain:ON"));

        // Declining the delete must leave the domain in place, as the next describe confirms.
        answer("n\n");
        TestSupport.run(CSDeleteDomain.class, args("-d", domain));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", domain));
        assertTrue(output(), output().contains("Domain Name: " + domain + "\n"));
        answer("y\n");
        clearOutput();
        TestSupport.run(CSDeleteDomain.class, args("-d", domain));
        assertTrue(output(), output().contains("Deleting domain [" + domain + "]"));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", domain));
        // The trailing newline ties the match to the exact name line, so a longer name that starts
        // with this one does not count.
        assertFalse(output(), output().contains("Domain Name: " + domain + "\n"));
    }
}
