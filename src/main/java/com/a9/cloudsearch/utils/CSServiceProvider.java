package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;

/**
 * Service provider interfact that enables different implementations to be plugged in
 *
 */


public interface CSServiceProvider {

    /**
     * Get a CloudSearch Configuration Service client
     *
     * @return CloudSearch Configuration service client
     * @throws CSCredentialsException if the user does not have a valid credential
     */
    AmazonCloudSearch getConfigServiceClient() throws CSCredentialsException;

}
