package com.a9.cloudsearch.service.util;

/**
 * Names the services of an API 2011-02-01 domain whose ARNs an access policy can target.
 */
public final class ArnHelper {

    /** The document service and the search service; the names are the --service values. */
    public enum Service {
        doc,
        search
    }

    private ArnHelper() {
    }
}
