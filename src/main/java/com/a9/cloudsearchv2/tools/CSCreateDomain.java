/*
 * Creates a CloudSearch domain and, when the wait option is set, blocks until every endpoint type
 * reports an address or an hour passes. run sends the create request first. pollForCompletion then
 * repeats describe calls two seconds apart and logs progress about once a minute. When it returns,
 * run describes the domain once more and prints it. A timeout is reported as a tool exception that
 * tells the user how to keep monitoring.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSCreateDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearchv2.utils.CSDomainAPIWrapper;
import com.a9.cloudsearchv2.utils.CSDomainAPIWrapper.EndpointType;
import com.a9.cloudsearchv2.utils.CSPrintUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.CreateDomainRequest;
import com.amazonaws.services.cloudsearchv2.model.DomainStatus;

import java.io.IOException;

public final class CSCreateDomain extends CSCLTool {

  /**
   * Overall limit of 3,600,000 ms (one hour); the loop breaks once the elapsed time exceeds it.
   */
  private static final int TOTAL_WAIT_TIME_MILLIS = 60 * 60 * 1000;
  /**
   * 60,000 ms between progress messages, measured from the last message, so the first one appears
   * after about a minute.
   */
  private static final int PRINT_INTERVAL_MILLIS  = 1 * 60 * 1000;
  /**
   * 2,000 ms pause between describe calls, taken only while some endpoint is still missing.
   */
  private static final int SLEEP_TIME_MILLIS      = 2 * 1000;

  /**
   * Returns true only when all endpoints appeared; every other outcome throws, so callers never
   * receive false.
   */
  public static boolean pollForCompletion(AmazonCloudSearch cs,
                                          CSCreateDomainArgsHandler ah)
      throws CSUnexpectedResultException, CSCredentialsException,
      InterruptedException, CSCLToolException {
    String printableDomainName  = ah.getPrintableDomainName();
    log.info(printableDomainName + " Waiting for service endpoints." +
             " Interrupting will not affect endpoint creation.");
    long start = System.currentTimeMillis();
    boolean allEndpointsPresent = false;
    long now = System.currentTimeMillis();
    long lastPrintTime = now;
    while (!allEndpointsPresent) {
      now = System.currentTimeMillis();
      // Checked before each describe call. At 3,600,001 ms elapsed the loop exits with
      // allEndpointsPresent still false, and the timeout check after the loop throws.
      if(now - start > TOTAL_WAIT_TIME_MILLIS) { // it's been long enough...
        // endpoints will eventually appear if they exist
        break;
      }
      if(now - lastPrintTime > PRINT_INTERVAL_MILLIS) { // time to print something
        log.info(printableDomainName + " Waited " +
                 CSPrintUtils.prettyPrintMilliSeconds(now - start) + ". Continuing to wait for service endpoints...");
        lastPrintTime = now;
      }
      DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest(cs, ah.getDomainName());
      int endpointsPresent = 0;
      // Counts endpoint types whose address is non-null. All are present only when the count
      // equals the number of enum values, so a new endpoint type added to the enum is waited for
      // too.
      for(EndpointType endpointType : EndpointType.values()) {
        String endpoint = CSDomainAPIWrapper.serviceEndpoint(status, endpointType);
        log.debug(endpointType.toString() + " = " +  endpoint);
        if (null != endpoint) {
          endpointsPresent++;
        }
      }
      allEndpointsPresent = (endpointsPresent == EndpointType.values().length);
      if(!allEndpointsPresent) { // sleep for a couple seconds
        Thread.sleep(SLEEP_TIME_MILLIS);
      }
    }
    // one of the two final states
    if(now - start > TOTAL_WAIT_TIME_MILLIS) {
      throw new CSCLToolException(printableDomainName + " The wait timeout for this " +
                                  "invocation of  cs-create-domain has ended. Endpoint " +
                                  "creation has not been terminated, please use " +
                                  "cs-describe-domain to continue to monitor your " +
                                  "domain creation.");
    }
    if(allEndpointsPresent) {
      // success!
      log.info(printableDomainName + " Domain successfully created.");
      log.info("============================");
      return true;
    }
    throw new CSCLToolException("Neither valid end condition recognized?!?!!");
  }

  @Override
  protected CSCommandLineArgsHandler getArgsHandler() {
    return new CSCreateDomainArgsHandler();
  }

  @Override
  public void run(CSCommandLineArgsHandler ch, CSServicev2Provider cs)
      throws CSCredentialsException, IOException, CSUnexpectedResultException,
      InterruptedException, CSCLToolException {
    CSCreateDomainArgsHandler ah = (CSCreateDomainArgsHandler) ch;
    AmazonCloudSearch configService = cs.getConfigServiceClient();

    log.info("===========================================");
    log.info("Creating domain " + ah.getPrintableDomainName());
    CreateDomainRequest req = new CreateDomainRequest();
    req.setDomainName(ah.getDomainName());
    // The result of createDomain is not used; the endpoints are read afterwards through describe
    // calls.
    configService.createDomain(req);

    if(ah.isWait()) {
      // blocking!
      pollForCompletion(configService, ah);
      // Described again after polling so that the printed status includes the endpoints that were
      // just found.
      DomainStatus newDomainStatus = CSDomainAPIWrapper.runDescribeDomainsRequest(configService, ah.getDomainName());
      CSPrintUtils.printDomain(configService, newDomainStatus, false);
    } else {
      log.info("Domain endpoints are currently being created. Use cs-describe-domain to check for endpoints.");
    }
  }
}
