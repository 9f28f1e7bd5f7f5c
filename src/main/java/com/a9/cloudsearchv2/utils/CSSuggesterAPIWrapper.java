/*
 * Static helpers that send describe, define and delete suggester requests for a named domain
 * through a supplied CloudSearch configuration client, logging the returned status. A further
 * helper turns suggester command-line arguments into a Suggester model whose output can be passed
 * straight to defineSuggester.
 */
package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearchv2.arghandling.CSConfigureSuggestersArgsHandler;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DefineSuggesterRequest;
import com.amazonaws.services.cloudsearchv2.model.DefineSuggesterResult;
import com.amazonaws.services.cloudsearchv2.model.DeleteSuggesterRequest;
import com.amazonaws.services.cloudsearchv2.model.DeleteSuggesterResult;
import com.amazonaws.services.cloudsearchv2.model.DescribeSuggestersRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeSuggestersResult;
import com.amazonaws.services.cloudsearchv2.model.DocumentSuggesterOptions;
import com.amazonaws.services.cloudsearchv2.model.Suggester;
import com.amazonaws.services.cloudsearchv2.model.SuggesterStatus;

import java.util.List;

import org.apache.log4j.Logger;

public class CSSuggesterAPIWrapper {
    private static final Logger log = Logger.getLogger(CSSuggesterAPIWrapper.class);
    
    /**
     * Returns the service's suggester statuses for the domain as received, with no filtering or
     * logging.
     */
    public static List<SuggesterStatus> getSuggesterList(AmazonCloudSearch configService, String domainName){
        DescribeSuggestersRequest describeSuggesterReq = new DescribeSuggestersRequest();
        describeSuggesterReq.setDomainName(domainName);
        DescribeSuggestersResult describeSuggestersRes = configService.describeSuggesters(describeSuggesterReq);
        return describeSuggestersRes.getSuggesters();
    }
    
    public static void defineSuggester(AmazonCloudSearch configService, String domainName, Suggester suggester){
        DefineSuggesterRequest req = new DefineSuggesterRequest();
        req.setDomainName(domainName);
        req.setSuggester(suggester);
        // The logged details come from the service's response rather than the suggester passed in,
        // so they show the service's view after the update.
        DefineSuggesterResult result = configService.defineSuggester(req);
        log.info("Updated Suggester:");
        log.info(CSPrintUtils.suggesterStatusToString(result.getSuggester()));
    }
    
    public static void deleteSuggester(AmazonCloudSearch configService, String domainName, String suggesterName){
        DeleteSuggesterRequest req = new DeleteSuggesterRequest();
        req.setDomainName(domainName);
        req.setSuggesterName(suggesterName);
        
        DeleteSuggesterResult res = configService.deleteSuggester(req);
        SuggesterStatus status = res.getSuggester();
        log.info("Deleted Suggester:");
        // The response may carry no suggester status, so the heading is always logged and the
        // details only when a status is present.
        if (status != null){
            log.info(CSPrintUtils.suggesterStatusToString(status));
        }
    }
    
    public static Suggester createSuggester(CSConfigureSuggestersArgsHandler argsHandler){
        // The suggester's name comes from the handler's field-name argument.
        Suggester suggester = new Suggester().withSuggesterName(argsHandler.getFieldName());
        String sourceField = argsHandler.getSourceField();
        String sortExpression = argsHandler.getSortExpression();
        String fuzzyMatching = argsHandler.getFuzzyMatching();
        DocumentSuggesterOptions options = new DocumentSuggesterOptions();
        // The options object is attached before it is filled in, and the later setters act on that
        // same referenced object.
        suggester.setDocumentSuggesterOptions(options);
        options.setSourceField(sourceField);
        options.setSortExpression(sortExpression);
        // Source field, sort expression and fuzzy matching are copied from the arguments
        // unchecked, leaving any validation to the service.
        options.setFuzzyMatching(fuzzyMatching);
        
        return suggester;
    }
}
