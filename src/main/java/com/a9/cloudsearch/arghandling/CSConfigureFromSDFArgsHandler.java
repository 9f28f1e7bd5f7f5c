/*
 * Adds the options of the command that scans source data for fields: one or more sources, plus the
 * replace, with-upload and force flags. Here the domain is optional. parse trims each source and
 * records the flags; validate then requires at least one source.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles argument parsing, validation and options for the cs-configure-from-sdf command. The
 * domain is optional: without one the tool only prints the proposed fields.
 */
public class CSConfigureFromSDFArgsHandler extends CSCommandLineArgsHandler {
    private String[] sources;
    private boolean isWithUpload = false;
    private boolean isReplace = false;
    private boolean isForceUpdate = false;

    public CSConfigureFromSDFArgsHandler() {
        super("cs-configure-from-sdf");
    }

    @Override
    @SuppressWarnings("static-access")
    public final void addOptions() {
        // false makes the base validate skip the domain check and brackets --domain-name in the
        // usage line.
        super.addOptions(false);

        OptionBuilder.withDescription("The path to a file or an S3 URI that contains the data you want to scan.");
        // hasArgs lets a single --source take several values, as in "--source a.sdf b.sdf".
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("source");
        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source < file or S3 URI>]+");

        OptionBuilder.withDescription("Uploads the configuration information for all discovered fields, replacing "
                + "the configuration of any fields that were previously defined.");
        OptionBuilder.withLongOpt("replace");
        options.addOption(OptionBuilder.create("re"));
        addToUsageString("[--replace]");

        OptionBuilder.withDescription("Uploads the specified source data to your domain after updating the "
                + "configuration.");
        OptionBuilder.withLongOpt("with-upload");
        options.addOption(OptionBuilder.create("wu"));
        addToUsageString("[--with-upload]");

        OptionBuilder.withDescription("Configures fields  from sdfwithout prompting the user for the field changes");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");
    }

    @Override
    public final void parse(String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);

        // Null when --source is absent; sources then stays null, and validate throws.
        String[] given = parsedCommandLine.getOptionValues("source");
        if (given != null) {
            sources = new String[given.length];
            for (int i = 0; i < given.length; ++i) {
                // Trimmed copies are kept, so " data.sdf " is stored as "data.sdf".
                sources[i] = given[i].trim();
            }
        }
        isWithUpload = haveOption("with-upload");
        isReplace = haveOption("replace");
        isForceUpdate = haveOption("force");
    }

    @Override
    public final void validate() {
        super.validate();

        // Only a missing --source fails here; a value that trims to an empty string still passes.
        if (sources == null) {
            throw new IllegalArgumentException("cs-configure-from-sdf requires at least one --source");
        }
    }

    public final String[] getSources() {
        return sources;
    }

    public final boolean isWithUpload() {
        return isWithUpload;
    }

    public final boolean isReplace() {
        return isReplace;
    }

    public final boolean isForceUpdate() {
        return isForceUpdate;
    }
}
