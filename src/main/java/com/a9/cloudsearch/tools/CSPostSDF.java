/*
 * Uploads SDF batches to a domain's document service endpoint over HTTPS. run resolves the doc
 * service endpoint and then either reads one batch from stdin or walks the configured data sources
 * through CSDataSourceIterator, which is given an S3 client. Each accepted source goes through
 * sendSingleSource, which posts it with retries using CSDataUploader. Oversized sources,
 * unrecognized formats and failures on any source but the last are logged and skipped. Any of
 * these makes run end with a CSCLToolException once every source has been tried.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSPostSDFArgsHandler;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSCLTProperties;
import com.a9.cloudsearch.utils.CSCLTUtils;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends sdf data to the document service 
 *
 */
public final class CSPostSDF extends CSCLTool {
    /**
     * The retry count and base sleep are passed unchanged to sendWithRetry for every post.
     */
    private static final int MAX_RETRIES = 4;
    private static final int BASE_SLEEP = 10;
    /**
     * Sources whose reported data size is larger than this are skipped; for example, 7340032 bytes
     * exceeds 6291456 and is ignored.
     */
    private static final int MAX_SOURCE_FILE_SIZE = 6291456; // 6MB

    private static void sendSingleSource(
    		String endpoint, CSDataSource ds, String toolVersion)
    				throws CSHttpResponseParseException, InterruptedException, IOException {
    	// A source without an input stream is skipped silently, with no error flag set.
    	if (ds.getInputStream() != null) {
    		log.debug("Doc service endpoint: " + endpoint);
    		// The batch URL is built from the endpoint host plus the fixed API path.
    		String endpointUrl = "https://" + endpoint + "/2011-02-01/documents/batch";
    		// The user agent carries the tool version and marks the upload as a serial SDF source.
    		String userAgent = CSCLTUtils.formUserAgent(toolVersion, 
    				CSImportDataSourceConfig.SourceType.Sdf, CSImportDataSourceConfig.SourceReadType.Serial);
			String response = new CSDataUploader().sendWithRetry(
					endpointUrl, ds.getInputStream(), ds.getFormat().toString(), MAX_RETRIES, BASE_SLEEP, userAgent);
			log.debug("Response from doc service: " + response);
    	}
    }

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSPostSDFArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs)
    		throws CSCredentialsException, CSUnexpectedResultException,
            CSHttpResponseParseException, CSCLToolException, Exception {
        CSPostSDFArgsHandler ah = (CSPostSDFArgsHandler) ch;

        // Get the client version
        CSCLTProperties props = CSCLTProperties.getInstance();
        String cltVersion = props.getCltVersion();

        String endpoint = null;
        boolean sizeLimitExceeded = false;
        boolean unrecognizedFormatFound = false;
        boolean unknownExceptionThrown = false;

        String configEndpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
        if (CSEndpointUtils.isDevEndpoint(configEndpoint)) {
            CSEndpointUtils.disableSSLCertificateChecking();
        }
        endpoint = CSEndpointUtils.getDocServiceEndpoint(
        		ah.getDomainName(), ah.getEndpoint(), ah.getCredentialsStream());

        // A missing doc service endpoint stops the run before any input is read.
        if (endpoint == null) {
            throw new CSCLToolException(
                    "Failed to retrieve the doc service endpoint for " + 
                    ah.getPrintableDomainName() + ". Please check the name and try again."
            );
        }
        log.debug("Sending to doc service at " + endpoint);
        // The S3 client is built from the handler's credentials stream and is used only by the
        // data source iterator.
        AmazonS3Client s3Client = new AmazonS3Client(new PropertiesCredentials(ah.getCredentialsStream()));
        // With no data sources, all of stdin is read into one batch and sent directly; the size
        // and format checks below do not apply to this path.
        if (null == ah.getDataSources()) {
        	// no data sources given, so the data is read from stdin.
    		log.info("Waiting for input from stdin... ");
    		String batch = StreamToStringUtil.streamToString(System.in);
    		InputStream dataStream = new ByteArrayInputStream(batch.getBytes());
        	CSDataSource ds = new CSDataSource("stdin", dataStream, batch.length());
        	sendSingleSource(endpoint, ds, cltVersion);
        } else {
        	CSDataSourceIterator it = new CSDataSourceIterator(ah.getDataSources(), s3Client);
        	CSDataSource ds = null;
        	while (it.hasNext()){
        		try {
        			ds = it.next();
        			// Oversized sources are flagged and skipped before any format check or upload.
        			if (ds.getDataSize() > MAX_SOURCE_FILE_SIZE) {
        				log.error("Ignoring: " + ds.getSourceName() + ", exceeds size limit.");
        				sizeLimitExceeded = true;
        				continue;
        			}
        			log.info("Processing: " + ds.getSourceName());
        			// Only sources with a detected format are sent, and the detected format is
        			// passed on to the uploader.
        			if (ds.getFormat() != SdfConstants.SdfFormat.INVALID_FORMAT) {
        				log.info("Detected source format for " + ds.getSourceName() + " as " + ds.getFormat());
        				sendSingleSource(endpoint, ds, cltVersion);
        			} else {
        				log.error("Unrecognized format for " + ds.getSourceName() + ", ignoring.");
        				unrecognizedFormatFound = true;
        			}
        			// The stream is closed after each source, whether it was sent or rejected for
        			// its format.
        			if (ds.getInputStream() != null) {
        				ds.getInputStream().close();
        			}
        		} catch (Exception e) {
        			if (ds != null && ds.getInputStream() != null) {
        				ds.getInputStream().close();
        			}
        			// An exception on a source that has more sources after it is logged, flagged
        			// and skipped. One on the last source is rethrown, so run ends with that
        			// exception rather than the summary one.
        			if (it.hasNext()) {
            			if (log.isDebugEnabled()) {
            				log.debug("Exception caught: ", e);
            			} else {
            				log.info("Exception caught, continuing");
            			}
        				unknownExceptionThrown = true;
            			// continue to the next datasource
        			} else {
        				throw e;
        			}
        		}
        	}
        }
        
        // Any skipped or failed source makes the run fail with an empty-message exception, raised
        // only after the loop has finished.
        if (sizeLimitExceeded || unrecognizedFormatFound || unknownExceptionThrown) {
        	throw new CSCLToolException("");
        }
    }
}
