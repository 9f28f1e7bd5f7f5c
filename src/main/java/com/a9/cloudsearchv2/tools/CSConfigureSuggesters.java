/*
 * Adds or removes a suggester on a CloudSearch domain, as the parsed command line asks. The tool
 * casts the generic handler to the suggester handler, takes the config client from the provider
 * and hands both to the suggester wrapper.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.arghandling.CSConfigureSuggestersArgsHandler;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.a9.cloudsearchv2.utils.CSSuggesterAPIWrapper;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;

import java.io.IOException;

public class CSConfigureSuggesters extends CSCLTool {

  @Override
  protected CSCommandLineArgsHandler getArgsHandler() {
    return new CSConfigureSuggestersArgsHandler();
  }

  @Override
  public void run(CSCommandLineArgsHandler ch, CSServicev2Provider cs)
      throws CSCredentialsException, IOException {
    CSConfigureSuggestersArgsHandler ah = (CSConfigureSuggestersArgsHandler)ch;
    AmazonCloudSearch configService = cs.getConfigServiceClient();
    // The delete flag removes the suggester by field name; otherwise a suggester is built from the
    // handler's options and defined on the domain.
    if (ah.isDelete()) {
      CSSuggesterAPIWrapper.deleteSuggester(configService, ah.getDomainName(),
          ah.getFieldName());
    } else {
      CSSuggesterAPIWrapper.defineSuggester(configService, ah.getDomainName(),
          CSSuggesterAPIWrapper.createSuggester(ah));
    }
  }
}
