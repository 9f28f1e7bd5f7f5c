package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.Statement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An editable access policy statement: one resource, action and effect, optional principals and the IPs or
 * CIDR blocks it applies to. The IPs change in place while the wrapper sits in a HashSet, so equality and hash
 * are those of the object itself; logical comparison is done by {@link AccessPolicyHelper}.
 */
public class StatementWrapper {
    private final String resource;
    private final Set<String> principals;
    private final String action;
    private final Effect effect;
    private final Set<String> ips;

    /** Wraps a fragment of a parsed policy. */
    public StatementWrapper(Statement s) {
        this(s.getResource(), s.getPrincipals(), s.getAction(), s.getEffect(), s.getIps());
    }

    /** A statement without principals. */
    public StatementWrapper(String resource, String action, Effect effect, Collection<String> ips) {
        this(resource, null, action, effect, ips);
    }

    /**
     * @param principals the principals, or null for none.
     */
    public StatementWrapper(String resource, Set<String> principals, String action, Effect effect,
            Collection<String> ips) {
        this.resource = resource == null ? "" : resource;
        this.principals = principals == null ? null : new LinkedHashSet<String>(principals);
        this.action = action == null ? "" : action;
        this.effect = effect;
        this.ips = new LinkedHashSet<String>(ips);
    }

    /** Adds the other statement's IPs to this one. */
    public void add(StatementWrapper other) {
        ips.addAll(other.ips);
    }

    /** Removes the other statement's IPs from this one. */
    public void remove(StatementWrapper other) {
        ips.removeAll(other.ips);
    }

    public boolean hasIp(String ip) {
        return ips.contains(ip);
    }

    public String getResource() {
        return resource;
    }

    /** The principals, or null when the statement names none. */
    public Set<String> getPrincipals() {
        return principals;
    }

    public String getAction() {
        return action;
    }

    public Effect getEffect() {
        return effect;
    }

    public Set<String> getIps() {
        return ips;
    }
}
