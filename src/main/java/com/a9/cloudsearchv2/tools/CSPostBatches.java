package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.a9.cloudsearch.utils.CSCLTProperties;
import com.a9.cloudsearch.utils.CSCLTUtils;
import com.a9.cloudsearchv2.arghandling.CSPostBatchesArgsHandler;
import com.a9.cloudsearchv2.utils.CSEndpointUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Posts documents to the given CloudSearch doc service.
 */

public final class CSPostBatches extends CSCLTool 
{  
    private static final int MAX_RETRIES = 4;
    private static final int BASE_SLEEP = 10;
    private static final int MAX_SOURCE_FILE_SIZE = 6*1024*1024;
    
    /**
     * Returns the Command Line Interpreter for the CSPostBatches.
     */
    @Override
    protected CSCommandLineArgsHandler getArgsHandler()
    {
        return new CSPostBatchesArgsHandler();

    }

    /**
     * Notes: if any individual data source exceeds the max source file size 
     * constant then it will be skipped over and the tool will continue onto
     * the next data source.
     * 
     * Any exception will cause the tool to attempt to move onto the next
     * data source if it exists.  If they are in the last data source then no
     * other data sources exist and it will rethrow the exception so it will
     * be caught by the main.
     */
    @Override
    public void run(CSCommandLineArgsHandler ch, CSServicev2Provider cs) 
            throws CSCredentialsException, CSUnexpectedResultException, CSHttpResponseParseException, 
                CSCLToolException, Exception
    {
        CSPostBatchesArgsHandler ah = (CSPostBatchesArgsHandler)ch;
        String cltVersion = CSCLTProperties.getInstance().getCltVersion();
        
        BasicAWSCredentials credentials = new BasicAWSCredentials(ah.getAwsAccessKey(), ah.getAwsSecretKey());

        String endpoint = null;
        boolean sizeLimitExceeded = false;
        boolean unrecognizedFormatFound = false;
        boolean unknownExceptionThrown = false;
        
        String configEndpoint = cs.getConfigServiceEndpoint();
        
        if(CSEndpointUtils.isDevEndpoint(configEndpoint))
        {
            CSEndpointUtils.disableSSLCertificateChecking();
        }
        
        endpoint = cs.getDocServiceEndpoint();
        
        if(endpoint == null)
        {
            // tell them the domain name we've used so they know what 
            // we're using for sure if they used proxied resolution
            throw new CSCLToolException("Failed to retrieve the doc service " +
                    "endpoint for " + ah.getPrintableDomainName() + ". " +
                    "Please check the name and try again.");
        }
        
        log.debug("Sending to doc service at " + endpoint);
                
        AmazonS3Client s3Client = cs.getS3Client();
        
        // if there are no data sources then we ask for data from stdin
        if(null == ah.getDataSources())
        {
            log.info("Waiting for input from stdin... ");
            
            // this is necessary to detect the file size
            byte[] bytes = new byte[MAX_SOURCE_FILE_SIZE+1];
            // a single read may return only part of the input
            int bytesRead = 0;
            int n;
            while(bytesRead < bytes.length
                    && (n = System.in.read(bytes, bytesRead, bytes.length - bytesRead)) != -1)
            {
                bytesRead += n;
            }
            
            if(bytesRead > MAX_SOURCE_FILE_SIZE)
            {
                log.error("Input exceeds size limit.");
                sizeLimitExceeded = true;
            }
            else
            {
                InputStream dataStream = new ByteArrayInputStream(bytes, 0, bytesRead);
                CSDataSource ds = new CSDataSource("stdin", dataStream, bytesRead);
                sendSingleSource(endpoint, ds, cltVersion, cs.getDataUploader(), credentials);
            }
        }
        else
        {
            CSDataSourceIterator it = new CSDataSourceIterator(ah.getDataSources(), s3Client);
            
            CSDataSource ds = null;
            while(it.hasNext())
            {
                try
                {
                    ds = it.next();

                    if(ds.getDataSize() > MAX_SOURCE_FILE_SIZE)
                    {
                        log.error("Ignoring: " + ds.getSourceName() + ", exceeds size limit.");
                        sizeLimitExceeded = true;
                        continue;
                    }
                    else
                    {                
                        // when posting multiple sources we always show a status message
                        log.info("Processing: " + ds.getSourceName());
                        
                        // if the format is not set then we've encountered
                        // an unknown format
                        if(ds.getFormat() != SdfConstants.SdfFormat.INVALID_FORMAT)
                        {
                            log.info("Detected source format for " + ds.getSourceName() + 
                                                " as " + ds.getFormat());
                            
                            sendSingleSource(endpoint, ds, cltVersion, cs.getDataUploader(), credentials);
                        }
                        else
                        {
                            log.error("Unrecognized format for " + 
                                       ds.getSourceName() + ", ignoring.");
                            unrecognizedFormatFound = true;
                        }
                    }
                    if(ds.getInputStream() != null)
                        ds.getInputStream().close();
                }
                catch(Exception e)
                {
                    if(ds != null && ds.getInputStream() != null)
                        ds.getInputStream().close();
                    
                    // if this is the last source that we're expecting then
                    // rethrow the exception
                    if(it.hasNext())
                    {
                        if(log.isDebugEnabled())
                        {
                            log.debug("Exception caught: ", e);
                        }
                        else
                        {
                            log.info("Exception caught, continuing");
                        }
                        
                        unknownExceptionThrown = true;
                    }
                    else
                    {
                        throw e;
                    }
                } 
            }
        }

        // if there were any exceptions then we want to throw a general exception
        // to signal to the superclass to exit with a nonzero status code
        // we don't care about the text that is thrown here because the important 
        // message has already been outputted
        if(sizeLimitExceeded || unrecognizedFormatFound || unknownExceptionThrown)
        {
            throw new CSCLToolException("");
        }
    }
    
    public void sendSingleSource(String endpoint, CSDataSource ds, String toolVersion, CSDataUploader dataUploader, AWSCredentials creds) 
                throws CSHttpResponseParseException, InterruptedException, IOException
    {
        if(ds.getInputStream() != null)
        {
            // now send the document...
            log.debug("Doc service endpoint: " + endpoint);
            String endpointUrl = "https://" + endpoint + "/2013-01-01/documents/batch";
            
            String userAgent = CSCLTUtils.formUserAgent(toolVersion, CSImportDataSourceConfig.SourceType.Sdf, CSImportDataSourceConfig.SourceReadType.Serial);
            
            String response = dataUploader.sendWithRetry(endpointUrl, ds.getInputStream(), ds.getFormat().toString(), 
                                       MAX_RETRIES, BASE_SLEEP, userAgent);
            
            log.debug("Response from doc service: " + response);
        }
    }
}
