/*
 * Concrete sink of the import pipeline. The base class builds JSON or XML batches and calls
 * writeBatch for each finished one. This class posts that batch to the domain's document endpoint
 * through the uploader, with retries. A failure to post becomes a CSImportConnectionException
 * naming the batch number, which ends the import at the first batch that cannot be sent.
 */
package com.a9.cloudsearch.cs;

import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.service.util.CSDataUploader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Posts each batch to a domain's document endpoint
 * (https://&lt;endpoint&gt;/&lt;api-version&gt;/documents/batch).
 */
public class CSDomainSinkConfig extends CSImportDataSinkConfig {
    /**
     * Both values are passed straight to sendWithRetry, and the uploader decides how they turn
     * into attempts and waits.
     */
    private static final int MAX_RETRIES = 4;
    private static final int BASE_SLEEP = 10;

    private final String endpointUrl;
    private final String userAgent;
    private final CSDataUploader uploader;

    public CSDomainSinkConfig(String endpointUrl, long batchSizeMB, long batchDocs, SdfFormat format,
            String userAgent, CSDataUploader uploader) {
        super(batchSizeMB, batchDocs, format);
        this.endpointUrl = endpointUrl;
        this.userAgent = userAgent;
        this.uploader = uploader;
    }

    @Override
    protected void writeBatch(int number, byte[] data, int docs) throws CSImportConnectionException {
        try {
            String response = uploader.sendWithRetry(endpointUrl, new ByteArrayInputStream(data),
                    getFormat().toString(), MAX_RETRIES, BASE_SLEEP, userAgent);
            log.debug("Response from doc service: " + response);
        } catch (IOException e) {
            throw new CSImportConnectionException("Failed to post batch " + number + " to " + endpointUrl + ": "
                    + e.getMessage(), e);
        } catch (CSHttpResponseParseException e) {
            throw new CSImportConnectionException("Failed to post batch " + number + " to " + endpointUrl + ": "
                    + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because catching the InterruptedException cleared it,
            // so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new CSImportConnectionException("Interrupted while posting batch " + number, e);
        }
        // Reached only after a successful post, because each failure path above throws first.
        log.info("Posted " + docs + " documents to " + endpointUrl);
    }
}
