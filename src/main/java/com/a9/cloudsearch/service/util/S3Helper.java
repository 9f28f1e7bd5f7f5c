package com.a9.cloudsearch.service.util;

import com.amazonaws.services.s3.AmazonS3URI;

/**
 * Helpers for s3://bucket/key locations.
 */
public final class S3Helper {
    private S3Helper() {
    }

    /**
     * True for "s3://bucket[/key]" with a non-empty bucket; false for anything else, local paths
     * included.
     */
    public static boolean isValidS3Uri(String uri) {
        if (uri == null || !uri.startsWith("s3://")) {
            return false;
        }
        try {
            String bucket = new AmazonS3URI(uri).getBucket();
            return bucket != null && !bucket.isEmpty();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
