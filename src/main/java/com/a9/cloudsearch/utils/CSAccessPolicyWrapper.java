package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.exception.CSPolicyException;
import com.a9.cloudsearch.service.util.AccessPolicyHelper;
import com.a9.cloudsearch.service.util.StatementWrapper;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.AccessPoliciesStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class wraps CloudSearch access policies and their statements and IP addresses.
 * It handles parsing, adding/merging, deleting and verifying they have not been changed.
 */
public final class CSAccessPolicyWrapper {
    private static Logger log = Logger.getLogger(CSAccessPolicyWrapper.class);
    private Set<StatementWrapper> statements;
    private Set<StatementWrapper> originalStatements;

    /**
     * Instantiate based on a CloudSearch domain's current access policy.
     *
     * @throws CSInvalidTypeException 
     */
    public CSAccessPolicyWrapper(AmazonCloudSearch config, String domainName) throws CSInvalidTypeException {
        AccessPoliciesStatus s = CSDomainAPIWrapper.getPoliciesStatus(config, domainName);
        Policy policy = AccessPolicyHelper.toPolicy(s.getOptions());
        log.debug("Constructing access policy wrapper for domain " + domainName + ". Initial statements:");
        // Built twice rather than copied, so the two sets hold distinct wrapper objects. The add
        // and remove calls below change wrappers in place, and isIdenticalPolicy() compares
        // against the second set. Both calls log, so each statement is logged twice.
        statements = getStatementsForPolicy(policy, true);
        originalStatements = getStatementsForPolicy(policy, true);
    }
    
    private Set<StatementWrapper> getStatementsForPolicy(Policy policy, boolean logStatements) {
        Set<StatementWrapper> statementWrappers = new HashSet<StatementWrapper>();
        for (Statement statement : policy.getFragments()) {
            statementWrappers.add(new StatementWrapper(statement));
            if (logStatements) {
                log.debug(statement);
            }
        }
        return statementWrappers;
    }

    public void allow(String resource, String action, Collection<String> ips) {
        mergeStatement(new StatementWrapper(resource, action, Effect.Allow, ips));
    }

    public void deny(String resource, String action, Collection<String> ips) {
        mergeStatement(new StatementWrapper(resource, action, Effect.Deny, ips));
    }

    /**
     * Looks up the statement equivalent to this resource, action and effect, and takes away only
     * the given IPs. A wrapper left with no IPs is dropped from the set. No match is logged, not
     * thrown.
     */
    private void delete(String resource, String action, Effect effect, Collection<String> ips) {
        log.debug("Deleting statement for " + resource + " action " + action + " effect " + effect + " for Ips: "
                + StringUtils.join(ips, ", "));
        StatementWrapper existing = null;
        StatementWrapper stmt = new StatementWrapper(resource, action, effect, ips);
        if ((existing = findEquivalent(stmt)) != null) {
            existing.remove(stmt);
        } else {
            log.debug("No existing statement matches.");
        }
        
        if (existing != null && existing.getIps().size() == 0) {
            statements.remove(existing);
        }

    }
    
    /**
     * Delete the given action across all effects for these IPs for the given resource.
     * @param resource
     * @param action
     * @param ips
     */
    public void delete(String resource, String action, Collection<String> ips) {
        // Runs for both effects, so the caller need not know which effect holds the IPs. The
        // effect that has no match only logs.
        delete(resource, action, Effect.Allow, ips);
        delete(resource, action, Effect.Deny, ips);
    }
    
    /**
     * @return A string containing the JSON based policy for the CloudSearch instance.
     * @throws CSPolicyException
     * @throws IOException
     */
    public String generate() throws CSPolicyException, IOException {
        if (statements == null) {
            throw new CSPolicyException("Cannot generate the policy document - there are no statements");
        }

        // No statements gives an empty string rather than a JSON document.
        if (statements.size() == 0) {
            return "";
        }
        
        return AccessPolicyHelper.buildAccessPolicy(statements);
    }

    /**
     * A conflict needs the same action and resource (compared ignoring case), the opposite effect
     * and at least one shared IP. The same effect never conflicts.
     */
    private boolean isConflictingStatement(StatementWrapper toTest) {
        /*
         * (1) only one Effect can exist per action/resource; both Allow and
         * Deny can't exist for the same action/res
         * (2) this is only true for a given IP address. One IP can be allowed access and another may not.
         */

        Iterator<StatementWrapper> it = statements.iterator();
        while (it.hasNext()) {
            StatementWrapper entry = it.next();
            if (entry.getAction().equalsIgnoreCase(toTest.getAction())) {
                if (entry.getResource().equalsIgnoreCase(toTest.getResource())) {
                    if (entry.getEffect() == getEffectOpposite(toTest.getEffect())) {
                        // So far it matches. Now, do they overlap at all on the IP Address?
                        for (String ipFromTest : toTest.getIps()) {
                            if (entry.hasIp(ipFromTest)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private void mergeStatement(StatementWrapper toMerge) {
        if (isConflictingStatement(toMerge)) {
            throw new IllegalArgumentException(
                    "Can't add "
                            + toMerge.getEffect()
                            + " Effect for ip(s) "
                            + StringUtils.join(toMerge.getIps().toArray(), ", ")
                            + " because there's already an Effect specifying "
                            + getEffectOpposite(toMerge.getEffect()).toString()
                            + " for "
                            + "at least one of those ip(s).");
        }

        StatementWrapper existing = null;
        // An equivalent statement absorbs the new IPs in place. Otherwise the wrapper itself is
        // added, so later edits to it change the set.
        if ((existing = findEquivalent(toMerge)) != null) {
            existing.add(toMerge);
        } else {
            statements.add(toMerge);
        }
    }

    /**
     * @param toFind
     * @return If similar exists, return it. Else, null.
     */
    private StatementWrapper findEquivalent(StatementWrapper toFind) {
        return AccessPolicyHelper.findEquivalentStatement(statements, toFind);
    }

    private Effect getEffectOpposite(Effect effect) {
        // Anything other than Allow maps to Allow.
        return (effect == Effect.Allow) ? Effect.Deny : Effect.Allow;
    }

    /**
     * Checks to see if any changes have been made to the statements set.
     *
     * @return True if there are no changes; False otherwise.
     */
    public boolean isIdenticalPolicy() {
        // Compares with the snapshot taken at construction, not with the domain's current policy.
        return AccessPolicyHelper.isEquivalent(originalStatements, statements);
    }

    public boolean isIdenticalPolicy(String policyDocument) throws CSInvalidTypeException {
        Policy policy = AccessPolicyHelper.toPolicy(policyDocument);
        // Logging is off here so a comparison does not log the parsed document.
        Set<StatementWrapper> statementsForPolicy = getStatementsForPolicy(policy, false);
        return AccessPolicyHelper.isEquivalent(statements, statementsForPolicy);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (StatementWrapper s : statements) {
            sb.append(s.toString()).append("\n");
        }
        return sb.toString();

    }
}
