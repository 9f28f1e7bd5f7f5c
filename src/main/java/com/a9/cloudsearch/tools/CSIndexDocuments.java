/*
 * Asks the service to index a domain's documents and logs the field names that the response lists
 * as being indexed.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.IndexDocumentsRequest;
import com.amazonaws.services.cloudsearch.model.IndexDocumentsResult;

import java.io.IOException;
import java.util.List;

/**
 * Calls index documents for a domain
 *
 */
public final class CSIndexDocuments extends CSCLTool {

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        // This tool needs no options of its own, so the base handler is built with just the tool
        // name.
        return new CSCommandLineArgsHandler("cs-index-documents");
    }

    @Override
    public void run(CSCommandLineArgsHandler ah, CSServiceProvider cs)
    		throws CSCredentialsException, IOException {
        AmazonCloudSearch configService = cs.getConfigServiceClient();

        log.info("===========================================");
        log.info("Indexing documents for domain " + ah.getPrintableDomainName());

        IndexDocumentsRequest req = new IndexDocumentsRequest();
        req.setDomainName(ah.getDomainName());

        IndexDocumentsResult res = configService.indexDocuments(req);
        List<String> fields = res.getFieldNames();
        // An empty field list ends the run after the start message, without printing the field
        // banner.
        if (0 == fields.size()) {
        	return;
        }
        log.info("\nNow indexing fields:");
        log.info("===========================================");
        for (String field : fields) {
        	log.info(field);
        }
        log.info("===========================================\n");
    }
}
