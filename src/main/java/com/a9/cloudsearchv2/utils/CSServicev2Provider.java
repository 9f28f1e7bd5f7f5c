package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;

/**
 * Supplies the configuration and S3 clients, the service endpoints and the data uploader. Getters
 * that reach the service can fail on credentials, and the S3 client and uploader may also fail
 * with IOException; only getConfigServiceEndpoint declares no checked exception.
 */
public interface CSServicev2Provider {
	/**
	 * Returns an instance of the AmazonCloudSearch client.
	 * 
	 * @return the configuration service client
	 * @throws CSCredentialsException
	 */
	public AmazonCloudSearch getConfigServiceClient() throws CSCredentialsException;

	/**
	 * Returns the AmazonS3Client.
	 * 
	 * @return the s3 client
	 * @throws CSCredentialsException
	 * @throws IOException
	 */
	public AmazonS3Client getS3Client() throws CSCredentialsException, IOException;

	/**
	 * Returns the configuration service endpoint to be used.
	 * 
	 * @return the configuration service endpoint
	 */
	public String getConfigServiceEndpoint();

	/**
	 * Returns the document service endpoint to be used.
	 * 
	 * @return the document service endpoint
	 * @throws CSUnexpectedResultException
	 * @throws CSCredentialsException
	 */
	public String getDocServiceEndpoint() throws CSUnexpectedResultException, CSCredentialsException;

	/**
	 * Returns the CSDataUploader to use.
	 * 
	 * @return the data uploader
	 * @throws CSCredentialsException
	 * @throws IOException
	 */
	public CSDataUploader getDataUploader() throws CSCredentialsException, IOException;
}
