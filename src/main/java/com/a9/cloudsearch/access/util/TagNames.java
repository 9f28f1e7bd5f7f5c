package com.a9.cloudsearch.access.util;

/**
 * The key names and the wildcard of the access policy JSON, each with its literal text.
 */
public enum TagNames {
    Version("Version"),
    Statement("Statement"),
    Effect("Effect"),
    Principal("Principal"),
    AWS("AWS"),
    Action("Action"),
    Resource("Resource"),
    Condition("Condition"),
    IpAddress("IpAddress"),
    SourceIp("aws:SourceIp"),
    WildCard("*");

    private final String tagName;

    TagNames(String tagName) {
        this.tagName = tagName;
    }

    /** The literal text of this name in the policy JSON. */
    public String tagName() {
        return tagName;
    }
}
