package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureFromSDFArgsHandler;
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
import com.a9.cloudsearch.sdf.util.StatsToIndexFieldUtil;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearch.utils.CSIndexFieldAPIWrapper;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.IndexField;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cloudsearch tool for configuring a domain based on analysis of an SDF file.
 * 
 */
public final class CSConfigureFromSDF extends CSCLTool {
	/**
	 * String representation of an UPDATE field status. 
	 */
	private static final String FIELD_UPDATE = "UPDATE";

	/**
	 * String representation of a NEW field status. 
	 */
	private static final String FIELD_NEW = "NEW";
	
	/**
	 * String representation of a NO CHANGE field status. 
	 */
	private static final String FIELD_NO_CHANGE = "NO CHANGE";

	/**
	 * Container to hold the results of
	 * {@link #analyzeSources(AmazonCloudSearch, AmazonS3Client, CSConfigureFromSDFArgsHandler)}.
	 *
	 */
	private class AnalyzeSourcesResult {
		
		/**
		 * Analyzer holding the SDF analysis.
		 */
		public final SdfDocumentAnalyzer analyzer;
		
		/**
		 * Indicates if all the sources were successfully analyzed.
		 */
		public final boolean allSourcesSucceeded;
		
		/**
		 * Constructor to create the result instance.
		 * 
		 * @param analyzer the analyzer holding the results of the SDF
		 * 			analysis, may be <code>null</code>
		 * @param allSourcesSucceeded indicates if all the sources were
		 * 			successfully analyzed
		 */
		public AnalyzeSourcesResult(SdfDocumentAnalyzer analyzer,
				boolean allSourcesSucceeded) {
			this.analyzer = analyzer;
			this.allSourcesSucceeded = allSourcesSucceeded;
		}
	}
	
	/**
	 * Analyze each source and collect the field statistics
	 * in a single analyzer.
	 * 
	 * @param configService client to talk with the service
	 * @param s3Client client to talk with S3
	 * @param ah handler to provide service enpoint info and other options
	 * @throws IOException if an IO error occurs
	 * @return object containing the results of the processing. 
	 * 			Field value may be <code>null</code> if no
	 * 			analyzable sources were found
	 */
	public AnalyzeSourcesResult analyzeSources(
			AmazonCloudSearch configService,
			AmazonS3Client s3Client,
			CSConfigureFromSDFArgsHandler ah)
			throws IOException {

    	log.debug("Analyzing sources.");
		// Any source that fails to open, has an invalid format, or fails to parse clears this
		// flag. The loop still goes on to the remaining sources.
		boolean allSourcesSucceeded = true;

		// Create a source iterator and analyzer.
		CSDataSourceIterator sourceIterator = new CSDataSourceIterator(
				ah.getSources(), s3Client);
		SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
    	
		// Feed the data
		int processedDataSourceCount = 0;
    	while (sourceIterator.hasNext()) {
    		CSDataSource dataSource = sourceIterator.next();
    		// A stream that could not be opened is only logged and counted as a failure. Nothing
    		// is parsed from it.
    		if (dataSource.getInputStream() == null) {
    			log.info("Failed to open " + dataSource.getSourceName() +
    				" continuing...");
    			allSourcesSucceeded = false;
    			continue;
    		}
			// Sources with INVALID_FORMAT are never handed to the parser. They count as failures
			// so the run can report a partial result.
			if (dataSource.getFormat() != SdfConstants.SdfFormat.INVALID_FORMAT) {
    			log.info("Detected source format for " +
					dataSource.getSourceName() + ":" +
					dataSource.getFormat());
    			log.info("Analyzing " + dataSource.getSourceName());
    			try {
    				analyzeSdf(dataSource, analyzer);
    				// The count only rises when the parse returned without an exception. It
    				// decides below whether any analyzer is returned at all.
    				processedDataSourceCount++;
        			// An IOException from close is not caught here. It leaves analyzeSources and
        			// skips every source still left in the iterator.
        			dataSource.getInputStream().close();
    			} catch (CSSdfParseException e) {
					// A parse failure in one source does not undo statistics the analyzer already
					// gathered from earlier sources.
					allSourcesSucceeded = false;
					dataSource.getInputStream().close();
					log.info("Continuing to process other sources after" +
							" catching an analysis exception for "
									+ dataSource.getSourceName());
					log.debug("Exception: ", e);
    			}
    		} else {
    			log.error("Invalid SDF format for " +
					dataSource.getSourceName() +
					", ignoring.");
    			allSourcesSucceeded = false;
    			dataSource.getInputStream().close();
    		}
    	}
    	
    	// If we haven't seen any valid input stream, we must not
    	// return any analyzer.
		if (processedDataSourceCount == 0) {
			// run treats a null analyzer as fatal, so a run in which every source failed always
			// ends in an exception.
			analyzer = null;
			allSourcesSucceeded = false;
		}
		
		log.debug("Analysis results.");
		log.debug(analyzer);
		return new AnalyzeSourcesResult(analyzer, allSourcesSucceeded);
	}
	
