package com.a9.cloudsearch.access.util;

import com.a9.cloudsearch.exception.CSInvalidArgumentException;

/**
 * Parses an IPv4 address or CIDR block and gives its standard form "a.b.c.d/n": decimal octets without leading
 * zeros, the host bits cleared, and "/32" for a single address.
 */
public final class IpFormatter {
    private final long address;
    private final int prefix;

    private IpFormatter(long address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    /**
     * @throws CSInvalidArgumentException if the text is no IPv4 address or CIDR block.
     */
    public static IpFormatter parse(String ipOrCidr) throws CSInvalidArgumentException {
        String error = "Not a valid IP address or CIDR block: " + ipOrCidr;
        if (ipOrCidr == null) {
            throw new CSInvalidArgumentException(error);
        }
        String[] parts = ipOrCidr.split("/", -1);
        String[] octets = parts[0].split("\\.", -1);
        if (parts.length > 2 || octets.length != 4) {
            throw new CSInvalidArgumentException(error);
        }
        long address = 0;
        for (String octet : octets) {
            address = (address << 8) | number(octet, 255, error);
        }
        int prefix = parts.length == 2 ? number(parts[1], 32, error) : 32;
        long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return new IpFormatter(address & mask, prefix);
    }

    /** A decimal number of one to three digits, at most max. */
    private static int number(String text, int max, String error) throws CSInvalidArgumentException {
        if (!text.matches("[0-9]{1,3}") || Integer.parseInt(text) > max) {
            throw new CSInvalidArgumentException(error);
        }
        return Integer.parseInt(text);
    }

    /** The standard form, "a.b.c.d/n". */
    @Override
    public String toString() {
        return (address >> 24) + "." + ((address >> 16) & 255) + "." + ((address >> 8) & 255) + "."
                + (address & 255) + "/" + prefix;
    }
}
