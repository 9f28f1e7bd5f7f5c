/*
 * Collects one or more --source values for posting batches and checks each one. parse stores every
 * value given for --source, or null when the option is absent. validate accepts a value that
 * S3Helper treats as an S3 URI, and any other value must be an existing local path. getDataSources
 * returns the stored array.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.service.util.S3Helper;

import java.io.File;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Parse command line arguments for posting batches
 */
public class CSPostBatchesArgsHandler extends CSCommandLineArgsHandler {
    private String[] dataSources = null;

    public CSPostBatchesArgsHandler() {
        super("cs-post-batches");
    }

    @Override
    public final void addOptions() {
        super.addOptions();

        OptionBuilder.withDescription("The path to a file or an S3 URI that contains the data you want to scan.");
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("source");
        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source < file or S3 URI>]+");
    }

    @Override
    public final void parse(String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);
        setDataSources(parsedCommandLine.getOptionValues("source"));
    }

    @Override
    public final void validate() {
        super.validate();

        if (haveOption("source")) {
            // The loop reads the array that parse stored, so parse must run before validate. A
            // single missing local path, such as a mistyped a.json, fails the whole check.
            for (String dataSource : dataSources) {
                if (!S3Helper.isValidS3Uri(dataSource)) {
                    File f = new File(dataSource);
                    if (f == null || !f.exists()) {
                        throw new IllegalArgumentException(dataSource + " does not exist or is unreadable");
                    }
                }
            }
        }
    }

    private void setDataSources(String[] dataSourceIn) {
        dataSources = dataSourceIn;
    }

    public final String[] getDataSources() {
        return dataSources;
    }
}