	/**
	 * @param dataSource provides the input stream
	 * @param analyzer document handler collecting the statistics
	 * @throws CSSdfParseException if the data source cannot be read
	 */
	private void analyzeSdf(CSDataSource dataSource, SdfDocumentAnalyzer analyzer)
			throws CSSdfParseException {
        try {
        	// Create a parser passing in the document handler.
    		SdfParser parser = SdfParserFactory
    				.createSdfReader(dataSource.getInputStream())
    				.withDocumentHandler(analyzer);
    		parser.parse();
    	} catch (IOException e) {
    		log.error("IO Error for data source: " + dataSource.getSourceName());
    		// Wrapping the IOException lets the per-source catch in analyzeSources log it and move
    		// on to the next source.
    		throw new CSSdfParseException(
    				"Failed to open the data source for analysis: " +
    				dataSource.getSourceName(),
    				e);
		}		
	}
	
	/**
	 * Extract field definitions from the analyzer and print them
	 * together with the existing configuration of the domain.
	 * 
	 * @param configService client to talk with the service
	 * @param domainName name of the domain that will be configured,
	 * 		may be <code>null</code>
	 * @param analyzer the analyzer holding the statistics to 
	 * 			make field definitions
	 * @param isReplace if true, overwrite any existing field config
	 * @return list of new field definitions
	 */
	public List<IndexField> createIndexFields(
			AmazonCloudSearch configService, String domainName,
			SdfDocumentAnalyzer analyzer, boolean isReplace) {
		
		log.debug("Creating index fields from analysis");
		
		// create list of IndexField objects 
		ArrayList<IndexField> returnList = new ArrayList<IndexField>();

		// get the existing fields where domainName is provided
		log.info("-----------------------------------------------------------------------------------");
		Map<String, IndexField> existingFieldsConfig = null;
		// With no domain there is nothing to compare against. Every detected field is treated as
		// NEW and nothing is printed as existing.
		if (domainName == null) {
			existingFieldsConfig = new HashMap<String, IndexField>();
		} else {
			// A null result is replaced by an empty map below so the containsKey checks never see
			// null.
			existingFieldsConfig = CSIndexFieldAPIWrapper.getAllIndexFields(configService, domainName);
			// print existing fields
			if (existingFieldsConfig != null) {
			    log.info ("Existing field configuration for the domain - " + domainName + " :");
			    printFields ( existingFieldsConfig );
			}
			else {
				log.info ("No field configuration exists for the domain - " + domainName);
				existingFieldsConfig = new HashMap<String, IndexField>();
			}
		}
		log.info("-----------------------------------------------------------------------------------");
		
		// define what the status of fields are, Update/New/No Change
		Map<String, String> fieldStatusMap = new HashMap<String, String> ();
		
		// Every existing field starts as NO CHANGE. Only a detected field with the same name
		// changes its status to UPDATE.
		Iterator<Map.Entry<String, IndexField>> existingFieldsIter = existingFieldsConfig.entrySet().iterator();
		while (existingFieldsIter.hasNext()) {
			Map.Entry<String, IndexField> e = existingFieldsIter.next();
			fieldStatusMap.put(e.getKey(), FIELD_NO_CHANGE);
		}
		
		// This is the same map object as existingFieldsConfig, not a copy, so the put below also
		// adds to existingFieldsConfig. Decisions are unaffected because each field name comes
		// only once from the analyzer.
		Map<String, IndexField> updatedFieldsConfig = existingFieldsConfig;		
		
		// For each field created from sources, add it to the list and map
		Iterator<Map.Entry<String, FieldStatistics>> statsIterator = 
			analyzer.getFieldsIterator();
		while (statsIterator.hasNext()) {
			Map.Entry<String, FieldStatistics> e = statsIterator.next();
			String fieldName = e.getKey();
			FieldStatistics fieldStats = e.getValue();
			log.debug("Field " + fieldName + ":" + fieldStats);
			// The definition is built even for fields that end up skipped.
			IndexField detectedField = StatsToIndexFieldUtil.
				createIndexField(fieldName, fieldStats);
			// Without replace, an existing field keeps its current definition and is left out of
			// the returned list. With replace, it is redefined and marked UPDATE.
			if (!isReplace && existingFieldsConfig.containsKey(fieldName)) {
				log.debug("Skipping " + fieldName
						+ " because it already exists and overwrite was"
						+ " not specified.");
			} else {
				log.debug("Defining " + fieldName);
				
				// Add to the field status map
				if (existingFieldsConfig.containsKey(fieldName))
					fieldStatusMap.put(fieldName, FIELD_UPDATE);
				else 
					fieldStatusMap.put(fieldName, FIELD_NEW);
				
				returnList.add(detectedField);
				
				// Add to the updateFieldsConfig map
				updatedFieldsConfig.put(fieldName, detectedField);
			}
		}
		
		// print the detected fields and their status
		if (returnList.size() > 0) {
		    // Nothing is printed when no field is new or updated. An all-existing analysis prints
		    // only the existing configuration.
		    log.info("Detected field configurations from all the sources :" );
		    printFields ( returnList );
			
			log.info("-----------------------------------------------------------------------------------");
		    // With no domain name this prints "null" as the domain.
		    log.info ("New proposed field configuration for the domain - " 
		    		+ domainName + " : ");
		    // Every key in the merged map has a status, because existing fields were seeded above
		    // and new ones were added with NEW.
		    printFieldsWithStatus (updatedFieldsConfig, fieldStatusMap);
			
			log.info("-----------------------------------------------------------------------------------");
		}
		
		// Only NEW and UPDATE fields are returned, in the order the analyzer yields them. This
		// list is what run sends to the service.
		return returnList;
	}
	
