package com.a9.cloudsearch.access.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One fragment of a parsed access policy: a single effect, resource and action, the principals (null when the
 * statement names none) and the source IPs or CIDR blocks of its IpAddress condition.
 */
public class Statement {
    private final Effect effect;
    private final String resource;
    private final String action;
    private final Set<String> principals;
    private final Set<String> ips;

    public Statement(Effect effect, String resource, String action, Set<String> principals,
            Collection<String> ips) {
        this.effect = effect;
        this.resource = resource;
        this.action = action;
        this.principals = principals;
        this.ips = new LinkedHashSet<String>(ips);
    }

    public Effect getEffect() {
        return effect;
    }

    public String getResource() {
        return resource;
    }

    public String getAction() {
        return action;
    }

    /** The principals, or null when the statement names none. */
    public Set<String> getPrincipals() {
        return principals;
    }

    public Set<String> getIps() {
        return ips;
    }

    @Override
    public String toString() {
        return effect + " " + action + " on " + resource + (principals == null ? "" : " for " + principals)
                + " from " + ips;
    }
}
