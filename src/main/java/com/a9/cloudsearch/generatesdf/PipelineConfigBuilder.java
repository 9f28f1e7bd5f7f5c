/*
 * Gathers command-line options through setters and turns them into a pipeline config made of a
 * source, a transformer and a sink. getPipelineConfig sorts the input URIs by scheme, builds a
 * file-system, S3 or DynamoDB source, and applies the shared options to it. It then calls
 * getSinkConfig, which uploads to a domain, writes to a local path or writes to S3, depending on
 * the output location. addInputLocations must run before getPipelineConfig. Any S3 or DynamoDB
 * source or sink needs setCredentialsStream to have run first. getSinkConfig reads the sourceType
 * that getPipelineConfig sets while it picks the source.
 */
package com.a9.cloudsearch.generatesdf;

import com.a9.cloudsearch.arghandling.CSGenerateSdfArgsHandler;
import com.a9.cloudsearch.common.DefaultPipelineConfig;
import com.a9.cloudsearch.cs.CSDomainSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig;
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
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.service.util.ApiVersion;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.a9.cloudsearch.service.util.S3Helper;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSCLTProperties;
import com.a9.cloudsearch.utils.CSCLTUtils;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSImportConstants;
import com.a9.cloudsearch.utils.CSImportUtils;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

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
    private long batchDocs = 5000000L;
    private SdfConstants.SdfFormat format = SdfConstants.SdfFormat.JSON_FORMAT;
    private CSImportConstants.CSVTreatment csvTreatment = CSImportConstants.CSVTreatment.CSV;
    /**
     * Stays null until addMultiValuedFields runs, and is then passed to the source unchanged.
     */
    private Set<String> mvFields = null;
    private String docidPrefix = "";
    /**
     * Boxed so that it stays null, meaning no custom version, until addVersion parses one.
     */
    private Long version;
    private String outputLocation;
    private InputStream credentialsStream;
    /**
     * Holds the cached text of the credentials stream, so the credentials can be parsed more than
     * once: once for the source and again for an S3 sink.
     */
    private String credentialsData;
    /**
     * Either preset by setServiceEndPoint or looked up by getSinkConfig the first time and kept,
     * so the lookup is skipped on later calls.
     */
    private String endPoint;
    
    private static Logger log = Logger.getLogger(PipelineConfigBuilder.class);

    /**
     * Only the first character of each of these CSV strings reaches the source config.
     */
    private String fieldDelimiter = String.valueOf(',');
    private String commentChar = String.valueOf('#');
    private String csvEncaps = String.valueOf('"');
    private long numOfRowsToRead;
    private float dynamodbReadPercent;
    private String startHashKey;
    private String startRangeKey;
    /**
     * Used only to form the user agent for a domain upload.
     */
    private CSImportDataSourceConfig.SourceReadType sourceReadType = CSImportDataSourceConfig.SourceReadType.Serial;
    /**
     * Null until getPipelineConfig picks a source; getSinkConfig puts it into the user agent.
     */
    private CSImportDataSourceConfig.SourceType sourceType = null;
    /**
     * Defaults to the tool version from the properties and is also part of the user agent.
     */
    private String medium = CSCLTProperties.getInstance().getCltVersion();
    
    public void setMedium(String medium) {
    	this.medium = medium;
    }
    
    public void setSourceReadType(CSImportDataSourceConfig.SourceReadType readType) {
    	sourceReadType = readType;
    }

    /**
     * Adds input data for the SDF file in terms of its URIs.
     */
    public void addInputLocations(String[] locations) {
        inputLocations = locations;
    }

    /**
     * Indicates whether the document metadata will be included in the SDF file.
     */
    public void excludeMetaData(boolean exclude) {
        excludeMetadata = exclude;
    }

    /**
     * Indicates whether the document content will be included in the SDF file.
     */
    public void excludeContent(boolean exclude) {
        excludeContent = exclude;
    }

    /**
     * The time stamp, if set, the input documents are filtered on.
     */
    public void modifiedAfter(String modifiedTime) {
        this.modifiedAfter = modifiedTime;
    }

    /**
     * Splits the SDF files by size.
     */
    public void addBatchSize(long size) {
        batchSize = size;
    }

    /**
     * Splits the SDF files by number of documents
     */
    public void addBatchDocs(long docs) {
        batchDocs = docs;
    }

    /**
     * Adds the expected format to the SDF file.
     */
    public void addFormat(String format) {
        this.format = SdfConstants.SdfFormat.fromString(format);
    }
    
    public void setCSVFieldDelimiter(String fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }
    
    public void setCSVCommentChar(String commentChar) {
        this.commentChar = commentChar;
    }
    
    public void setCSVEncaps(String encapsulator) {
        this.csvEncaps = encapsulator;
    }
    
    public PipelineConfig getPipelineConfig(CSGenerateSdfArgsHandler argHandler) throws CSCredentialsException, CSUnexpectedResultException {
        CSImportDataSourceConfigImplBase sourceConfig = null;
        List<String> fileInputs = new ArrayList<String>();
        List<String> s3Inputs = new ArrayList<String>();
        String ddbTableName = null;

        for (String in : inputLocations) {
            if (in.startsWith(S3_SCHEME)) {
                s3Inputs.add(in);
            } else if (in.startsWith(DDB_SCHEME)){
                ddbTableName = in.substring(DDB_SCHEME.length());
            } else {
                fileInputs.add(in);
            }
        }

        // Any plain path makes this a file-system source and all S3 and ddb inputs are ignored.
        // Otherwise S3 inputs take priority over a DynamoDB table.
        if (fileInputs.size() > 0) {
            sourceConfig = new FSSourceConfig(fileInputs.toArray(new String[fileInputs.size()]));
            sourceType = CSImportDataSourceConfig.SourceType.FS;
        } else {
            PropertiesCredentials awsCredentials;
            try {
                // Parses the credentials from a fresh stream over the cached credentials text.
                awsCredentials = new PropertiesCredentials(getCredentialsStream());
            } catch (IOException e) {
                throw new CSCredentialsException("Failed to read the credentials", e);
            }
            if (s3Inputs.size() > 0) {
                AmazonS3 sourceS3Client = new AmazonS3Client(awsCredentials);
                S3SourceConfig s3SourceConfig =
                        new S3SourceConfig(sourceS3Client, s3Inputs.toArray(new String[s3Inputs.size()]));
                s3SourceConfig.setCredentials(awsCredentials);
                sourceConfig = s3SourceConfig;
                sourceType = CSImportDataSourceConfig.SourceType.S3;
            } else if (ddbTableName != null) {
            	DynamoDBSourceConfig ddbSourceConfig = new DynamoDBSourceConfig(ddbTableName);
            	ddbSourceConfig.setCredentials(awsCredentials);
            	ddbSourceConfig.setTableName(ddbTableName);
                ddbSourceConfig.setNumOfRowsToRead(this.numOfRowsToRead);
        		ddbSourceConfig.setStartHashKey(this.startHashKey);
        		ddbSourceConfig.setStartRangeKey(this.startRangeKey);
        		ddbSourceConfig.setDynamoDBReadPercent(this.dynamodbReadPercent);
                // The DynamoDB region comes from the config service endpoint derived from the
                // endpoint the user passed.
                String ddbRegion = CSEndpointUtils.getRegion(CSEndpointUtils.getConfigServiceEndpoint(argHandler.getEndpoint()));
                ddbSourceConfig.setRegion(ddbRegion);
            	sourceConfig = ddbSourceConfig;
            	sourceType = CSImportDataSourceConfig.SourceType.DDB;
            }
        }
        // These settings are the same for every source kind, so they run after the branch on
        // sourceConfig.
        sourceConfig.setApiVersion(ApiVersion.V2011);
        sourceConfig.setContentEnabled(!excludeContent);
        // Filtering is on exactly when a modified-after time was given, and the string is
        // converted to a timestamp only then.
        sourceConfig.setFilteringEnabled(modifiedAfter != null);
        if (modifiedAfter != null) {
            sourceConfig.setFilterTimestamp(CSImportUtils.getTimestamp(modifiedAfter));
        }
        sourceConfig.setMetadataEnabled(!excludeMetadata);
        sourceConfig.setCsvTreatment(csvTreatment);
        sourceConfig.setMultiValuedFields(mvFields);
        sourceConfig.setDocidPrefix(docidPrefix);
        sourceConfig.setVersion(version);
        // charAt(0) throws StringIndexOutOfBoundsException if any of these three strings is empty.
        sourceConfig.setCSVFieldDelimiter(fieldDelimiter.charAt(0));
        sourceConfig.setCSVEncaps(csvEncaps.charAt(0));
        sourceConfig.setCSVCommentChar(commentChar.charAt(0));

        CSImportDataSinkConfig sink = getSinkConfig(argHandler);
        CSTransformerConfig tConfig = new CSTransformerConfig(true);
        return new DefaultPipelineConfig(sourceConfig, tConfig, sink);
    }
    
    private CSImportDataSinkConfig getSinkConfig(CSGenerateSdfArgsHandler argHandler) throws CSUnexpectedResultException, CSCredentialsException {
        CSImportDataSinkConfig sinkConfig = null;
        if (outputLocation == null) {
        	if (null == endPoint) {
        		// Finds the document endpoint from the domain name, the user endpoint and the
        		// credentials, and stores it in endPoint for reuse.
        		endPoint = CSEndpointUtils.getDocServiceEndpoint(argHandler.getDomainName(), argHandler.getEndpoint(), argHandler.getCredentialsStream());
        	}
            // Adds the fixed batch-documents path to the endpoint host, over HTTPS.
            String endpointUrl = "https://" + endPoint + "/2011-02-01/documents/batch";
            // Depends on sourceType being set, so this is correct only when called after
            // getPipelineConfig has chosen a source.
            String userAgent = CSCLTUtils.formUserAgent(this.medium, sourceType, sourceReadType);
            sinkConfig = new CSDomainSinkConfig(endpointUrl, batchSize, batchDocs, format, userAgent, new CSDataUploader());
        } else {
            if (!outputLocation.startsWith(S3_SCHEME)) {
                sinkConfig = new FSSinkConfig(outputLocation, batchSize, batchDocs, format);
            } else {
                try {
                    // The credentials are parsed again from the cached text, independently of any
                    // source client.
                    PropertiesCredentials awsCredentials = new PropertiesCredentials(getCredentialsStream());
                    AmazonS3 sinkS3Client = new AmazonS3Client(awsCredentials);
                    sinkConfig = new S3SinkConfig(sinkS3Client, outputLocation, batchSize, batchDocs, format);
                } catch (IOException e) {
                    throw new CSCredentialsException("Failed to read the credentials", e);
                }
            }
        }
        return sinkConfig;
    }

    /**
     * Indicates if the format of the text data is raw text.
     */
    public void addCSVTreatment() {
        // Switches the treatment from CSV to TEXT. No setter here switches it back.
        this.csvTreatment = CSImportConstants.CSVTreatment.TEXT;
    }

    /**
     * Feeds the multi valued fields config
     */
    public void addMultiValuedFields(String[] mvFields) {
        // A null argument becomes an empty set, so a null mvFields means this method was never
        // called.
        this.mvFields = mvFields==null ? new HashSet<String>(0):getLowerCaseFieldNames(mvFields);
    }

    /**
     * Converts multi valued field names to lower case
     */
    private Set<String> getLowerCaseFieldNames(String[] mvFields) {
        // Names that differ only in case collapse into one entry. For example, {"Genre", "GENRE"}
        // gives {"genre"}.
        Set<String> lcFields = new HashSet<String>(mvFields.length);
        for (String field: mvFields) {
            lcFields.add(field.toLowerCase());
        }

        return lcFields;
    }

    /**
     * Adds a prefix to all the document ids, if set.
     * 
     * @param prefix
     *            to prepend to all the document ids.
     */
    public void addDocidPrefix(String prefix) {
        this.docidPrefix = prefix;
    }

    /**
     * Adds a custom version of all documents.
     */
    public void addVersion(String version) {
        // Long.parseLong throws NumberFormatException on non-numeric input, and the earlier
        // version is then kept.
        this.version = Long.parseLong(version);
    }

    /**
     * This and the three setters after it feed only the DynamoDB source and have no effect for
     * file or S3 inputs.
     */
    public void addNumberOfRowsToRead(long numOfRowsToRead) {
		this.numOfRowsToRead = numOfRowsToRead;
	}

	public void addDynamoDBReadPercent(float dynamodbReadPercent) {
		this.dynamodbReadPercent = dynamodbReadPercent;
	}

	public void addStartHashKey(String startHashKey) {
		this.startHashKey = startHashKey;
	}

	public void addStartRangeKey(String startRangeKey) {
		this.startRangeKey = startRangeKey;
	}

	/*
     * Some handy getter methods.
     */

    public String getModifiedAfter() {
        return modifiedAfter;
    }

    public long getBatchSize() {
        return batchSize;
    }

    public String getCSVFieldDelimiter() {
        return fieldDelimiter;
    }
    
    public String getCSVCommentChar() {
        return commentChar;
    }
    
    public String getCSVEncaps() {
        return csvEncaps;
    }

    /**
     * Returns the stored set itself, so changes made by the caller show up in later pipeline
     * configs.
     */
    public Set<String> getMultiValuedFields() {
        return mvFields;
    }

    public long getBatchDocs() {
        return batchDocs;
    }

    public void addOutputLocation(String outLocation) {
        this.outputLocation = outLocation;
    }
    
    public InputStream getCredentialsStream() {
        // Each call returns a new stream over the cached text, using the platform default charset,
        // so callers can read it independently.
        return new ByteArrayInputStream(this.credentialsData.getBytes());
    }

    public void setCredentialsStream(InputStream credentials) throws CSCredentialsException {
        this.credentialsStream = credentials;
        try {
            // Reads the whole stream into a string once; later credential reads use this text
            // instead of the stream.
            this.credentialsData = StreamToStringUtil.streamToString(this.credentialsStream);
        } catch (IOException e) {
            throw new CSCredentialsException("Failed to read the credentials data.");
        }
    }
    
    public boolean isValidOutputLocation() {
    	// S3 URIs are accepted by form alone, with no check of the bucket.
    	if (S3Helper.isValidS3Uri(outputLocation)) {
    		return true;
    	}
        File path = new File(outputLocation);
        // Accepts an existing directory, or a file name in an existing directory. For example,
        // "out/sdf" passes if "out" is a directory. "out/sdf/" fails unless it is a directory
        // itself, and a bare name like "sdf" has no parent, so it fails unless it is a directory.
        if (path.isDirectory() || (path.getParentFile() != null && path.getParentFile().isDirectory()
        		&& !outputLocation.endsWith(File.separator))) {
        	return true;
        }
        return false;
    }
    
    public void setServiceEndPoint(String endPoint) {
    	// Presetting the endpoint makes getSinkConfig skip the service lookup for the domain's
    	// document endpoint.
    	this.endPoint = endPoint;
    }
}
