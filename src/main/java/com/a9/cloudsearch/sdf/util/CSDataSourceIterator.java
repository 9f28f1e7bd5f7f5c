/*
 * Expands source strings lazily into data sources. pending holds unresolved strings in the given
 * order, and hasNext resolves them one at a time into ready until something is queued or nothing
 * is left. next hands out ready entries in order. Listing directories and S3 prefixes and fetching
 * object metadata happen during resolution, while opening a stream waits for the data source's
 * opener. A missing source yields nothing, and a failing S3 call yields a source whose opener
 * rethrows.
 */
package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.service.util.S3Helper;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Turns source strings (local paths or s3://bucket/key URIs) into {@link CSDataSource}s, one at a
 * time. A directory or an S3 prefix (a key that is empty or ends in "/") yields the files or objects
 * in it. A source that does not exist yields nothing; one that exists but cannot be read yields a
 * data source whose stream is null. Nothing is opened before it is used.
 */
public class CSDataSourceIterator implements Iterator<CSDataSource> {
    private static final Logger log = Logger.getLogger(CSDataSourceIterator.class);

    /**
     * Unresolved source strings, consumed first-in first-out.
     */
    private final Deque<String> pending;
    /**
     * Resolved sources waiting to be returned; one directory or prefix can fill it with many.
     */
    private final Deque<CSDataSource> ready = new ArrayDeque<CSDataSource>();
    private final AmazonS3 s3;

    public CSDataSourceIterator(String[] sources, AmazonS3 s3) {
        // A null array gives an empty iterator. A null entry makes this throw
        // NullPointerException, since ArrayDeque holds no nulls.
        this.pending = new ArrayDeque<String>(sources == null ? Collections.<String>emptyList()
                : Arrays.asList(sources));
        this.s3 = s3;
    }

    @Override
    public boolean hasNext() {
        // Loops because a source can resolve to nothing. For ["missing", "a.json"], the first pass
        // queues nothing and the second queues a.json. This is where listing and S3 requests run.
        while (ready.isEmpty() && !pending.isEmpty()) {
            ready.addAll(resolve(pending.poll()));
        }
        return !ready.isEmpty();
    }

    @Override
    public CSDataSource next() {
        // Calls hasNext so resolution also happens when next is called without it.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return ready.poll();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    private List<CSDataSource> resolve(String source) {
        List<CSDataSource> result = new ArrayList<CSDataSource>();
        if (S3Helper.isValidS3Uri(source)) {
            resolveS3(source, result);
            return result;
        }
        final File file = new File(source);
        if (file.isDirectory()) {
            // Takes only plain files directly inside the directory, in path-name order;
            // subdirectories are not entered.
            File[] files = file.listFiles();
            Arrays.sort(files);
            for (final File f : files) {
                if (f.isFile()) {
                    // Records the size now but opens the file only on the first getInputStream.
                    result.add(new CSDataSource(f.getPath(), f.length(), new Callable<InputStream>() {
                        public InputStream call() throws Exception {
                            return new FileInputStream(f);
                        }
                    }));
                }
            }
        } else if (file.exists()) {
            result.add(new CSDataSource(source, file.length(), new Callable<InputStream>() {
                public InputStream call() throws Exception {
                    return new FileInputStream(file);
                }
            }));
        } else {
            log.debug("Source not found: " + source);
        }
        return result;
    }

    private void resolveS3(String source, List<CSDataSource> result) {
        AmazonS3URI uri = new AmazonS3URI(source);
        final String bucket = uri.getBucket();
        // A bucket-only URI has no key, so it is treated as "" and the whole bucket is listed.
        final String key = uri.getKey() == null ? "" : uri.getKey();
        try {
            if (key.isEmpty() || key.endsWith("/")) {
                // Lists every key under the prefix, including those under deeper "/" levels,
                // unlike the local directory case.
                for (S3ObjectSummary o : S3Objects.withPrefix(s3, bucket, key)) {
                    final String k = o.getKey();
                    // Keys ending in "/" are left out, so folder marker objects produce no source.
                    if (!k.endsWith("/")) {
                        result.add(new CSDataSource("s3://" + bucket + "/" + k, o.getSize(),
                                new Callable<InputStream>() {
                                    public InputStream call() {
                                        return s3.getObject(bucket, k).getObjectContent();
                                    }
                                }));
                    }
                }
            } else {
                // Fetches the size and also checks that the key exists; a missing key raises a 404
                // handled below.
                long size = s3.getObjectMetadata(bucket, key).getContentLength();
                result.add(new CSDataSource(source, size, new Callable<InputStream>() {
                    public InputStream call() {
                        return s3.getObject(bucket, key).getObjectContent();
                    }
                }));
            }
        } catch (final AmazonClientException e) {
            // A 404 is treated as a missing source. Any other error adds a size-0 source whose
            // opener rethrows, so its stream ends up null. If listing fails partway, the entries
            // already added are kept alongside the failing one.
            if (e instanceof AmazonServiceException && ((AmazonServiceException) e).getStatusCode() == 404) {
                log.debug("Source not found: " + source);
            } else {
                result.add(new CSDataSource(source, 0, new Callable<InputStream>() {
                    public InputStream call() {
                        throw e;
                    }
                }));
            }
        }
    }
}
