/*
 * Collects import options through setters and turns them into a DefaultPipelineConfig of source,
 * transformer and sink when getPipelineConfig is called. Input locations are sorted by prefix: any
 * local path makes a file-system source, otherwise S3 URIs make an S3 source, and otherwise a
 * DynamoDB table is used. Non-local sources need credentials, so setCredentialsStream must be
 * called first. The sink is built afterwards: with no output location, documents go to the
 * domain's document endpoint, otherwise to a local path or an S3 location. The source type chosen
 * while building the source is read when the domain sink's user agent is formed, so the source
 * must be built before the sink.
 */
package com.a9.cloudsearchv2.generatesdf;

import com.a9.cloudsearch.common.DefaultPipelineConfig;
import com.a9.cloudsearch.cs.CSDomainSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig.SourceReadType;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig.SourceType;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfigImplBase;
import com.a9.cloudsearch.csimport.CSTransformerConfig;
import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.ddb.DynamoDBSourceConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.fs.FSSinkConfig;
import com.a9.cloudsearch.fs.FSSourceConfig;
import com.a9.cloudsearch.s3.S3SinkConfig;
import com.a9.cloudsearch.s3.S3SourceConfig;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.service.util.ApiVersion;
import com.a9.cloudsearch.service.util.S3Helper;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSCLTProperties;
import com.a9.cloudsearch.utils.CSCLTUtils;
import com.a9.cloudsearch.utils.CSImportConstants.CSVTreatment;
import com.a9.cloudsearch.utils.CSImportUtils;
import com.a9.cloudsearchv2.utils.CSEndpointUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class PipelineConfigBuilder {
    
    private static final String S3_SCHEME = "s3://";
    private static final String DDB_SCHEME = "ddb://";

    private String[] inputLocations = null;
    private boolean excludeMetadata = false;
    private boolean excludeContent = false;
    private String modifiedAfter = null;
    private long batchSize = 5;
    /**
     * Default of 5,000,000; passed with batchSize to each sink constructor.
     */
    private long batchDocs = 5*1000*1000;
    private SdfFormat format = SdfFormat.JSON_FORMAT;
    private CSVTreatment csvTreatment = CSVTreatment.CSV;
    /**
     * Stays null unless addMultiValuedFields is called; otherwise holds lower-cased field names.
     */
    private Set<String> mvFields = null;
    private String docidPrefix = "";
    private String outputLocation;
    /**
     * The stream is read once into credentialsData, so getCredentialsStream can hand out a fresh
     * stream on every call.
     */
    private InputStream credentialsStream;
    private String credentialsData;
    private String endPoint;
    private static Logger log = Logger.getLogger(PipelineConfigBuilder.class);
    
    /***** CSV Parameters *****/
    private String fieldDelimiter = String.valueOf(',');
    /**
     * Only the first character of the delimiter, comment and encapsulator strings reaches the
     * source config.
     */
    private String commentChar = String.valueOf('#');
    private String csvEncaps = String.valueOf('"');

    /**** DynamoDB Parameters ********/
    private long ddbNumOfRows;
    /**
     * The DynamoDB values are passed unchanged to DynamoDBSourceConfig and stay at zero or null
     * unless their add methods are called.
     */
    private float dynamodbReadPercent;
    private String startHashKey;
    private String startRangeKey;
    
    private SourceReadType sourceReadType = SourceReadType.Serial;

    /**
     * Null until getPipelineConfig picks a source; then it goes into the domain sink's user agent.
     */
    private SourceType sourceType = null;
    /**
     * Defaults to the CLT version from CSCLTProperties and is also part of the user agent.
     */
    private String medium = CSCLTProperties.getInstance().getCltVersion();

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setSourceReadType(SourceReadType readType) {
        this.sourceReadType = readType;
    }

    public void addInputLocations(String[] locations) {
        this.inputLocations = locations;
    }

    public void excludeMetaData(boolean exclude) {
        this.excludeMetadata = exclude;
    }

    public void excludeContent(boolean exclude) {
        this.excludeContent = exclude;
    }

    public void modifiedAfter(String modifiedTime) {
        this.modifiedAfter = modifiedTime;
    }

    public void addBatchSize(long batchSize) {
        this.batchSize = batchSize;
    }
    
    public void addBatchDocs(long docs) {
        this.batchDocs = docs;
    }
    
    /**
     * The text is parsed by SdfFormat.fromString here, so the parsed value is stored rather than
     * the string.
     */
    public void addFormat(String format) {
        this.format = SdfFormat.fromString(format);
    }
    
    public void setCSVFieldDelimiter(String fieldDelimiter)
    	{
    		this.fieldDelimiter = fieldDelimiter;
    	}
    
    public void setCSVCommentChar(String commentChar)
	{
		this.commentChar = commentChar;
	}

	public void setCSVEncaps(String encapsulator)  
    {
    	csvEncaps = encapsulator;
    }
    
	public PipelineConfig getPipelineConfig(CSServicev2Provider cs) throws CSCredentialsException,  CSUnexpectedResultException 
    {
        CSImportDataSourceConfigImplBase source=null;
        List<String> fileInputs = new ArrayList<String>();
        List<String> s3Inputs = new ArrayList<String>();
        String ddbTableName = null;
            
        for (String in : inputLocations) {
            if (in.startsWith(S3_SCHEME)) {
                s3Inputs.add(in);
            } else if (in.startsWith(DDB_SCHEME)) {
            	ddbTableName = in.substring(DDB_SCHEME.length(), in.length());
            } else {
                fileInputs.add(in);
            }
            
        }

        // Local paths take precedence: once any is present, S3 and DynamoDB inputs in the same
        // list are not used.
        if (fileInputs.size() > 0) {
            source = new FSSourceConfig(fileInputs.toArray(new String[fileInputs.size()]));
            this.sourceType = SourceType.FS;
           
        } 
        else 
        {  
        	PropertiesCredentials awsCredentials;
        	try {
                // Built from the buffered credentialsData, so this works even after the original
                // stream was consumed.
                awsCredentials = new PropertiesCredentials(getCredentialsStream());
            } catch (IOException e) {
                throw new CSCredentialsException("Failed to read the credentials", e);
            }
        	
            if (s3Inputs.size() > 0) {
            	AmazonS3 sourceS3Client;

            	try 
            	{
            		// The client comes from the provider; the parsed credentials are set on the
            		// config separately.
            		sourceS3Client = cs.getS3Client();
            		
            	} 
            	catch (IOException e) 
            	{
            		throw new CSCredentialsException("Failed to read thecredentials", e);
            	}
            	
            	S3SourceConfig s3SourceConfig = new S3SourceConfig(sourceS3Client, s3Inputs.toArray(new String[s3Inputs.size()]));
                s3SourceConfig.setCredentials(awsCredentials);
                source = s3SourceConfig;
                this.sourceType = SourceType.S3;
            } else {
            	// A DynamoDB source is built only when there were no local and no S3 inputs.
            	if(ddbTableName != null)
            	{
            		DynamoDBSourceConfig ddbSourceConfig = new DynamoDBSourceConfig(ddbTableName);
            		ddbSourceConfig.setCredentials(awsCredentials);
            		ddbSourceConfig.setTableName(ddbTableName);
            		ddbSourceConfig.setNumOfRowsToRead(ddbNumOfRows);
            		ddbSourceConfig.setStartHashKey(startHashKey);
            		ddbSourceConfig.setStartRangeKey(startRangeKey);
            		ddbSourceConfig.setDynamoDBReadPercent(dynamodbReadPercent);
            		
            		// The table's region is taken from the configuration service endpoint rather
            		// than from a separate option.
            		String ddbRegion = CSEndpointUtils.getRegion(cs.getConfigServiceEndpoint());
            		ddbSourceConfig.setRegion(ddbRegion);
            	
            		source = ddbSourceConfig;
            		this.sourceType = SourceType.DDB;
            	}
            }
        }
        

        // These settings apply to whichever source was chosen above.
        source.setApiVersion(ApiVersion.V2013);
        source.setContentEnabled(!excludeContent);
        // Filtering is on exactly when modifiedAfter was set, and the timestamp text is parsed by
        // CSImportUtils.getTimestamp.
        source.setFilteringEnabled(modifiedAfter != null);
        if (modifiedAfter != null) {
            source.setFilterTimestamp(CSImportUtils.getTimestamp(modifiedAfter));    
        }
        source.setMetadataEnabled(!excludeMetadata);
        source.setCsvTreatment(csvTreatment);
        source.setMultiValuedFields(mvFields);
        source.setDocidPrefix(docidPrefix);

        /**
         * CSV params
         */
        source.setCSVFieldDelimiter(fieldDelimiter.charAt(0));
        // charAt(0) means only the first character counts, so ";;" behaves like ";".
        source.setCSVEncaps(csvEncaps.charAt(0));
        source.setCSVCommentChar(commentChar.charAt(0));
        
        // Called after the source is chosen, because getSinkConfig reads this.sourceType for the
        // user agent.
        CSImportDataSinkConfig sink = getSinkConfig(cs);
        CSTransformerConfig tConfig = new CSTransformerConfig(true);
        
        return new DefaultPipelineConfig(source, tConfig, sink);
    }

    private CSImportDataSinkConfig getSinkConfig(CSServicev2Provider cs) throws CSUnexpectedResultException, CSCredentialsException {
        CSImportDataSinkConfig sinkConfig = null;
        // No output location means documents are posted to the domain instead of written out.
        if (outputLocation == null) {
        	// An endpoint given through setServiceEndPoint wins; a looked-up one is stored in the
        	// field, so later calls reuse it.
        	if(null == endPoint)
        	{
        		endPoint = cs.getDocServiceEndpoint();
        	}
        	
        	if(null == endPoint)
        	{
        		throw new RuntimeException("Check if the domain is active and the document endpoint is available.");
        	}
        	
        	String endpointUrl = "https://" + endPoint + "/2013-01-01/documents/batch";
            String userAgent = CSCLTUtils.formUserAgent(this.medium, sourceType, sourceReadType);
            try {
            	sinkConfig = new CSDomainSinkConfig(endpointUrl, batchSize, batchDocs, format, userAgent, cs.getDataUploader());	
            } catch (IOException e) {
                throw new CSCredentialsException("Failed to read the credentials", e);
            }
            
          
        } else {
            if (!outputLocation.startsWith(S3_SCHEME)) {
                sinkConfig = new FSSinkConfig(outputLocation, batchSize, batchDocs, format, ApiVersion.V2013);
            } else {
                try {
                	AmazonS3 sinkS3Client = cs.getS3Client();
                    sinkConfig = new S3SinkConfig(sinkS3Client, outputLocation, batchSize, batchDocs, format, ApiVersion.V2013);
                } catch (IOException e) {
                    throw new CSCredentialsException("Failed to read the credentials", e);
                }
            }
        }
        
        return sinkConfig;
    }

    /**
     * Switches CSV input to TEXT treatment; no method sets it back to CSV.
     */
    public void addCSVTreatment() {
        csvTreatment = CSVTreatment.TEXT;
    }

    public void addMultiValuedFields(String[] fields) {
        // Passing null gives an empty set, which differs from never calling this method, where the
        // field stays null.
        mvFields = (fields==null ? new HashSet<String>(0) : getLowerCaseFieldNames(fields));
    }

    private Set<String> getLowerCaseFieldNames(String[] fields) {
        // Names that differ only by case collapse into one entry, so {"Title", "title"} becomes
        // {"title"}.
        Set<String> lcFields = new HashSet<String>(fields.length);
        for (String field : fields) {
            lcFields.add(field.toLowerCase());
        }
        return lcFields;
    }

    public void addDocidPrefix(String prefix) {
        docidPrefix  = prefix;
    }
    
    public void addNumberOfRowsToRead(long numOfRows)
    {
    	this.ddbNumOfRows = numOfRows;
    }
    
    public void addDynamoDBReadPercent(float dynamodbReadPercent)
    {
    	this.dynamodbReadPercent = dynamodbReadPercent;
    }
    
    public void addStartHashKey(String startHashKey)
    {
    	this.startHashKey = startHashKey;
    }
    
    public void addStartRangeKey(String startRangeKey)
    {
    	this.startRangeKey = startRangeKey;
    }
    
    public String getModifiedAfter() {
		return modifiedAfter;
	}
    public long getBatchSize() {
		return batchSize;
	}
    public String getCSVFieldDelimiter()
	{
		return fieldDelimiter;
	}
	
	public String getCSVCommentChar()
	{
		return commentChar;
	}
	
	public String getCSVEncaps() 
    {
    	return csvEncaps;
    }
	
	public Set<String> getMultiValuedFields() {
		return mvFields;
	}

	public long getBatchDocs() {
		return batchDocs;
	}
    public void addOutputLocation(String outLocation) {
        this.outputLocation = outLocation;
    }
    
    /**
     * Each call wraps the same stored text in a new stream, encoded with the platform default
     * charset; setCredentialsStream must have been called first.
     */
    public InputStream getCredentialsStream() {
        return new ByteArrayInputStream(credentialsData.getBytes());
    }

    public void setCredentialsStream(InputStream credentials) throws CSCredentialsException {
        this.credentialsStream = credentials;
        try {
            // The whole stream is read here, once, so credential read errors surface at set time
            // rather than when the pipeline is built.
            this.credentialsData = StreamToStringUtil.streamToString(credentialsStream);
        } catch (IOException e) {
            throw new CSCredentialsException("Failed to read the credentials data.");
        }
    }

    /**
     * Accepts a valid S3 URI, an existing directory, or a new name inside an existing directory.
     */
    public boolean isValidOutputLocation() {
        if(S3Helper.isValidS3Uri(outputLocation))
        {
        	return true;
        }
        
        File path = new File(outputLocation);
        // A name must not end with the separator, so "out/new" passes when "out" exists, while
        // "out/new/" passes only if it already is a directory.
        if(path.isDirectory() || ( (path.getParentFile() != null) && (path.getParentFile().isDirectory()) && (!outputLocation.endsWith(File.separator))))
        {
        	return true;
        }
        
        return false;
        
    }
    
    /**
     * When set, getSinkConfig uses this endpoint instead of asking the provider for the document
     * service endpoint.
     */
    public void setServiceEndPoint(String endPoint)
    {
    	this.endPoint = endPoint;
    }
}
