/*
 * Takes one domain through its whole life against a service at localhost: create with --wait,
 * describe, index, switch Multi-AZ, look up the search endpoint, then delete. Output is cleared
 * right before each tool whose output is checked. Prompts are answered with answer beforehand, and
 * "n" declines the change. A separate test shows that a call missing credentials is refused.
 */
package com.a9.cloudsearch.tools;

import static com.a9.cloudsearch.TestSupport.answer;
import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.newDomainName;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * The domain jobs of API 2011 against the search service stand-in: create, describe, index, Multi-AZ, search
 * endpoint lookup and delete, and the refusals of the shared options.
 */
public class CSDomainLifecycleTest {

    @Test
    public void createDescribeIndexSwitchMultiAzAndDelete() throws Throwable {
        String domain = newDomainName("life");
        clearOutput();
        TestSupport.run(CSCreateDomain.class, args("-d", domain, "--wait"));
        assertTrue(output(), output().contains("[" + domain + "] Domain successfully created."));
        assertTrue(output().contains("Document Service endpoint: localhost:"));

        clearOutput();
        // With no -d, describe lists every domain, the new one among them.
        TestSupport.run(CSDescribeDomain.class, args());
        assertTrue(output(), output().contains(domain));

        clearOutput();
        TestSupport.run(CSIndexDocuments.class, args("-d", domain));
        assertTrue(output(), output().contains("Indexing documents for domain [" + domain + "]"));

        TestSupport.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--multi-az", "on", "--force"));
        answer("n\n");
        // The queued "n" declines turning Multi-AZ off, so the retrieve below still reports ON.
        TestSupport.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--multi-az", "off"));
        clearOutput();
        TestSupport.run(CSConfigureAvailabilityOptions.class, args("-d", domain, "--retrieve"));
        assertTrue(output(), output().contains("Multi-AZ Status for [" + domain + "] domain:ON"));

        clearOutput();
        TestSupport.run(CSSearch.class, args("-d", domain, "--verbose"));
        assertTrue(output(), output().contains("SearchServiceEndpoint of [" + domain + "]: localhost:"));
        // Puts the root logger back to INFO so later runs in the same JVM do not keep whatever
        // level the verbose run set.
        Logger.getRootLogger().setLevel(Level.INFO);

        answer("n\n");
        // A declined delete leaves the domain describable. The "\n" after the name keeps a longer
        // domain name from matching.
        TestSupport.run(CSDeleteDomain.class, args("-d", domain));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", domain));
        assertTrue(output(), output().contains("Domain Name: " + domain + "\n"));
        answer("y\n");
        clearOutput();
        // Once accepted, the delete removes the domain from the describe output.
        TestSupport.run(CSDeleteDomain.class, args("-d", domain));
        assertTrue(output(), output().contains("Deleting domain [" + domain + "]"));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", domain));
        assertFalse(output(), output().contains("Domain Name: " + domain + "\n"));
    }

    @Test
    public void missingCredentialsAreRefused() throws Throwable {
        try {
            // Unlike the other calls, these arguments are passed directly rather than through
            // args, and the tool refuses with CSCredentialsException.
            TestSupport.run(CSIndexDocuments.class, "-d", "nokeys");
            fail("missing credentials were accepted");
        } catch (CSCredentialsException e) {
            assertTrue(e.getMessage().contains("No credentials"));
        }
    }
}