	private void printFields (List<IndexField> indexFields) {
		for (IndexField f : indexFields) {
			log.info(CSPrintUtils.indexFieldToString(f, null));
		}
	}
	
	private void printFields (Map<String, IndexField> indexFields) {
		Iterator<Map.Entry<String, IndexField>> iter = indexFields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IndexField> e = iter.next();
			log.info(CSPrintUtils.indexFieldToString(e.getValue(), null));
		}
	}
	
	/**
	 * The status map must hold an entry for each key of indexFields, otherwise "[null]" is
	 * printed.
	 */
	private void printFieldsWithStatus (Map<String, IndexField> indexFields, Map<String, String> fieldStatusMap) {
		Iterator<Map.Entry<String, IndexField>> iter = indexFields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IndexField> e = iter.next();
			log.info(
					CSPrintUtils.indexFieldToString(e.getValue(), null)
					+ "  [" + fieldStatusMap.get(e.getKey()) + "]");
		}
	}
	
	/**
	 * Send all fields to the service.
	 * @param configService client to talk with the service
	 * @param s3Client client for interacting with S3
	 * @throws IOException when reading from the file streams
	 */
	private void configureFields(AmazonCloudSearch configService,
			AmazonS3Client s3Client, String domainName,
			List<IndexField> fields) throws IOException {

		log.info("Configuring fields");
		// One service call is made per field. If a call throws, the fields after it are not sent.
		for (IndexField field : fields) {
			log.debug("Sending " + field.getIndexFieldName());
			CSIndexFieldAPIWrapper.defineIndexField
				(configService, domainName, field);
		}
		log.info("Defined " + fields.size() + " field configurations.");
	}

	@Override
	protected CSCommandLineArgsHandler getArgsHandler()
	{
		return new CSConfigureFromSDFArgsHandler();
	}

	@Override
	public void run(CSCommandLineArgsHandler ch,
			CSServiceProvider cs)
		throws CSCredentialsException, IOException, CSCLToolException
	{
		CSConfigureFromSDFArgsHandler ah =
			(CSConfigureFromSDFArgsHandler)ch;
		// These credentials only build the S3 client. The configuration client comes from the
		// service provider.
		PropertiesCredentials creds = new PropertiesCredentials(
			ah.getCredentialsStream());
		AmazonCloudSearch configService = cs.getConfigServiceClient();
		AmazonS3Client s3Client = CSCLToolResourcesFactory.
			getInstance().getS3Client(creds);
			
		log.debug("Endpoint set as " + ah.getEndpoint()) ;
		
		// analyze input samples (phase 1)
		AnalyzeSourcesResult analyzeSourcesRes =
				analyzeSources(configService, s3Client, ah);
		
		// proceed if we have an analyzer
		SdfDocumentAnalyzer analyzer = analyzeSourcesRes.analyzer;
		if (analyzer != null) {
			// analyze index field status (phase 2)
			List<IndexField> newFields =
				createIndexFields(configService, ah.getDomainName(),
					analyzer, ah.isReplace());
			
			// Without a domain name the tool only analyzes and prints the proposed fields. Nothing
			// is sent to the service.
			if (ah.getDomainName() != null) {
				// An empty list can also mean the analyzer found no fields at all, not only that
				// every field already exists.
				if (newFields.size() == 0) {
					log.info("All fields found during analysis already exist in the domain.\n"
							+ "Specify the --replace option to force re-upload of fields found during analysis.");
				} else {
			    	// check with user if he/she wants to proceed
			    	boolean doUpdate = ah.isForceUpdate();
			    	// The force-update option skips the prompt. Otherwise anything but a
			    	// confirming answer leaves the domain unchanged.
			    	if (!doUpdate) {
			    		doUpdate = CSCommonUtils.confirmAction(
			    			"Configure " + ah.getPrintableDomainName()
				    			+ " with analyzed fields y/N: ");
			    	}
	
			    	// update the fields
			    	if (doUpdate) {
			    		configureFields(configService, s3Client,
			    				ah.getDomainName(), newFields);
			    	}
				}

		    	if (ah.isWithUpload()) {
		    		log.warn("The --with-upload feature is disabled");
		    	}
			}
			// This runs after any configuration, so fields from successful sources may already be
			// defined when partial source failure is reported.
			if (!analyzeSourcesRes.allSourcesSucceeded) {
				throw new CSCLToolException("");
			}
		}
		else {
			throw new CSCLToolException(
				"Exiting since unable to process any source files.");
		}
	}
}
