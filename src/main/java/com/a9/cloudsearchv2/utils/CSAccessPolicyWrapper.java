package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.exception.CSPolicyException;
import com.a9.cloudsearch.service.util.AccessPolicyHelper;
import com.a9.cloudsearch.service.util.StatementWrapper;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.AccessPoliciesStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 *
 * Utility class that eases the addition of Statements to an Access Policy
 * document.  The policy document is returned as a JSON String through
 * the generate() method.  To merge a given statement with the other
 * statements, allow() or deny() should be called.
 * 
 */
public final class CSAccessPolicyWrapper
{
    private static Logger log = Logger.getLogger(CSAccessPolicyWrapper.class);
    
    // the statements of the policy document
    private Set<StatementWrapper> statements;
    private Set<StatementWrapper> originalStatements;
    
    /**
     * Constructor that loads the current access policy of a domain.
     * @param config The configuration service used to fetch the policy.
     * @param domainName The domain whose policy document will be 
     * used to initialize the contents of this AccessPolicyWrapper.
     * @throws com.a9.cloudsearch.exception.CSInvalidTypeException 
     */
    public CSAccessPolicyWrapper(AmazonCloudSearch config, String domainName) 
                throws CSInvalidTypeException
    {      
        AccessPoliciesStatus s = CSDomainAPIWrapper.getPoliciesStatus(config, domainName);
        Policy policy = AccessPolicyHelper.toPolicy(s.getOptions());
        
        log.debug("Constructing access policy wrapper for domain " + domainName + ". " +
                  "Initial statements:");
        
        statements = getStatementsForPolicy(policy, true);
        originalStatements = getStatementsForPolicy(policy, true);
    }
    
    /** Returns a Set of StatementWrapper objects constructed from the data
     *  in the given Policy.
     * 
     * @param policy
     * @param logStatements If true, prints out the statements to the
     *      logger in debug mode.
     */
    private Set<StatementWrapper> getStatementsForPolicy(Policy policy, boolean logStatements) 
    {        
        Set<StatementWrapper> statementWrappers = new HashSet<StatementWrapper>();
              
        // construct a StatementWrapper for every statement
        for(Statement statement : policy.getFragments())
        {
            statementWrappers.add(new StatementWrapper(statement));
            if(logStatements)
                log.debug(statement);
        }
        
        return statementWrappers;
    }
    
    /**
     * Adds new allow statement fragments if they aren't already there
     * @param resource The resource in which the policy is to be applied.
     * @param action The action in which the policy is to be applied.
     * @param ips A list of ips (in CIDR notation) to be added.
     */
    public void allow(String resource, String action, Collection<String> ips)
    {
        mergeStatement(new StatementWrapper(resource, action, Effect.Allow, ips));
    }

    /**
     * Adds new requested allow statement fragments if they aren't already there
     * @param resource The resource in which the policy is to be applied.
     * @param principals The principals to whom the statements should apply
     * @param action The action in which the policy is to be applied.
     * @param ips A list of ips (in CIDR notation) to be added.
     */
    public void allow(String resource, Set<String> principals, String action, Collection<String> ips)
    {
        mergeStatement(new StatementWrapper(resource, principals, action, Effect.Allow, ips));
    }
    
    /**
     * Adds new deny statement fragments if they aren't already there
     * @param resource The resource in which the policy is to be applied.
     * @param action The action in which the policy is to be applied.
     * @param ips A list of ips (in CIDR notation) to be added.
     */
    public void deny(String resource, String action, Collection<String> ips)
    {
        mergeStatement(new StatementWrapper(resource, action, Effect.Deny, ips));
    }
    
    /** Adds new deny statement for the specified principals */
    public void deny(String resource, Set<String> principals, String action, Collection<String> ips)
    {
        mergeStatement(new StatementWrapper(resource, principals, action, Effect.Deny, ips));
    }
    
    /**
     * Removes Ips from statements with a certain resource-action-effect.
     */
    private void delete(String resource, String action, Effect effect, Collection<String> ips)
    {
        log.debug("Deleting statement for " + resource + " action "
                  + action + " effect " + effect + " for Ips: " 
                  + StringUtils.join(ips, ", "));
        
        StatementWrapper existing = null;
        StatementWrapper stmt = new StatementWrapper(resource, action, effect, ips);
        
        if((existing = findEquivalent(stmt)) != null)
        {
            existing.remove(stmt);
        }
        else
        {
            log.debug("No existing statement matches.");
        }
        
        // if there are no more ips left then we can remove the statement
        if(existing != null && existing.getIps().size() == 0)
            statements.remove(existing);
    }
    
