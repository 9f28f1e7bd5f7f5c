package com.a9.cloudsearch.s3;

import com.a9.cloudsearch.csimport.BadSDFFieldException;
import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfigImplBase;
import com.a9.cloudsearch.csimport.CSProcessSourceException;
import com.a9.cloudsearch.csimport.CSSourceNotFoundException;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.IOException;

/**
 * Reads every object under each s3://bucket[/prefix].
 */
public class S3SourceConfig extends CSImportDataSourceConfigImplBase {
    private final AmazonS3 s3;
    private final String[] uris;

    public S3SourceConfig(AmazonS3 s3, String[] s3Uris) {
        this.s3 = s3;
        this.uris = s3Uris;
    }

    @Override
    public void read(DocumentConsumer consumer) throws IOException, BadSDFFieldException,
            CSImportConnectionException, CSProcessSourceException, CSSourceNotFoundException {
        for (String location : uris) {
            AmazonS3URI uri = new AmazonS3URI(location);
            int found = 0;
            try {
                for (S3ObjectSummary summary : S3Objects.withPrefix(s3, uri.getBucket(), uri.getKey())) {
                    // Keys ending in a slash are folder markers with no content; they are neither
                    // read nor counted.
                    if (summary.getKey().endsWith("/")) {
                        continue;
                    }
                    // Objects are counted before the time filter, so a location whose objects were
                    // all skipped as unchanged is not reported as empty.
                    found++;
                    if (!passesFilter(summary.getLastModified())) {
                        log.debug("Skipped " + summary.getKey() + ", not modified after the given time");
                        continue;
                    }
                    S3Object object = s3.getObject(summary.getBucketName(), summary.getKey());
                    try {
                        readItem(summary.getKey(), object.getObjectMetadata().getContentType(), summary.getSize(),
                                summary.getLastModified(), object.getObjectContent(), consumer);
                    } finally {
                        // Closing the object in finally releases its connection even when readItem
                        // throws.
                        object.close();
                    }
                }
            } catch (AmazonServiceException e) {
                // A 404 from listing or fetching, such as a missing bucket, is reported as a
                // missing source instead of a connection failure.
                if (e.getStatusCode() == 404) {
                    throw new CSSourceNotFoundException("S3 location not found: " + location, e);
                }
                throw new CSImportConnectionException("Failed to read " + location + ": " + e.getMessage(), e);
            } catch (AmazonClientException e) {
                throw new CSImportConnectionException("Failed to read " + location + ": " + e.getMessage(), e);
            }
            if (found == 0) {
                throw new CSSourceNotFoundException("No S3 objects found under " + location);
            }
        }
    }
}
