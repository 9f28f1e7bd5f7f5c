/*
 * Creates a CloudSearch domain through the configuration service client. When the wait option is
 * set, it also blocks until every endpoint type reports an endpoint. run sends the create request,
 * then either hands off to pollForCompletion and prints the final domain status, or returns after
 * telling the user to check later. pollForCompletion describes the domain again and again and
 * counts the non-null endpoints over all EndpointType values. It sleeps between attempts, logs
 * progress at most once per print interval, and gives up with an exception once the total wait
 * time has passed.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSCreateDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSDomainAPIWrapper;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.CreateDomainRequest;
import com.amazonaws.services.cloudsearch.model.DomainStatus;

import java.io.IOException;

/**
 * Calls create domain on the amazon cloudsearch service.
 *
 */
public final class CSCreateDomain extends CSCLTool {
    /**
     * Upper bound on the polling loop, measured from its start; once exceeded the loop stops and
     * pollForCompletion throws instead of returning.
     */
    private static final int TOTAL_WAIT_TIME_MILLIS = 3600000; // 1 hour
    /**
     * Minimum gap between progress log lines, so a long wait logs roughly once a minute rather
     * than on every two-second poll.
     */
    private static final int PRINT_INTERVAL_MILLIS = 60000; // 1 minute
    /**
     * Pause between describe calls while endpoints are still missing; it is skipped after the poll
     * that finds them all.
     */
    private static final int SLEEP_TIME_MILLIS = 2000; // 2 seconds

    /**
     * This is a synchronous domain creation and will poll for domain creation
     * completion for up to TOTAL_WAIT_TIME_MILLIS (1 hour) and printStatus
     * every PRINT_INTERVAL_MILLIS (1 minute)
     * 
     * @param configService
     *            - used to check for service endpoints
     * @param ah
     *            - the args handler
     * @return true if the domain has been successfully created
     * @throws CSUnexpectedResultException
     *             - during retrieval of service endpoints
     * @throws CSCredentialsException
     *             - during retrieval of service endpoints
     * @throws InterruptedException
     *             - if interrupted
     * @throws CSCLToolException
     *             - on timeout
     */
    public static boolean pollForCompletion(AmazonCloudSearch configService, CSCreateDomainArgsHandler ah)
    		throws CSUnexpectedResultException, CSCredentialsException, InterruptedException, CSCLToolException {

    	String printableDomainName = ah.getPrintableDomainName();
    	log.info(printableDomainName + " Waiting for service endpoints." + 
    						" Interrupting will not affect endpoint creation.");
    	
    	// start is the origin for both the timeout and the elapsed time printed; lastPrintTime
    	// begins at the same instant, so the first progress line appears only after a full
    	// interval.
    	long start = System.currentTimeMillis();
    	boolean allEndpointsPresent = false;
    	long now = System.currentTimeMillis();
    	long lastPrintTime = now;
    	while (!allEndpointsPresent) {
    		now = System.currentTimeMillis();
    		// The timeout is checked before each describe call, so a pass that reads now-start as
    		// 3600001 ms breaks out without sending another request.
    		if (now - start > TOTAL_WAIT_TIME_MILLIS) {
    			break;
    		}
    		if ((now - lastPrintTime) > PRINT_INTERVAL_MILLIS) {
    			log.info(printableDomainName + " Waited " + CSPrintUtils.prettyPrintMilliSeconds(now-start) + 
       					". Continuing to wait for service endpoints...");
    			lastPrintTime = now;
    		}

    		// A fresh status is fetched on each pass, because endpoints show up some time after
    		// createDomain returns.
    		DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest(configService, ah.getDomainName());
    		// Count the endpoints...they take a while to be available.
    		int endpointsPresent = 0;
    		for (CSDomainAPIWrapper.EndpointType endpointType : CSDomainAPIWrapper.EndpointType.values()) {
    			String endpoint = CSDomainAPIWrapper.serviceEndpoint(status, endpointType);
    			log.debug(endpointType.toString() + " = " + endpoint);
    			if (null != endpoint) {
    				endpointsPresent++;
    			}
    		}
    		// Finished only when the count equals the number of endpoint types; any partial count
    		// sends the loop round again after the sleep.
    		allEndpointsPresent = (endpointsPresent == CSDomainAPIWrapper.EndpointType.values().length);
    		
    		if (!allEndpointsPresent) {
    			Thread.sleep(SLEEP_TIME_MILLIS);
    		}
    	}
    	// now keeps the value read at the top of the last pass, so this is true only when the loop
    	// left through the timeout break; a successful final pass had now-start within the limit.
    	if (now - start > TOTAL_WAIT_TIME_MILLIS) {
    		throw new CSCLToolException(
    				printableDomainName + 
    				" The wait timeout for this " +
    				"invocation of  cs-create-domain has ended. Endpoint " +
    				"creation has not been terminated, please use " + 
    				"cs-describe-domain to continue to monitor your " +
    				"domain creation."
    				);
    	}
        if (allEndpointsPresent) {
    		log.info(printableDomainName + " Domain successfully created.");
    		log.info("============================");
    		return true;
    	}
    	
    	// should never get here
    	throw new CSCLToolException("Neither valid end condition recognized?!?!!");
    }

    /**
     * Supplies the create-domain handler; run casts its generic handler argument back to this
     * type.
     */
    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSCreateDomainArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs) 
    		throws CSCredentialsException, IOException, CSUnexpectedResultException, InterruptedException, CSCLToolException {
        CSCreateDomainArgsHandler ah = (CSCreateDomainArgsHandler) ch;
        AmazonCloudSearch configService = cs.getConfigServiceClient();
        
        log.info("===========================================");
        log.info("Creating domain " + ah.getPrintableDomainName());
        
        CreateDomainRequest req = new CreateDomainRequest();
        req.setDomainName(ah.getDomainName());
        // The createDomain result is not used; the status printed after waiting comes from a
        // separate describe call.
        configService.createDomain(req);
        if (ah.isWait()) {
        	pollForCompletion(configService, ah);
        	// Describes the domain again after polling, so the printed status includes the
        	// endpoints that pollForCompletion saw appear; a timeout exception skips this.
        	DomainStatus newDomainStatus = CSDomainAPIWrapper.runDescribeDomainsRequest(configService, ah.getDomainName());
            CSPrintUtils.printDomain(configService, newDomainStatus, false);
        } else {
        	log.info("Domain endpoints are currently being created. Use cs-describe-domain to check for endpoints.");
        }
    }
}
