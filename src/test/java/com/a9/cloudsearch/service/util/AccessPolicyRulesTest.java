/*
 * Checks the building blocks of the access policy tools. IpFormatter.parse turns an address or
 * CIDR into a network in standard form, or throws CSInvalidArgumentException.
 * AccessPolicyHelper.toPolicy reads policy JSON into Statement fragments, which read wraps as
 * StatementWrapper objects in a set. isEquivalent compares two such sets. findEquivalentStatement,
 * together with add and remove on a wrapper, edits a statement's IP list in place. The last test
 * shows that a wrapper inside a HashSet is still found after its IP list changes.
 */
package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The rules the access policy jobs rest on: standard IP forms, reading the policy JSON, logical
 * equivalence, and statements that change while they sit in a HashSet.
 */
public class AccessPolicyRulesTest {
    /**
     * This resource is used in every statement built here, so only actions, effects and IPs vary
     * between them.
     */
    private static final String ARN = "arn:aws:cloudsearch:us-east-1:123456789012:domain/d";
    /**
     * A single "*" principal, the same one that the short "Principal":"*" form reads into.
     */
    private static final Set<String> ANYONE = Collections.singleton("*");

    @Test
    public void ipFormatterStandardizesAndRefuses() throws Exception {
        assertEquals("10.0.0.0/8", IpFormatter.parse("10.1.2.3/8").toString());
        assertEquals("10.1.2.3/32", IpFormatter.parse("010.1.002.3").toString());
        assertEquals("0.0.0.0/0", IpFormatter.parse("0.0.0.0/0").toString());
        assertEquals("255.255.255.254/31", IpFormatter.parse("255.255.255.255/31").toString());
        // Refused inputs: an octet over 255, three or five octets, a prefix over 32, an empty
        // prefix, letters, two slashes, a leading space, an empty string, and a negative octet.
        for (String bad : new String[] { "256.1.1.1", "1.2.3", "1.2.3.4.5", "1.2.3.4/33", "1.2.3.4/", "a.b.c.d",
                "1.2.3.4/8/8", " 1.2.3.4", "", "-1.2.3.4" }) {
            try {
                IpFormatter.parse(bad);
                fail(bad);
            } catch (CSInvalidArgumentException expected) {
                // refused
            }
        }
    }

    /**
     * Collecting into a set makes the comparisons ignore the order of statements and drop
     * duplicates.
     */
    private static Set<StatementWrapper> read(String json) throws CSInvalidTypeException {
        Set<StatementWrapper> set = new HashSet<StatementWrapper>();
        for (Statement s : AccessPolicyHelper.toPolicy(json).getFragments()) {
            set.add(new StatementWrapper(s));
        }
        return set;
    }

    @Test
    public void readsServiceAndUserForms() throws Exception {
        // An empty policy string reads as a policy with no fragments rather than as an error.
        assertTrue(AccessPolicyHelper.toPolicy("").getFragments().isEmpty());
        // One statement with two actions, a bare IP and the short principal form.
        Set<StatementWrapper> user = read("{\"Statement\":{\"Effect\":\"Allow\",\"Principal\":\"*\","
                + "\"Action\":[\"cloudsearch:search\",\"cloudsearch:document\"],\"Resource\":\"" + ARN + "\","
                + "\"Condition\":{\"IpAddress\":{\"aws:SourceIp\":\"192.0.2.1\"}}}}");
        // The user form, with two actions in one statement, expands to one statement per action
        // with the bare IP written as /32. isEquivalent treats the expanded form and the user form
        // as the same.
        Set<StatementWrapper> written = new HashSet<StatementWrapper>(Arrays.asList(
                new StatementWrapper(ARN, ANYONE, "cloudsearch:search", Effect.Allow, Arrays.asList("192.0.2.1/32")),
                new StatementWrapper(ARN, ANYONE, "cloudsearch:document", Effect.Allow,
                        Arrays.asList("192.0.2.1/32"))));
        assertTrue(AccessPolicyHelper.isEquivalent(user, written));
        // Refused with CSInvalidTypeException: unfinished JSON, a top-level array, an unknown
        // Effect value, and a numeric Action.
        for (String bad : new String[] { "{", "[]", "{\"Statement\":[{\"Effect\":\"Maybe\"}]}",
                "{\"Statement\":[{\"Effect\":\"Allow\",\"Action\":7}]}" }) {
            try {
                AccessPolicyHelper.toPolicy(bad);
                fail(bad);
            } catch (CSInvalidTypeException expected) {
                // refused
            }
        }
    }

    @Test
    public void statementStaysFindableWhileItsIpsChange() {
        StatementWrapper allowed = new StatementWrapper(ARN, ANYONE, "cloudsearch:search", Effect.Allow,
                Arrays.asList("192.0.2.1/32"));
        Set<StatementWrapper> set = new HashSet<StatementWrapper>(Collections.singleton(allowed));
        // A probe without principals (as --delete builds it) finds the statement.
        StatementWrapper probe = new StatementWrapper(ARN, "cloudsearch:search", Effect.Allow,
                Arrays.asList("192.0.2.1/32", "192.0.2.9/32"));
        // The probe has no principals and one extra IP, yet assertSame gets back the very object
        // in the set. Matching here therefore needs neither equal principals nor equal IP lists.
        assertSame(allowed, AccessPolicyHelper.findEquivalentStatement(set, probe));
        // add merges the probe's IPs into the stored statement, and remove then takes out both of
        // the probe's IPs, leaving the list empty.
        allowed.add(probe);
        assertTrue(allowed.hasIp("192.0.2.9/32") && set.contains(allowed));
        allowed.remove(probe);
        assertTrue(allowed.getIps().isEmpty());
        // A true result shows that the emptied wrapper is still located in the set it was stored
        // in before its IPs changed.
        assertTrue(set.remove(allowed));
    }
}
