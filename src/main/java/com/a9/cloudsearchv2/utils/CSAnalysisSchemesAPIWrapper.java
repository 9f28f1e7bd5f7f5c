package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSInvalidStemmingFileException;
import com.a9.cloudsearch.exception.CSInvalidSynonymFileException;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearchv2.arghandling.CSConfigureAnalysisSchemeArgsHandler;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.AnalysisOptions;
import com.amazonaws.services.cloudsearchv2.model.AnalysisScheme;
import com.amazonaws.services.cloudsearchv2.model.AnalysisSchemeStatus;
import com.amazonaws.services.cloudsearchv2.model.DefineAnalysisSchemeRequest;
import com.amazonaws.services.cloudsearchv2.model.DeleteAnalysisSchemeRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeAnalysisSchemesRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeAnalysisSchemesResult;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Helper class that abstracts some of the ugly details of using the
 * Analysis Schemes API.
 */
public class CSAnalysisSchemesAPIWrapper
{    
    private static final String LINE_BREAK = "=================";
    private static final String ANALYSIS_SCHEME_NAME = "Name: ";
    private static final String ANALYSIS_SCHEME_LANG = "Language: ";
    private static final String ANALYSIS_SCHEME_DESC = "Analysis Schemes:";
    private static final String SYNONYMS = "Synonyms: ";
    private static final String STOPWORDS = "Stopwords: ";
    private static final String STEMMING_DICT = "Stemming Dictionary: ";
    private static final String ALGO_STEMMING = "Algorithmic Stemming: ";

    private static final Logger log = Logger.getLogger(CSAnalysisSchemesAPIWrapper.class);
    
   /**
    * Returns the list of Analysis Schemes for a given CloudSearch domain.
    * @param configService The AmazonCloudSearch configuration service that will 
    * carry out the action.
    * @param domainName The name of the domain.
    * @return A list containing the Analysis Schemes.
    */
    public static List<AnalysisSchemeStatus> getAnalysisSchemesList(AmazonCloudSearch configService, String domainName) 
    {
        DescribeAnalysisSchemesRequest req = new DescribeAnalysisSchemesRequest();
        req.setDomainName(domainName);
        DescribeAnalysisSchemesResult res = configService.describeAnalysisSchemes(req);
        
        return res.getAnalysisSchemes();
    }
   
    /**
    * Deletes an Analysis Scheme for a given CloudSearch domain
    * @param configService The AmazonCloudSearch configuration service that will 
    * carry out the action.
    * @param ah The arguments naming the domain and the Analysis Scheme.
    */
    public static void deleteAnalysisScheme(AmazonCloudSearch configService, CSConfigureAnalysisSchemeArgsHandler ah) 
    {
        DeleteAnalysisSchemeRequest req = new DeleteAnalysisSchemeRequest();
        req.withDomainName(ah.getDomainName()).withAnalysisSchemeName(ah.getName());
        configService.deleteAnalysisScheme(req);
        log.info("Succesfully deleted the Analysis Scheme");
    }
   
    /**
     * Describes the Analysis Scheme named in the arguments for a given
     * CloudSearch domain. 
     * @param configService The AmazonCloudSearch configuration service that will 
     * carry out the action.
     */
    public static void describeAnalysisScheme(AmazonCloudSearch configService, CSConfigureAnalysisSchemeArgsHandler ah)
    {
        printAnalysisScheme(configService, ah.getDomainName(), ah.getName());
    }    
   
    /**
     * Describes Analysis Schemes for a given CloudSearch domain. 
     * @param configService The AmazonCloudSearch configuration service that will 
     * carry out the action.
     * @param domain The domain name for which a Analysis Scheme is  
     * to be described.
     * @param name The name of the Analysis Scheme to describe.  Null 
     * to describe all.
     */
    public static void printAnalysisScheme(AmazonCloudSearch configService, String domain, String name)
    {
        DescribeAnalysisSchemesRequest req = new DescribeAnalysisSchemesRequest();
        req.withDomainName(domain);
        if (name != null)
            req.withAnalysisSchemeNames(Arrays.asList(name));
            
        DescribeAnalysisSchemesResult res = configService.describeAnalysisSchemes(req);
        List<AnalysisSchemeStatus> schemes = res.getAnalysisSchemes();
        if (schemes.size() == 0)
            log.info("No analysis schemes are defined");
        for(AnalysisSchemeStatus scheme : schemes)
        {
            printAnalysisSettings(scheme.getOptions());
                 
            log.info(LINE_BREAK);
        }
    }
    
