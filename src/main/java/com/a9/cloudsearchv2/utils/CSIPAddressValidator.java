package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;

/**
 * Tells whether a text is an IPv4 address ("a.b.c.d") or a CIDR block ("a.b.c.d/n"), by the rules of
 * {@link IpFormatter}, so that whatever passes here can be standardized before it goes into a policy.
 */
public final class CSIPAddressValidator {

    private CSIPAddressValidator() {
    }

    public static boolean isValidIp(String ip) {
        return ip != null && !ip.contains("/") && parses(ip);
    }

    public static boolean isValidCidr(String cidr) {
        return cidr != null && cidr.contains("/") && parses(cidr);
    }

    private static boolean parses(String text) {
        try {
            IpFormatter.parse(text);
            return true;
        } catch (CSInvalidArgumentException e) {
            return false;
        }
    }
}
