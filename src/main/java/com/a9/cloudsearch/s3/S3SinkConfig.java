package com.a9.cloudsearch.s3;

import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.service.util.ApiVersion;
import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.ByteArrayInputStream;

/**
 * Puts each batch as an object batch-1.json, batch-2.json, ... under s3://bucket[/key-prefix].
 */
public class S3SinkConfig extends CSImportDataSinkConfig {
    private final AmazonS3 s3;
    private final String bucket;
    private final String keyPrefix;
    private final ApiVersion apiVersion;

    public S3SinkConfig(AmazonS3 s3, String s3Uri, long batchSizeMB, long batchDocs, SdfFormat format) {
        // Without an explicit version the sink records ApiVersion.V2011, which is used only in the
        // log line.
        this(s3, s3Uri, batchSizeMB, batchDocs, format, ApiVersion.V2011);
    }

    public S3SinkConfig(AmazonS3 s3, String s3Uri, long batchSizeMB, long batchDocs, SdfFormat format,
            ApiVersion apiVersion) {
        super(batchSizeMB, batchDocs, format);
        AmazonS3URI uri = new AmazonS3URI(s3Uri);
        // A URI with only a bucket has no key, which becomes an empty prefix so objects land at
        // the bucket root.
        String key = uri.getKey() == null ? "" : uri.getKey();
        this.s3 = s3;
        this.bucket = uri.getBucket();
        this.keyPrefix = key.isEmpty() || key.endsWith("/") ? key : key + "/";
        this.apiVersion = apiVersion;
    }

    @Override
    protected void writeBatch(int number, byte[] data, int docs) throws CSImportConnectionException {
        String key = keyPrefix + "batch-" + number + getExtension();
        ObjectMetadata metadata = new ObjectMetadata();
        // The length is known from the byte array, so it is passed in the metadata with the
        // stream.
        metadata.setContentLength(data.length);
        metadata.setContentType(isXml() ? "application/xml" : "application/json");
        try {
            s3.putObject(bucket, key, new ByteArrayInputStream(data), metadata);
        } catch (AmazonClientException e) {
            // SDK client and service errors are reported as a connection failure that names the
            // target object.
            throw new CSImportConnectionException("Failed to write s3://" + bucket + "/" + key + ": "
                    + e.getMessage(), e);
        }
        // The success line is logged only after putObject has returned.
        log.info("Wrote " + docs + " documents (" + apiVersion + ") to s3://" + bucket + "/" + key);
    }
}
