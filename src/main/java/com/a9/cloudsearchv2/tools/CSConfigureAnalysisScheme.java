/*
 * Defines, lists or deletes analysis schemes of a domain by handing the parsed arguments to
 * CSAnalysisSchemesAPIWrapper, which makes the service calls. Deletion takes precedence over
 * listing, and defining is the fallback when neither flag is set.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSInvalidStemmingFileException;
import com.a9.cloudsearch.exception.CSInvalidSynonymFileException;
import com.a9.cloudsearchv2.arghandling.CSConfigureAnalysisSchemeArgsHandler;
import com.a9.cloudsearchv2.utils.CSAnalysisSchemesAPIWrapper;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;

/**
 * Configure analysis schemes for Amazon CloudSearch.
 * 
 */
public class CSConfigureAnalysisScheme extends CSCLTool 
{
    /**
     * Public override of the protected base method; it returns the concrete handler that main then
     * passes to init and run.
     */
    public CSConfigureAnalysisSchemeArgsHandler getArgsHandler() 
    {
        return new CSConfigureAnalysisSchemeArgsHandler();
    }
    
    @Override
    public void run( CSCommandLineArgsHandler ch, CSServicev2Provider cs ) throws CSCredentialsException,
        IOException, CSInvalidSynonymFileException, CSInvalidStemmingFileException, CSCLToolException {
        
        CSConfigureAnalysisSchemeArgsHandler ah = (CSConfigureAnalysisSchemeArgsHandler) ch;
        
        AmazonCloudSearch configService = cs.getConfigServiceClient();
        // The S3 client is obtained on every run, though only the define branch passes it on.
        AmazonS3Client s3Client = cs.getS3Client();
        
        if (ah.shouldDeleteAnalysisScheme()) 
        {
            CSAnalysisSchemesAPIWrapper.deleteAnalysisScheme(configService, ah);
        } 
        else if (ah.shouldListAnalysisSchemes()) 
        {
            CSAnalysisSchemesAPIWrapper.describeAnalysisScheme( configService, ah );
        } 
        else 
        {
            // The only branch given the S3 client as well as the config client.
            CSAnalysisSchemesAPIWrapper.defineAnalysisScheme( configService, s3Client, ah );
        }
    }
}
