package com.a9.cloudsearch.csimport;

import com.a9.cloudsearch.service.util.ApiVersion;

import java.io.IOException;
import java.util.Map;

/**
 * One input of the import pipeline: reads its items and hands each resulting document on.
 */
public interface CSImportDataSourceConfig {
    /** Where the documents come from; also part of the user agent sent with uploads. */
    public enum SourceType {
        FS, S3, DDB, Sdf
    }

    /** How the source is read; also part of the user agent sent with uploads. */
    public enum SourceReadType {
        Serial
    }

    /**
     * Receives one raw document: its id before prefixing and sanitizing, its own version (or null)
     * and its fields, each a String or, for a multi-valued field, a List of Strings.
     */
    public interface DocumentConsumer {
        void accept(String id, Long version, Map<String, Object> fields)
                throws IOException, BadSDFFieldException, CSImportConnectionException;
    }

    ApiVersion getApiVersion();

    String getDocidPrefix();

    /** The version given for all documents, or null. */
    Long getVersion();

    /**
     * Reads every item of the source and passes each document to the consumer.
     */
    void read(DocumentConsumer consumer) throws IOException, BadSDFFieldException, CSImportConnectionException,
            CSProcessSourceException, CSSourceNotFoundException;
}
