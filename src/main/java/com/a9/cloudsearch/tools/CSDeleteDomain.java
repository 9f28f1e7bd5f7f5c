/*
 * Deletes a CloudSearch domain after a y/N confirmation, unless the force option skips the prompt,
 * and then prints the status returned by the delete call.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSDeleteDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DeleteDomainRequest;
import com.amazonaws.services.cloudsearch.model.DeleteDomainResult;
import com.amazonaws.services.cloudsearch.model.DomainStatus;

import java.io.IOException;

public class CSDeleteDomain extends CSCLTool {
    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSDeleteDomainArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs) 
    		throws CSCredentialsException, IOException {
        CSDeleteDomainArgsHandler ah = (CSDeleteDomainArgsHandler) ch;
        AmazonCloudSearch configService = cs.getConfigServiceClient();

        boolean doDelete = false;
        if (ah.isForce()) {
        	doDelete = true;
        } else {
        	// The prompt names the region taken from the configuration service endpoint picked by
        	// the endpoint argument, so the user sees where the delete will happen.
        	doDelete = CSCommonUtils.confirmAction(
        			"Really delete " + ah.getPrintableDomainName() +
        			" in region [" +
        			CSEndpointUtils.getRegion(CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint())) + "]" +
        			" (y/N): ");
        }
        
        // Declining the prompt leaves the domain untouched and only logs Cancelled.
        if (!doDelete) {
        	log.info("Cancelled");
        } else {
	        log.info("===========================================");
	        log.info("Deleting domain " + ah.getPrintableDomainName());
	        
	        DeleteDomainRequest req = new DeleteDomainRequest();
	        req.setDomainName(ah.getDomainName());
	
	        DeleteDomainResult res = configService.deleteDomain(req);
	        DomainStatus status = res.getDomainStatus();
	        // A null status in the delete result is reported as the domain not existing, not
	        // treated as an error.
	        if (status == null) {
	        	log.info("Domain " + ah.getPrintableDomainName() + " does not exist");
	        } else {
	            CSPrintUtils.printDomain(configService, status, false);
	        }
        }
    }
}
