package com.a9.cloudsearch.csimport;

/**
 * The three parts of an import: where documents come from, how they become SDF operations and
 * where the batches go.
 */
public interface PipelineConfig {
    CSImportDataSourceConfig getSourceConfig();

    CSTransformerConfig getTransformerConfig();

    CSImportDataSinkConfig getSinkConfig();
}
