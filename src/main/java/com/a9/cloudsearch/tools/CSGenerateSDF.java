/*
 * Generates SDF documents by passing the pipeline configuration built by the argument handler to
 * CSDataImporter. The service provider's domain client is not used.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSGenerateSdfArgsHandler;
import com.a9.cloudsearch.csimport.BadSDFFieldException;
import com.a9.cloudsearch.csimport.CSDataImporter;
import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSProcessSourceException;
import com.a9.cloudsearch.csimport.CSSourceNotFoundException;
import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;

import java.io.IOException;

/**
 * Runs the SDF generation tool to generate SDF documents from
 * the configured data pipeline.
 *
 */
public final class CSGenerateSDF extends CSCLTool {

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSGenerateSdfArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs)
    		throws CSCredentialsException, IOException, CSUnexpectedResultException,
    			CSImportConnectionException, BadSDFFieldException, CSProcessSourceException,
    			CSSourceNotFoundException {
        CSGenerateSdfArgsHandler ah = (CSGenerateSdfArgsHandler) ch;
        String configEndpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
        // When the configuration endpoint is a development one, SSL certificate checking is turned
        // off before the import starts.
        if (CSEndpointUtils.isDevEndpoint(configEndpoint)) {
            CSEndpointUtils.disableSSLCertificateChecking();
        }
        PipelineConfig pipeConfig = ah.getPipelineConfig();

            // importData does all the work; its checked exceptions propagate unchanged out of run.
            CSDataImporter importer = new CSDataImporter();
            importer.importData(pipeConfig);
    }
}
