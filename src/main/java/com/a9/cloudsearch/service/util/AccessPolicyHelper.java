package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.access.util.TagNames;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads and writes access policy JSON for both API versions, and compares sets of statements. A policy is
 * written so that it reads back to the same statements: one JSON statement per resource, action and effect,
 * with "Principal" and "Version" only when the statements carry principals (API 2013-01-01).
 */
public final class AccessPolicyHelper {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String POLICY_VERSION = "2012-10-17";

    private AccessPolicyHelper() {
    }

    /**
     * Parses a policy document. A blank document gives a policy without fragments. Statements naming several
     * resources or actions are split into one fragment each; fragments with the same effect, resource, action
     * and principals are merged, and IPs are put in their standard form where they parse.
     * @throws CSInvalidTypeException if the text is no JSON object or a value has the wrong type.
     */
    public static Policy toPolicy(String policyJson) throws CSInvalidTypeException {
        Policy policy = new Policy();
        if (policyJson == null || policyJson.trim().isEmpty()) {
            return policy;
        }
        JsonNode root;
        try {
            root = MAPPER.readTree(policyJson);
        } catch (IOException e) {
            throw new CSInvalidTypeException("The access policy is not valid JSON: " + e.getMessage());
        }
        if (root == null || !root.isObject()) {
            throw new CSInvalidTypeException("The access policy must be a JSON object");
        }
        Map<String, Statement> fragments = new LinkedHashMap<String, Statement>();
        JsonNode list = root.get(TagNames.Statement.tagName());
        for (JsonNode s : list == null ? Collections.<JsonNode>emptyList() : list.isArray() ? list
                : Collections.singletonList(list)) {
            if (!s.isObject()) {
                throw new CSInvalidTypeException("An access policy statement must be a JSON object");
            }
            Effect effect = toEffect(s.get(TagNames.Effect.tagName()));
            Set<String> principals = toPrincipals(s.get(TagNames.Principal.tagName()));
            Set<String> ips = new LinkedHashSet<String>();
            JsonNode condition = s.get(TagNames.Condition.tagName());
            if (condition != null) {
                for (String ip : strings(condition.path(TagNames.IpAddress.tagName()).get(TagNames.SourceIp.tagName()),
                        TagNames.SourceIp)) {
                    ips.add(standardIp(ip));
                }
            }
            for (String resource : orEmpty(strings(s.get(TagNames.Resource.tagName()), TagNames.Resource))) {
                for (String action : orEmpty(strings(s.get(TagNames.Action.tagName()), TagNames.Action))) {
                    String key = key(effect, resource, action, principals);
                    if (fragments.containsKey(key)) {
                        fragments.get(key).getIps().addAll(ips);
                    } else {
                        fragments.put(key, new Statement(effect, resource, action, principals, ips));
                    }
                }
            }
        }
        policy.getFragments().addAll(fragments.values());
        return policy;
    }

    /**
     * Writes the statements as one policy document, in a stable order.
     */
    public static String buildAccessPolicy(Set<StatementWrapper> statements) throws IOException {
        List<StatementWrapper> sorted = new ArrayList<StatementWrapper>(statements);
        Collections.sort(sorted, new Comparator<StatementWrapper>() {
            public int compare(StatementWrapper a, StatementWrapper b) {
                return key(a).compareTo(key(b));
            }
        });
        ObjectNode root = MAPPER.createObjectNode();
        for (StatementWrapper sw : sorted) {
            if (sw.getPrincipals() != null) {
                root.put(TagNames.Version.tagName(), POLICY_VERSION);
            }
        }
        ArrayNode list = root.putArray(TagNames.Statement.tagName());
        for (StatementWrapper sw : sorted) {
            ObjectNode s = list.addObject();
            s.put(TagNames.Effect.tagName(), sw.getEffect().toString());
            if (sw.getPrincipals() != null) {
                addAll(s.putObject(TagNames.Principal.tagName()).putArray(TagNames.AWS.tagName()), sw.getPrincipals());
            }
            if (!sw.getAction().isEmpty()) {
                s.put(TagNames.Action.tagName(), sw.getAction());
            }
            if (!sw.getResource().isEmpty()) {
                s.put(TagNames.Resource.tagName(), sw.getResource());
            }
            if (!sw.getIps().isEmpty()) {
                addAll(s.putObject(TagNames.Condition.tagName()).putObject(TagNames.IpAddress.tagName())
                        .putArray(TagNames.SourceIp.tagName()), sw.getIps());
            }
        }
        return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(root);
    }

