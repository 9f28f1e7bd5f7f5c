/*
 * Asks the CloudSearch configuration service to rebuild a domain's index, then logs the field
 * names the response reports. The args handler supplies the domain name, and run gets the config
 * client from the provider, sends one IndexDocumentsRequest and prints any returned fields between
 * separator lines.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.IndexDocumentsRequest;
import com.amazonaws.services.cloudsearchv2.model.IndexDocumentsResult;

import java.io.IOException;
import java.util.List;

public final class CSIndexDocuments extends CSCLTool 
{
    
    /**
     * Returns the Command Line Interpreter for the CSIndexDocuments.
     */
    @Override
    protected CSCommandLineArgsHandler getArgsHandler()
    {
        return new CSCommandLineArgsHandler("cs-index-documents");
    }
    
    @Override
    public void run(CSCommandLineArgsHandler ah, CSServicev2Provider cs) 
                throws CSCredentialsException, IOException
    {
        // now we can assume, that it will be a config service client
        AmazonCloudSearch configService = cs.getConfigServiceClient();

        // Index documents
        log.info("===========================================");
        // The printable name is used only for this message; the request itself uses
        // getDomainName().
        log.info("Indexing documents for domain " + ah.getPrintableDomainName());
        
        IndexDocumentsRequest req = new IndexDocumentsRequest(); 
        req.setDomainName(ah.getDomainName());
        // There is no catch here, so any exception from the client call propagates out of run.
        IndexDocumentsResult res = configService.indexDocuments(req);
        
        // print out the field names that are being indexed
        List<String> fields = res.getFieldNames();
        
        // With an empty field list the run ends here, so no header or separator lines are logged.
        if(0 == fields.size())
            return;            
        
        log.info("\nNow indexing fields:");
        log.info("===========================================");
        // Fields are logged one per line, in the order the result returns them.
        for(String field : fields)
        {
            log.info(field);
        }
        
        log.info("===========================================\n");         
    }
}
