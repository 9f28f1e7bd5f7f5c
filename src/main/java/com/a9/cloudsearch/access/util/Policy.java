package com.a9.cloudsearch.access.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed access policy: its statements split into fragments of one effect, resource and action each.
 * An empty policy has no fragments.
 */
public class Policy {
    private final List<Statement> fragments = new ArrayList<Statement>();

    public List<Statement> getFragments() {
        return fragments;
    }
}
