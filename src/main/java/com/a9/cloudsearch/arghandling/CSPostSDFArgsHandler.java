/*
 * Registers a repeatable --source option for cs-post-sdf and stores its values during parse.
 * validate then checks that each source that is not an S3 URI names an existing local path.
 * getDataSources returns the stored array, which is null before parse or when no source was given.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.service.util.S3Helper;

import java.io.File;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles argument parsing, validation and options for cs-post-sdf command
 */
public class CSPostSDFArgsHandler extends CSCommandLineArgsHandler {
    private String[] dataSources = null;

    public CSPostSDFArgsHandler () {
        super("cs-post-sdf");
    }
    @Override
    public final void addOptions() {
        super.addOptions();

        OptionBuilder.withDescription("The path to a file or an S3 URI that contains" +
                " the data you want to scan.");
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("source");
        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source < file or S3 URI>]+");
    }

    @Override
    public final void parse(final String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);
        // getOptionValues returns null when --source is absent, so dataSources can be null after
        // parse.
        setDataSources(parsedCommandLine.getOptionValues("source"));
    }

    @Override
    public final void validate() {
        super.validate();

        // The haveOption guard keeps the loop from running over a null array.
        if (haveOption("source")) {
            for (String dataSource : dataSources) {
                // S3 URIs are accepted as they are, with no check that they exist.
                if (!S3Helper.isValidS3Uri(dataSource)) {
                    File f = new File(dataSource);
                    if (f == null || !f.exists()){
                        throw new IllegalArgumentException(dataSource + " does not exist or is unreadable");
                    }
                }
            }
        }
    }

    private void setDataSources(final String[] dataSourceIn) {
        dataSources = dataSourceIn;
    }

    public final String[] getDataSources() {
        return dataSources;
    }
}
