package com.a9.cloudsearch.csimport;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs an import pipeline: reads every document of the source, turns it into an SDF add
 * operation and sends it to the sink, which writes or posts it in batches.
 */
public class CSDataImporter {
    private static final Logger log = Logger.getLogger(CSDataImporter.class);

    public void importData(PipelineConfig config) throws IOException, CSImportConnectionException,
            BadSDFFieldException, CSProcessSourceException, CSSourceNotFoundException {
        final CSImportDataSourceConfig source = config.getSourceConfig();
        final CSTransformerConfig transformer = config.getTransformerConfig();
        final CSImportDataSinkConfig sink = config.getSinkConfig();
        final long[] count = {0};
        source.read(new CSImportDataSourceConfig.DocumentConsumer() {
            public void accept(String id, Long version, Map<String, Object> fields)
                    throws IOException, BadSDFFieldException, CSImportConnectionException {
                sink.add(transformer.toAddOperation(source, id, version, fields));
                count[0]++;
            }
        });
        sink.close();
        log.info("Processed " + count[0] + " documents.");
    }
}
