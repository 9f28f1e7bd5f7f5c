package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * One input of a tool: a local file, an S3 object or stdin. The size is known up front; the stream
 * is opened on first use and stays null if opening fails. The format is detected from the content
 * without consuming the stream.
 */
public class CSDataSource {
    private static final Logger log = Logger.getLogger(CSDataSource.class);

    private final String sourceName;
    private final long dataSize;
    private Callable<InputStream> opener;
    private InputStream inputStream;
    private SdfFormat format;

    /**
     * A source whose stream is already open, e.g. stdin.
     */
    public CSDataSource(String sourceName, InputStream in, long dataSize) {
        this(sourceName, dataSize, null);
        inputStream = new BufferedInputStream(in);
    }

    CSDataSource(String sourceName, long dataSize, Callable<InputStream> opener) {
        this.sourceName = sourceName;
        this.dataSize = dataSize;
        this.opener = opener;
    }

    /**
     * The (mark/reset capable) stream, the same object on every call, or null if it could not be opened.
     */
    public InputStream getInputStream() {
        if (opener != null) {
            Callable<InputStream> open = opener;
            opener = null;
            try {
                inputStream = new BufferedInputStream(open.call());
            } catch (Exception e) {
                log.warn("Unable to open " + sourceName + ": " + e.getMessage());
            }
        }
        return inputStream;
    }

    /**
     * JSON or XML from the first non-blank character; INVALID_FORMAT otherwise or when unreadable.
     */
    public SdfFormat getFormat() {
        if (format == null) {
            InputStream in = getInputStream();
            try {
                format = in == null ? SdfFormat.INVALID_FORMAT : SdfFormat.detect(in);
            } catch (IOException e) {
                log.debug("Format detection failed for " + sourceName, e);
                format = SdfFormat.INVALID_FORMAT;
            }
        }
        return format;
    }

    /** Size in bytes, known before reading. */
    public long getDataSize() {
        return dataSize;
    }

    public String getSourceName() {
        return sourceName;
    }
}
