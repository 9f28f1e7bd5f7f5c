/*
 * Looks up a domain's search service endpoint through CSDomainAPIWrapper and points the args
 * handler's search builder at it; run performs no search itself.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSSearchArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSDomainAPIWrapper;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.cssearchservice.CSSearchBuilder;

import java.io.IOException;

/**
 * Gets the search service endpoint for a domain and sets it on the search builder.
 *
 */
public final class CSSearch extends CSCLTool {

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSSearchArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs)
       throws CSCredentialsException, IOException, CSUnexpectedResultException {
       CSSearchArgsHandler ah = (CSSearchArgsHandler) ch;

       String searchEndpoint = null;

       // The lookup uses the domain name, endpoint argument and credentials stream from the
       // arguments, and its result is set on the builder exactly as returned.
       searchEndpoint = CSDomainAPIWrapper.queryDomainGetEndpoint(
               CSDomainAPIWrapper.EndpointType.SearchServiceEndpoint, 
               ah.getDomainName(), ah.getEndpoint(), ah.getCredentialsStream());

       //Point the search builder at the search endpoint
       CSSearchBuilder builder = ah.getBuilder();
       builder.setEndpoint(searchEndpoint);
   }
}
