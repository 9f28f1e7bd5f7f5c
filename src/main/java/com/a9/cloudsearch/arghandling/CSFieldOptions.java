package com.a9.cloudsearch.arghandling;

/**
 * The values given to --option of "cs-configure-fields": search, nosearch, facet, nofacet, result, noresult.
 * Each of the three options is either left unspecified or requested on ("x") or off ("nox").
 */
public class CSFieldOptions {

    private Boolean search;
    private Boolean facet;
    private Boolean result;

    /**
     * @param opts the --option values, or null when none were given.
     * @throws IllegalArgumentException for an unknown value, or when an option is both requested and refused.
     */
    public CSFieldOptions(String[] opts) {
        if (opts == null) {
            return;
        }
        for (String opt : opts) {
            String value = opt.trim();
            boolean on = !value.startsWith("no");
            String name = on ? value : value.substring(2);
            if (name.equals("search")) {
                search = merge(search, on, name);
            } else if (name.equals("facet")) {
                facet = merge(facet, on, name);
            } else if (name.equals("result")) {
                result = merge(result, on, name);
            } else {
                throw new IllegalArgumentException("Invalid field option " + opt
                        + ". Valid options are: search, nosearch, facet, nofacet, result, noresult");
            }
        }
    }

    private static Boolean merge(Boolean current, boolean on, String name) {
        if (current != null && current != on) {
            throw new IllegalArgumentException("You cannot specify both " + name + " and no" + name);
        }
        return on;
    }

    public boolean isSearchSpecified() {
        return search != null;
    }

    public boolean isFacetSpecified() {
        return facet != null;
    }

    public boolean isResultSpecified() {
        return result != null;
    }

    /**
     * The 2011 field model has no excerpt option and --option offers none, so it is never specified.
     */
    public boolean isExcerptSpecified() {
        return false;
    }

    public boolean isSearch() {
        return Boolean.TRUE.equals(search);
    }

    public boolean isFacet() {
        return Boolean.TRUE.equals(facet);
    }

    public boolean isResult() {
        return Boolean.TRUE.equals(result);
    }
}
