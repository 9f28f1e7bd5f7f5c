/*
 * Holds one source, one transformer and one sink for CSDataImporter, which reads each back through
 * the PipelineConfig getters. The fields are final, so a pipeline cannot be rewired once built.
 */
package com.a9.cloudsearch.common;

import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig;
import com.a9.cloudsearch.csimport.CSTransformerConfig;
import com.a9.cloudsearch.csimport.PipelineConfig;

/**
 * Holds the source, transformer and sink chosen by the pipeline builders.
 */
public class DefaultPipelineConfig implements PipelineConfig {
    private final CSImportDataSourceConfig source;
    private final CSTransformerConfig transformer;
    private final CSImportDataSinkConfig sink;

    /**
     * No argument is checked, so a null here fails only later, when the importer calls a method on
     * the returned part.
     */
    public DefaultPipelineConfig(CSImportDataSourceConfig source, CSTransformerConfig transformer,
            CSImportDataSinkConfig sink) {
        this.source = source;
        this.transformer = transformer;
        this.sink = sink;
    }

    @Override
    public CSImportDataSourceConfig getSourceConfig() {
        return source;
    }

    @Override
    public CSTransformerConfig getTransformerConfig() {
        return transformer;
    }

    @Override
    public CSImportDataSinkConfig getSinkConfig() {
        return sink;
    }
}