    /**
     * The first statement in the set with the probe's effect, resource and action (the last two ignoring
     * case). Principals and IPs take no part.
     * @return the matching statement, or null.
     */
    public static StatementWrapper findEquivalentStatement(Set<StatementWrapper> set, StatementWrapper probe) {
        for (StatementWrapper sw : set) {
            if (sw.getEffect() == probe.getEffect() && sw.getResource().equalsIgnoreCase(probe.getResource())
                    && sw.getAction().equalsIgnoreCase(probe.getAction())) {
                return sw;
            }
        }
        return null;
    }

    /**
     * Whether both sets grant and refuse the same IPs: for each effect, resource, action and principals, the
     * union of the IPs is the same on both sides, regardless of order.
     */
    public static boolean isEquivalent(Set<StatementWrapper> a, Set<StatementWrapper> b) {
        return ipsByKey(a).equals(ipsByKey(b));
    }

    private static Map<String, Set<String>> ipsByKey(Set<StatementWrapper> statements) {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        for (StatementWrapper sw : statements) {
            String key = key(sw);
            if (!map.containsKey(key)) {
                map.put(key, new TreeSet<String>());
            }
            map.get(key).addAll(sw.getIps());
        }
        return map;
    }

    private static String key(StatementWrapper sw) {
        return key(sw.getEffect(), sw.getResource(), sw.getAction(), sw.getPrincipals());
    }

    private static String key(Effect effect, String resource, String action, Set<String> principals) {
        return resource.toLowerCase() + "\n" + action.toLowerCase() + "\n" + effect + "\n"
                + (principals == null ? "-" : new TreeSet<String>(principals).toString());
    }

    private static Effect toEffect(JsonNode node) throws CSInvalidTypeException {
        for (Effect e : Effect.values()) {
            if (node != null && node.isTextual() && e.toString().equals(node.asText())) {
                return e;
            }
        }
        throw new CSInvalidTypeException("An access policy statement needs an Effect of Allow or Deny, not " + node);
    }

    /** "*" or {"AWS": "*" or [...]} gives a set; no Principal gives null. */
    private static Set<String> toPrincipals(JsonNode node) throws CSInvalidTypeException {
        if (node == null) {
            return null;
        }
        JsonNode aws = node.isObject() ? node.get(TagNames.AWS.tagName()) : node;
        return new LinkedHashSet<String>(strings(aws, TagNames.Principal));
    }

    /** A string or an array of strings; missing gives an empty list. */
    private static List<String> strings(JsonNode node, TagNames name) throws CSInvalidTypeException {
        List<String> values = new ArrayList<String>();
        if (node == null) {
            return values;
        }
        for (JsonNode n : node.isArray() ? node : Collections.singletonList(node)) {
            if (!n.isTextual()) {
                throw new CSInvalidTypeException(name.tagName() + " must be a string or an array of strings");
            }
            values.add(n.asText());
        }
        return values;
    }

    private static List<String> orEmpty(List<String> values) {
        return values.isEmpty() ? Collections.singletonList("") : values;
    }

    private static String standardIp(String ip) {
        try {
            return IpFormatter.parse(ip).toString();
        } catch (CSInvalidArgumentException e) {
            return ip;
        }
    }

    private static void addAll(ArrayNode array, Collection<String> values) {
        for (String v : values) {
            array.add(v);
        }
    }
}
