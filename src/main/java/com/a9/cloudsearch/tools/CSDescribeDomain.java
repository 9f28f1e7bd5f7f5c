/*
 * Describes one named domain. It sends a describe request holding a one-name list and prints the
 * returned statuses through CSPrintUtils, with the show-all flag passed along to control the
 * detail printed.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSDescribeDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DescribeDomainsRequest;
import com.amazonaws.services.cloudsearch.model.DescribeDomainsResult;
import com.amazonaws.services.cloudsearch.model.DomainStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls describe domain on the amazon cloudsearch service.
 */
public final class CSDescribeDomain extends CSCLTool {

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSDescribeDomainArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs)
    		throws CSCredentialsException, IOException {
    	CSDescribeDomainArgsHandler ah = (CSDescribeDomainArgsHandler) ch;
        AmazonCloudSearch configService = cs.getConfigServiceClient();
        
        // constructing describe domain request
        DescribeDomainsRequest req = new DescribeDomainsRequest();
        // The request takes a list of names; only the single domain from the arguments is added to
        // it.
        List<String> domainNames = new ArrayList<String>();
        domainNames.add(ah.getDomainName());
        req.setDomainNames(domainNames);
        
        // calling describe domain
        DescribeDomainsResult res = configService.describeDomains(req);
        List<DomainStatus> statuses = res.getDomainStatusList();
        log.info("\n=== Domain Summary ===");
        // Whatever status list the service returns goes to printDomains as is, with no check on
        // how many entries it holds.
        CSPrintUtils.printDomains(configService, statuses, ah.isShowAll());
    }
}
