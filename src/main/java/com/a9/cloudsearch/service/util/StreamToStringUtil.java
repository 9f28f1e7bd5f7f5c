/*
 * Reads an entire input stream into a String, decoding it as UTF-8.
 */
package com.a9.cloudsearch.service.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads a whole stream as UTF-8 text.
 */
public final class StreamToStringUtil {
    private StreamToStringUtil() {
    }

    public static String streamToString(InputStream in) throws IOException {
        // IOUtils.toString leaves the stream open, so closing it stays with the caller.
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
}