    /**
     * Prints out the Analysis Scheme's settings
     * @param s The collection of settings to print.
     */
    public static void printAnalysisSettings(AnalysisScheme s)
    {  
        log.info(ANALYSIS_SCHEME_NAME + s.getAnalysisSchemeName());
        log.info(ANALYSIS_SCHEME_LANG + s.getAnalysisSchemeLanguage());
        
        if (s.getAnalysisOptions() != null) {
            printAnalysisOptions(s.getAnalysisOptions());
        }
    }
    
    /**
     * Prints out the Analysis Scheme's options
     * @param options The collection of options to print.
     */
    private static void printAnalysisOptions(AnalysisOptions options)
    {
        if (options.getSynonyms() != null || options.getStopwords() != null || options.getStemmingDictionary() != null || options.getAlgorithmicStemming() != null)
        {
            if (options.getSynonyms() != null && !options.getSynonyms().isEmpty())
                log.info(SYNONYMS + options.getSynonyms());
            
            if (options.getStopwords() != null && !options.getStopwords().isEmpty())
               log.info(STOPWORDS + options.getStopwords());
            
            if (options.getStemmingDictionary() != null && !options.getStemmingDictionary().isEmpty())
                log.info(STEMMING_DICT + options.getStemmingDictionary());
            
            if (options.getAlgorithmicStemming() != null)
                log.info(ALGO_STEMMING + options.getAlgorithmicStemming());
        }
    }
    
 /**
     * Defines an Analysis Scheme on the given domain name.
     * @param configService The AmazonCloudSearch configuration service that will 
     * carry out the action.
     * @param s3Client
     * @param ah
     * @throws java.io.IOException
     * @throws CSCredentialsException
     * @throws CSInvalidStemmingFileException
     * @throws CSInvalidSynonymFileException 
     * @throws CSCLToolException 
     */
    public static void defineAnalysisScheme(AmazonCloudSearch configService, AmazonS3Client s3Client, CSConfigureAnalysisSchemeArgsHandler ah)
             throws IOException, CSCredentialsException, CSInvalidStemmingFileException, CSInvalidSynonymFileException, CSCLToolException
    {
        DefineAnalysisSchemeRequest req = new DefineAnalysisSchemeRequest();
        AnalysisScheme scheme = new AnalysisScheme();
        AnalysisOptions options = new AnalysisOptions();
        
        if (ah.haveOption("stopwords")) {
            options.withStopwords(getJsonString(s3Client, ah.getStopWordsFile()));
        }
        
        if (ah.haveOption("synonyms")) {
            options.withSynonyms(getJsonString(s3Client, ah.getSynonymsFile()));
        }
        
        if (ah.haveOption("stemdict")) {
            options.withStemmingDictionary(getJsonString(s3Client, ah.getStemsFile()));
        }
        
        if (ah.haveOption("stem-algo")) {
            options.withAlgorithmicStemming(ah.getStemAlgo());
        }
  
        scheme.withAnalysisSchemeName(ah.getName()).withAnalysisSchemeLanguage(ah.getLang()).withAnalysisOptions(options);
        req.withDomainName(ah.getDomainName()).withAnalysisScheme(scheme);
        
        configService.defineAnalysisScheme(req);
        log.info("Succesfully created a new Analysis Scheme");
    }
    
    /**
     * Reads the given local or S3 file and returns its trimmed contents.
     */
    public static String getJsonString(AmazonS3Client s3Client, String fileName) throws IOException, CSCredentialsException, CSCLToolException
    {    
        String[] sourceAr = new String[1];
        sourceAr[0] = fileName;
        CSDataSourceIterator sourceIterator = new CSDataSourceIterator(sourceAr, s3Client);
        
        if(sourceIterator.hasNext())
        {
            return CSAnalysisSchemesAPIWrapper.parse(sourceIterator).trim();
        }
        else
        {
            throw new CSCLToolException("Source file not found.");
        }
    }
  
    /**
     * Reads the next data source of the iterator as a UTF-8 string and
     * closes its stream.
     * @param sourceIterator
     * @return the contents of the data source.
     * @throws IOException 
     */
    public static String parse(CSDataSourceIterator sourceIterator) throws IOException
    {
        CSDataSource src = sourceIterator.next();
        String jsonString;
        
        try 
        { 
            jsonString = IOUtils.toString(src.getInputStream(), "UTF-8");
        } finally 
        {
            IOUtils.closeQuietly(src.getInputStream());
        }            
            
        return jsonString;
    }
}