    /**
     * Removes Ips from statements with a certain resource-action regardless of 
     * which effect they have (Allow or Deny).
     * @param resource
     * @param action
     * @param ips
     */
    public void delete(String resource, String action, Collection<String> ips)
    {
        delete(resource, action, Effect.Allow, ips);
        delete(resource, action, Effect.Deny, ips);
    }
    
    /**
     *  Returns a policy document as a string.
     * 
     * @return The policy document as a string.
     * @throws com.a9.cloudsearch.exception.CSPolicyException 
     * @throws java.io.IOException
     */
    public String generate() throws CSPolicyException, IOException
    {
        if(statements == null)
            throw new CSPolicyException("Cannot generate the policy document" +
                                        " - there are no statements");

        if (statements.size() == 0)
            return "";

        return AccessPolicyHelper.buildAccessPolicy(statements);
    }

    /**
     * Checks if adding a new statement would create a conflict
     * @return true if adding this statement would create a conflict.
     */
    private boolean isConflictingStatement(StatementWrapper toTest)
    {
        Iterator<StatementWrapper> it = statements.iterator();
        
        while(it.hasNext())
        {
            StatementWrapper entry = it.next();
            // check if resource, action and opposite effect match
            if (entry.getAction().equalsIgnoreCase(toTest.getAction()) && entry.getResource()
                    .equalsIgnoreCase(toTest.getResource()) && (entry.getEffect() == getEffectOpposite(toTest.getEffect())))
            {
                // prevent contradictive statements with opposite effects for 
                // the same Ips from being added to the policy
                for (String ipFromTest : toTest.getIps())
                    if (entry.hasIp(ipFromTest))
                        return true;
            }
        }

        return false;
    }

    /**
     * This method allows a new statement to be added.  If the resource,
     * action and effect triplet match an existing statement then it merges
     * with that statement.  If the triplet does not match any existing statement
     * then it creates a new statement in the policy document.
     * <br><br>
     * Throws an illegal argument exception if the given statement's effect 
     * opposes that of another statement in the policy that has the same
     * resource and action and one of its ips.
     * 
     * @param toMerge The new statement that is to be added or merged.
     */
    private void mergeStatement(StatementWrapper toMerge)
    {
        // make sure that this statement doesn't conflict with another
        if(isConflictingStatement(toMerge))
        {
            throw new IllegalArgumentException("Can't add " + toMerge.getEffect()
                                               + " Effect for ip(s) "
                                               + StringUtils.join(toMerge.getIps().toArray(), ", ") 
                                               + " because there's already an Effect specifying "
                                               + getEffectOpposite(toMerge.getEffect()) + " for "
                                               + "at least one of those ip(s).");
        }
        
        StatementWrapper existing = null;
        
        if((existing = findEquivalent(toMerge)) != null)
        {
            existing.add(toMerge);
        }
        else
        {
            statements.add(toMerge);
        }
    }

    /**
     * Searches this policy document for an Statement that matches the given
     * statement's resource, action and effect.
     * @param toFind The StatementWrapper that is to be found.
     * @return The StatementWrapper if found otherwise null.
     */
    private StatementWrapper findEquivalent(StatementWrapper toFind)
    { 
        return AccessPolicyHelper.findEquivalentStatement(statements, toFind);
    }
    
    private Effect getEffectOpposite(Effect effect)
    {
        if (effect == Effect.Allow)
            return Effect.Deny;
        else
            return Effect.Allow;
    }    
    
    /**
     * Checks if the current statements of this wrapper are identical to the
     * statements that were loaded when the Access Policy Wrapper was
     * constructed.
     * 
     * @return True if this policy is identical to the original policy.
     */
    public boolean isIdenticalPolicy()
    { 
       return AccessPolicyHelper.isEquivalent(originalStatements, this.statements);
    }  
    
    /**
     * Checks if the constructed local policy wrapper is identical to another
     * input given policy document.  Useful for checking if the current state
     * of the policy wrapper is equivalent to a non-local policy.
     * @param policyDocument Policy statement to compare with
     * @return true if the policy specified by the input statement is equivalent to
     * the current policy
     */
    public boolean isIdenticalPolicy(String policyDocument) throws CSInvalidTypeException
    {
        Policy policy = AccessPolicyHelper.toPolicy(policyDocument);
        Set<StatementWrapper> statementsForPolicy = getStatementsForPolicy(policy, false);
        
        return AccessPolicyHelper.isEquivalent(statements, statementsForPolicy);
    }
    
    /**
     * Returns a string representation of the access policy
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        for(StatementWrapper s : statements)
        {
            sb.append(s.toString()).append("\n");
        }
        
        return sb.toString();
    }
}
