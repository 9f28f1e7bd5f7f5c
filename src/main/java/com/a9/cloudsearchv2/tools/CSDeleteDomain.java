/*
 * Deletes a CloudSearch domain after the user confirms, or at once when forced. The prompt names
 * the region derived from the handler's endpoint. After confirmation a delete request is sent and
 * the returned status is printed; if the service returns no status, a message says the domain does
 * not exist.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSDeleteDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearchv2.utils.CSEndpointUtils;
import com.a9.cloudsearchv2.utils.CSPrintUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DeleteDomainRequest;
import com.amazonaws.services.cloudsearchv2.model.DeleteDomainResult;
import com.amazonaws.services.cloudsearchv2.model.DomainStatus;

import java.io.IOException;

/**
 * Deletes a domain, asking for confirmation unless forced.
 */
public class CSDeleteDomain extends CSCLTool {


  @Override
  protected CSCommandLineArgsHandler getArgsHandler() {
    return new CSDeleteDomainArgsHandler();
  }

  @Override
  public void run(CSCommandLineArgsHandler ch, CSServicev2Provider cs)
      throws CSCredentialsException, IOException {
    CSDeleteDomainArgsHandler ah = (CSDeleteDomainArgsHandler)ch;
    // the argument handler setup the command line stuff for us.
    // now get the clients & do stuff. leave the exceptions to be handled by the CSClTool
    AmazonCloudSearch configService = cs.getConfigServiceClient();

    boolean  doDelete = false;
    if(ah.isForce()) {
      doDelete = true;
    } else { // didn't force so ask
        // The region in the prompt comes from the config service endpoint built from the handler's
        // endpoint, so the user sees which region will be affected before answering.
        doDelete = CSCommonUtils.confirmAction("Really delete " + ah.getPrintableDomainName()
            + " in region [" +
            CSEndpointUtils.getRegion(CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint())) +
            "]" +
            " (y/N): ");
    }
    // Anything but confirmation, including an empty answer, stops here without sending a request.
    if (!doDelete) {
      log.info("Cancelled");
      return;
    }

    log.info("===========================================");
    log.info("Deleting domain " + ah.getPrintableDomainName());
    DeleteDomainRequest req = new DeleteDomainRequest();
    req.setDomainName(ah.getDomainName());
    DeleteDomainResult res = configService.deleteDomain(req);
    DomainStatus status = res.getDomainStatus();
    // A null status in the delete result is reported as a missing domain rather than as an error.
    if(status == null) {
      log.info("Domain " + ah.getPrintableDomainName() + " does not exist");
    } else {
      CSPrintUtils.printDomain(configService, status, false);
    }
  }
}
