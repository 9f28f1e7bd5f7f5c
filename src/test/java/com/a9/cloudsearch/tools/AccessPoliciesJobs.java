/*
 * Abstract JUnit base for the access policy tests. A subclass supplies how to create a domain and
 * run the configure tool, plus its document service name and a sample policy; this class holds the
 * tests themselves. Before each test, newDomain creates a fresh domain with the "ap" prefix. run
 * prefixes every call with -d and that domain, clears captured output, runs the tool and returns
 * what it printed. storedPolicy reads the policy back with --retrieve and cuts out the JSON, so
 * tests compare what was stored with what was sent. Calls without --force get their prompt answer
 * queued beforehand through TestSupport.answer.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.service.util.AccessPolicyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cs-configure-access-policies jobs against the stand-in, shared by both API versions' tests: each
 * version supplies its tools, its service names and a policy file.
 */
public abstract class AccessPoliciesJobs {
    /**
     * JUnit needs a public field for the rule. The folder holds the policy file from
     * policyFileIsSentVerbatimAndRetrieved and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assigned by newDomain before every test and read by run, so each test works on its own
     * domain.
     */
    protected String domain;

    /**
     * Receives arguments already built by TestSupport.args. Exceptions thrown by the tool reach
     * the tests unchanged.
     */
    protected abstract void createDomain(String... args) throws Throwable;

    /**
     * Runs the access policy tool. Tests catch the IllegalArgumentException it throws for
     * conflicts and bad addresses.
     */
    protected abstract void configure(String... args) throws Throwable;

    /** The name of the document service for --service. */
    protected abstract String docService();

    /** A policy document for the domain, as a user would write it. */
    protected abstract String policyFile(String domainName);

    @Before
    public void newDomain() throws Throwable {
        domain = TestSupport.newDomainName("ap");
        createDomain(TestSupport.args("-d", domain));
    }

    private String run(String... toolArgs) throws Throwable {
        List<String> all = new ArrayList<String>(Arrays.asList("-d", domain));
        all.addAll(Arrays.asList(toolArgs));
        // Clearing first makes output() return only what this one call printed.
        TestSupport.clearOutput();
        configure(TestSupport.args(all.toArray(new String[all.size()])));
        return TestSupport.output();
    }

    private String storedPolicy() throws Throwable {
        String out = run("--retrieve");
        assertTrue(out, out.contains("State:"));
        // The policy runs from the first "{" to the last "}" inclusive. When the output holds no
        // brace, the policy is empty and "" is returned, which matches a domain that never had
        // one.
        return out.contains("{") ? out.substring(out.indexOf('{'), out.lastIndexOf('}') + 1) : "";
    }

    @Test
    public void allowDenyDeleteAndRepeat() throws Throwable {
        String out = run("--update", "--allow", "192.0.2.1", "--allow", "198.51.100.7/24", "--service", "search",
                "--force");
        assertTrue(out, out.contains("\"192.0.2.1/32\"") && out.contains("\"198.51.100.0/24\""));
        // The next update has no --force, so the queued "y" confirms it.
        TestSupport.answer("y\n");
        run("--update", "--allow", "203.0.113.9", "--service", "all");
        run("--update", "--deny", "10.0.0.1", "--service", docService(), "--force");
        run("--update", "--delete", "192.0.2.1", "--service", "search", "--force");

        String stored = storedPolicy();
        assertTrue(stored, stored.contains("198.51.100.0/24") && stored.contains("10.0.0.1/32"));
        assertFalse(stored, stored.contains("192.0.2.1/32"));
        // search Allow, document Allow (from "all") and document Deny.
        assertEquals(3, AccessPolicyHelper.toPolicy(stored).getFragments().size());

        // No --force and no answer: an update judged different would prompt and send nothing either way.
        out = run("--update", "--deny", "10.0.0.1", "--service", docService());
        // Repeating a deny that is already stored is reported as equivalent, so the stored text
        // stays byte for byte the same.
        assertTrue(out, out.contains("logically equivalent"));
        assertEquals(stored, storedPolicy());
    }

    @Test
    public void refusesConflictsAndMalformedAddresses() throws Throwable {
        run("--update", "--allow", "192.0.2.1", "--service", "search", "--force");
        try {
            // The earlier Allow makes this Deny conflict even though it is written as /32 rather
            // than as a bare address.
            run("--update", "--deny", "192.0.2.1/32", "--service", "search", "--force");
            fail("deny of an allowed address");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Can't add Deny"));
        }
        try {
            // An octet of 300 fails address parsing, and the error reaches the caller as
            // IllegalArgumentException naming the input.
            run("--update", "--allow", "192.0.2.300", "--service", "search", "--force");
            fail("malformed address");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("192.0.2.300 is not a valid IP or CIDR"));
        }
    }

    @Test
    public void policyFileIsSentVerbatimAndRetrieved() throws Throwable {
        // A newly created domain has no policy yet.
        assertTrue(run("--retrieve").contains("Access policy is empty"));
        String policy = policyFile(domain);
        String file = TestSupport.file(tmp, "policy.json", policy);

        run("--policy-file", file, "--force");
        // The stored policy equals the file text exactly, so the policy file path does not
        // reformat the JSON.
        assertEquals(policy, storedPolicy());
        // No answer is queued, so the run must report equivalence rather than prompt.
        String out = run("--policy-file", file);
        assertTrue(out, out.contains("logically equivalent"));
    }
}
