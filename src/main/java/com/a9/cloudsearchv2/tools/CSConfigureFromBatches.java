package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.a9.cloudsearch.sdf.analysis.SdfDocumentAnalyzer;
import com.a9.cloudsearch.sdf.parsers.SdfParser;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.sdf.util.StatsToIndexFieldUtilV2;
import com.a9.cloudsearch.service.util.ApiVersion;
import com.a9.cloudsearch.tools.CSCLToolResourcesFactory;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearchv2.arghandling.CSConfigureFromBatchesArgsHandler;
import com.a9.cloudsearchv2.utils.CSIndexFieldAPIWrapper;
import com.a9.cloudsearchv2.utils.CSPrintUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.IndexField;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Reads a set of batches and uses the data to detect index fields.  The detected
 * index fields are then defined in the domain, if one was given.
 */
public final class CSConfigureFromBatches
  extends CSCLTool {
  private static final String FIELD_UPDATE  = "UPDATE";
  private static final String FIELD_NEW     = "NEW";
  private static final String FIELD_NO_CHANGE = "NO CHANGE";
  /**
   * Inner class to govern the return of SDF analysis from sources.
   *
   */
  private class AnalyzeSourcesResult {
    public final SdfDocumentAnalyzer analyzer;
    public final boolean allSourcesSucceeded;

    public AnalyzeSourcesResult(SdfDocumentAnalyzer analyzer, boolean allSourcesSucceeded) {
      this.analyzer = analyzer;
      this.allSourcesSucceeded = allSourcesSucceeded;
    }
  }

  /**
   * Processes each source input.  Open the input stream and and pass parser to the sdf analysis method to
   * collect analysis for the entire batch of sources.
   * @param configService  ConfigService for CloudSearch.
   * @param ah             The argument handler containing setup parameteres from config and command line.
   * @return the analyzer (null if no source could be processed) and whether all sources succeeded.
   * @throws IOException
   */
  public AnalyzeSourcesResult analyzeSources(AmazonCloudSearch configService,
                                             AmazonS3Client    s3Client,
                                             CSConfigureFromBatchesArgsHandler   ah) throws IOException {
    log.debug("Analyzing sources.");
    //default to true
    boolean allSourcesSucceeded = true;

    CSDataSourceIterator sourceIterator = new CSDataSourceIterator(ah.getSources(),
                                                                   s3Client);
    SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
    int processedDataSourceCount = 0;
    //process each of the sources for analyzing
    while(sourceIterator.hasNext()) {
      CSDataSource dataSource = sourceIterator.next();
      if(dataSource.getInputStream() == null) {
        log.info("Failed to open " + dataSource.getSourceName() + " continuing...");
        allSourcesSucceeded = false;
        continue;
      }
      //otherwise, the inputstream was open and we can try and parse it
      if(dataSource.getFormat() == SdfConstants.SdfFormat.INVALID_FORMAT) {
        //couldn't detect the format so bail
        log.error("Invalid format for " + dataSource.getSourceName() + ", ignoring.");
        allSourcesSucceeded = false;
        dataSource.getInputStream().close();
        continue;
      }

      // otherwise, detected a valid format and start analyzng.
      log.info("Detected source format for " + dataSource.getSourceName() + ":" + dataSource.getFormat());
      log.info("Analyzing " + dataSource.getSourceName());

      try {
        analyzeSdf(dataSource, analyzer);
        processedDataSourceCount++;
        dataSource.getInputStream().close();
      } catch (CSSdfParseException e) {
        allSourcesSucceeded = false;
        dataSource.getInputStream().close();
        log.info("Continuing to process other sources after catching an analysis exception for "
                 + dataSource.getSourceName());
        log.debug("Exception: ", e);
      }
    }
    //if no batches succeeded we can't return
    if(processedDataSourceCount == 0) {
      analyzer = null;
      allSourcesSucceeded = false;
    }
    log.debug("Analysis results.");
    log.debug(analyzer);
    return new AnalyzeSourcesResult(analyzer, allSourcesSucceeded);
  }

  /**
   * Parse the sdf for analysis
   * @param dataSource the input stream and type of sdf format
   * @throws CSSdfParseException
   */
  private void analyzeSdf(CSDataSource   dataSource,
                          SdfDocumentAnalyzer analyzer)
    throws CSSdfParseException {
    //Parse the data.

    try {
      SdfParser p = SdfParserFactory.createSdfReader(dataSource.getInputStream(),
                                                     ApiVersion.V2013)
        .withDocumentHandler(analyzer);
      // analyze it
      p.parse();
    } catch (IOException e) {
      //log anything that's an io exception and throw an sdf parse exception
      //with a user friendly message.
      log.error("IO Error for data source: " + dataSource.getSourceName());
      throw new CSSdfParseException("Failed to open the data source for analysis: "
                                  + dataSource.getSourceName(), e);
    }
  }

  /**
   * Helper method to create an List of IndexField objects based on the analyzer (sdf statistics)
   * @param isReplace - if true, replaces the index field names
   * @return  a List of IndexFields
   */
  public List<IndexField> createIndexFields(AmazonCloudSearch configService, String domainName, SdfDocumentAnalyzer analyzer, boolean isReplace) {
    log.debug("Creating index fields from analysis");
    //detected index fields from analysis
    ArrayList<IndexField> returnList  = new ArrayList<IndexField>();
    //existing index fields config
    log.info("-----------------------------------------------------------------------------------");
    Map<String, IndexField> existingFieldsConfig = null;
    if(domainName == null) {
      existingFieldsConfig = new HashMap<String, IndexField>();
    } else {
      existingFieldsConfig = CSIndexFieldAPIWrapper.getAllIndexFields(configService, domainName);
      if(existingFieldsConfig != null) {
        log.info("Existing field configuration for the domain - " + domainName + " :");
        printFields(existingFieldsConfig);
      } else {
        log.info("No field configuration exists for the domain - " + domainName);
        existingFieldsConfig = new HashMap<String, IndexField>();
      }
    }
    log.info("-----------------------------------------------------------------------------------");
    //holds if the detected field (from batch analysis) is new or needs to be updated 
    Map<String, String> fieldStatusMap = new HashMap<String, String>();
    Iterator<Entry<String, IndexField>> existingFieldsIter = existingFieldsConfig.entrySet().iterator();
    while(existingFieldsIter.hasNext()) {
      Entry<String, IndexField> e = existingFieldsIter.next();
      fieldStatusMap.put(e.getKey(), FIELD_NO_CHANGE);
    }
    Map<String, IndexField> updatedFieldsConfig = existingFieldsConfig;
    
    //create field configurations from the detected ones but skip those that already exist in the domain unless replace was specified
    Iterator<Entry<String, FieldStatistics>> statsIterator = analyzer.getFieldsIterator();
    while(statsIterator.hasNext()) {
      Entry<String, FieldStatistics> e = statsIterator.next();
      String fieldName = e.getKey();
      FieldStatistics fieldStats = e.getValue();
      log.debug("Field " + fieldName + ":" + fieldStats);
      IndexField detectedField = StatsToIndexFieldUtilV2.createIndexField(fieldName, fieldStats);
        
      if(!isReplace && existingFieldsConfig.containsKey(fieldName)) {
        //field was already defined and it was not an overwrite so move on.
        log.debug("Skipping " + fieldName + " because it already exists and overwrite was"
            + " not specified.");
        continue;
      }
      log.debug("Defining " + fieldName);
      if(existingFieldsConfig.containsKey(fieldName)) {
        fieldStatusMap.put(fieldName, FIELD_UPDATE);
      } else {
        fieldStatusMap.put(fieldName, FIELD_NEW);
      }
      returnList.add(detectedField);
      updatedFieldsConfig.put(fieldName, detectedField);
    }
    if(returnList.size() > 0) {
      log.info("Detected field configurations from all the sources :");
      printFields(returnList);
      log.info("-----------------------------------------------------------------------------------");
      log.info("New proposed field configuration for the domain - " + domainName + " : ");
      printFieldsWithStatus(updatedFieldsConfig, fieldStatusMap);
      log.info("-----------------------------------------------------------------------------------");
    }
    return returnList;
  }
  /**
   * Prints the name of the fields (used for printing index fields that could be updated).
   * @param indexFields
   */
  private void printFields(List<IndexField> indexFields) {
    for(IndexField f : indexFields) {
      log.info(CSPrintUtils.indexFieldToString(f, null));
    }
  }
  
  /**
   * Prints the name of the fields (used for printing detected/exisitng index field config).
   * @param indexFields
   */
  private void printFields(Map <String, IndexField> indexFields) {
    Iterator<Entry<String, IndexField>> iter = indexFields.entrySet().iterator();
    while (iter.hasNext()) {
      Entry<String, IndexField> e = iter.next();
      log.info(CSPrintUtils.indexFieldToString(e.getValue(), null));
    }
  }
  
  /**
   * Prints the index fields with their FIELD_NEW, FIELD_UPDATE or FIELD_NO_CHANGE status.
   * @param indexFields
   * @param fieldStatusMap   Map from field name to its status
   */
  private void printFieldsWithStatus(Map <String, IndexField> indexFields, Map<String, String> fieldStatusMap) {
    Iterator<Entry<String, IndexField>> iter = indexFields.entrySet().iterator();
    while (iter.hasNext()) {
      Entry<String, IndexField> e = iter.next();
      log.info(CSPrintUtils.indexFieldToString(e.getValue(), null) + "  [" + fieldStatusMap.get(e.getKey()) + "]");
    }
  }
  
  /**
   * Adds each index field specified and prints the number of index fields configured
   * @param configService
   * @param s3Client
   * @param domainName
   * @param fields
   * @throws IOException
   */
  private void configureFields(AmazonCloudSearch configService,
                               AmazonS3Client s3Client,
                               String domainName,
                               List<IndexField> fields)
    throws IOException {
    log.info("Configuring fields");
    for (IndexField field : fields) {
      log.debug("Sending " + field.getIndexFieldName());
      CSIndexFieldAPIWrapper.defineIndexField(configService, domainName, field);
    }
    log.info("Defined " + fields.size() + " field configurations.");
  }

  @Override
  protected CSCommandLineArgsHandler getArgsHandler() {
    return new CSConfigureFromBatchesArgsHandler();
  }

  /**
   * This command detects fields from the input batches and creates the fields
   * in the domain specified. The 'with-upload' option is disabled and only
   * produces a warning.
   * @throws CSCLToolException
   */
  @Override
  public void
    run(CSCommandLineArgsHandler ch, CSServicev2Provider cs) throws CSCredentialsException, IOException, CSCLToolException {
    CSConfigureFromBatchesArgsHandler ah = (CSConfigureFromBatchesArgsHandler)ch;
    // the argument handler setup the command line stuff for us.
    // now get the clients and run the action
    PropertiesCredentials creds = new PropertiesCredentials(ah.getCredentialsStream());
    // gather up our service providers
    AmazonCloudSearch configService = cs.getConfigServiceClient();
    AmazonS3Client s3Client = CSCLToolResourcesFactory.getInstance().getS3Client(creds);

    log.debug("Endpoint set as " + ah.getEndpoint());
    
    //analyze each source and discover the fields
    AnalyzeSourcesResult analyzeSourcesRes = analyzeSources(configService, s3Client, ah);
    SdfDocumentAnalyzer analyzer = analyzeSourcesRes.analyzer;
    if (analyzer != null) {
      // at least one batch passed analysis so we can configure a domain
      // configure all the fields : the isReplace flag decides whether a field should be updated if it already exists
      List<IndexField> newFields = createIndexFields(configService, ah.getDomainName(), analyzer, ah.isReplace());
      if(ah.getDomainName() != null) {
        //if there are new fields, then ask user to configure them in domain
        if(newFields.size() == 0) {
          log.info("All fields found during analysis already exist in the domain.\n" +
                   "Specify the --replace option to force re-upload of fields found during analysis.");
        } else {
        //check and see if we forced
        boolean doUpdate = ah.isForceUpdate();
        //if not forced, ask the user
        if(!doUpdate) {
            doUpdate = CSCommonUtils.confirmAction("Configure " + ah.getPrintableDomainName() + " with analyzed fields y/N: ");
          }
          //if at the end we are configuring the fields
          if(doUpdate) {
            configureFields(configService, s3Client, ah.getDomainName(), newFields);
          }
        }
        //print warning about upload only if we really had a domain to configure.
        if (ah.isWithUpload()) {
          log.warn("The --with-upload feature is disabled");
        }
      }
      if(!analyzeSourcesRes.allSourcesSucceeded) {
        //at least one batch wasn't successful so this was a partial success
        //still will return non 0.
        throw new CSCLToolException("");
      }
    } else {
      // analysis failed for all sources
      throw new CSCLToolException("Exiting since unable to process any source files.");
    }
  }
}
