/*
 * Stores each finished batch as a numbered file on the local disk. The constructor decides once
 * whether the output location is a directory or a file name, and writeBatch adds the batch number
 * and the format's extension to that base name.
 */
package com.a9.cloudsearch.fs;

import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.service.util.ApiVersion;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Writes each batch to a numbered file: batch-1.json, batch-2.json, ... in an output directory,
 * or name-1.json, ... when the output is a file name inside an existing directory.
 */
public class FSSinkConfig extends CSImportDataSinkConfig {
    private final File directory;
    private final String baseName;
    private final ApiVersion apiVersion;

    public FSSinkConfig(String outputLocation, long batchSizeMB, long batchDocs, SdfFormat format) {
        // Without an explicit version the sink records ApiVersion.V2011, which is used only in the
        // log line.
        this(outputLocation, batchSizeMB, batchDocs, format, ApiVersion.V2011);
    }

    public FSSinkConfig(String outputLocation, long batchSizeMB, long batchDocs, SdfFormat format,
            ApiVersion apiVersion) {
        super(batchSizeMB, batchDocs, format);
        // An existing directory gives batch-N names inside it; any other path is treated as a file
        // name, so /out/docs.json yields /out/docs-1.json, /out/docs-2.json and so on with the
        // format's extension.
        File output = new File(outputLocation).getAbsoluteFile();
        if (output.isDirectory()) {
            directory = output;
            baseName = "batch";
        } else {
            directory = output.getParentFile();
            baseName = FilenameUtils.removeExtension(output.getName());
        }
        this.apiVersion = apiVersion;
    }

    @Override
    protected void writeBatch(int number, byte[] data, int docs) throws IOException {
        File file = new File(directory, baseName + "-" + number + getExtension());
        // writeByteArrayToFile creates missing parent directories and replaces any file of the
        // same name.
        FileUtils.writeByteArrayToFile(file, data);
        log.info("Wrote " + docs + " documents (" + apiVersion + ") to " + file.getPath());
    }
}
