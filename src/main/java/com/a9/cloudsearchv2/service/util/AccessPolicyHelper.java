package com.a9.cloudsearchv2.service.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the services of an API 2013-01-01 domain that an access policy can grant; each becomes the action
 * "cloudsearch:&lt;service&gt;".
 */
public final class AccessPolicyHelper {

    /** The document service and the search service; the names are the --service values. */
    public enum Service {
        document,
        search
    }

    private AccessPolicyHelper() {
    }

    /** Every service name, as --service all stands for. */
    public static List<String> getServices() {
        List<String> services = new ArrayList<String>();
        for (Service s : Service.values()) {
            services.add(s.toString());
        }
        return services;
    }
}
