package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.csimport.BadSDFFieldException;
import com.a9.cloudsearch.csimport.CSDataImporter;
import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSProcessSourceException;
import com.a9.cloudsearch.csimport.CSSourceNotFoundException;
import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearchv2.arghandling.CSGenerateSdfArgsHandler;
import com.a9.cloudsearchv2.utils.CSEndpointUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;

import java.io.IOException;

public final class CSImportDocuments
  extends CSCLTool {

  @Override
  protected CSCommandLineArgsHandler getArgsHandler() {
    return new CSGenerateSdfArgsHandler();
  }

  /**
   * Builds the pipeline configuration from the arguments and imports the data.
   * @param ch  The argument handler holding the parsed command line.
   * @param cs  The service provider.
   */
  @Override
  public void
    run(CSCommandLineArgsHandler ch, CSServicev2Provider cs) throws CSCredentialsException,
    IOException,
    CSUnexpectedResultException,
    CSImportConnectionException,
    BadSDFFieldException,
    CSProcessSourceException,
    CSSourceNotFoundException {
    CSGenerateSdfArgsHandler ah = (CSGenerateSdfArgsHandler)ch;
    // the argument handler setup the command line stuff for us.

    String configEndpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
    //Checking if the endpoint is a local dev endpoint
    if (CSEndpointUtils.isDevEndpoint(configEndpoint)) {
      //Switching of validation of SSL Endpoint if it is a valid local dev endpoint
      CSEndpointUtils.disableSSLCertificateChecking();
    }

    PipelineConfig pipeConfig = ah.getPipelineConfig(cs);

    // run the import
    CSDataImporter importer = new CSDataImporter();
    importer.importData(pipeConfig);
  }
}
