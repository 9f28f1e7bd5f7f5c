package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSDescribeDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.utils.CSPrintUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DescribeDomainsRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeDomainsResult;
import com.amazonaws.services.cloudsearchv2.model.DomainStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides configuration details about the instance.
 */
public final class CSDescribeDomain extends CSCLTool {


  @Override
  protected CSCommandLineArgsHandler getArgsHandler() {
    return new CSDescribeDomainArgsHandler();
  }

  @Override
  public void run(CSCommandLineArgsHandler ch, CSServicev2Provider cs)
      throws CSCredentialsException, IOException {
    CSDescribeDomainArgsHandler ah = (CSDescribeDomainArgsHandler)ch;
    // the argument handler setup the command line stuff for us.
    // now get the clients & do stuff. leave the exceptions to be handled by the CSClTool
    AmazonCloudSearch configService = cs.getConfigServiceClient();
    
    // construct a request
    DescribeDomainsRequest req = new DescribeDomainsRequest();
    List<String> domainNames = new ArrayList<String>();
    domainNames.add(ah.getDomainName());
    req.setDomainNames(domainNames);
    DescribeDomainsResult res = configService.describeDomains(req);
    
    List<DomainStatus> statuses = res.getDomainStatusList();
    log.info("\n=== Domain Summary ===");
    CSPrintUtils.printDomains(configService, statuses, ah.isShowAll());
  }
}
