/*
 * Declares and reads the options of the cs-configure-from-batches command: one or more --source
 * paths or S3 URIs, plus the --replace, --with-upload and --force flags. Unlike the field handlers
 * it extends CSCommandLineArgsHandler and calls the base addOptions with false. parse already
 * refuses a command line without --source, and validate repeats that check and also requires a
 * domain-name option. Sources are trimmed in place and exposed as that same array.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Command line argument handler for the "cs-configure-from-batches" command.
 * 
 */
public class CSConfigureFromBatchesArgsHandler
        extends CSCommandLineArgsHandler
{
    /**
     * Null until parse has stored the --source values.
     */
    private String[] sources;
    private boolean isWithUpload = false;
    private boolean isReplace = false;
    private boolean isForceUpdate = false;

    public CSConfigureFromBatchesArgsHandler()
    {
        super("cs-configure-from-batches");
    }

    @Override
    @SuppressWarnings("static-access")
    public final void addOptions()
    {
        super.addOptions(false);

        OptionBuilder.withDescription("The path to a file or an S3 URI that contains the data you want to scan.");
        // hasArgs lets --source take several values, so --source a.json b.json yields two entries
        // from getOptionValues.
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("source");
        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source < file or S3 URI>]+");

        OptionBuilder.withDescription("Uploads the configuration information for all discovered fields, replacing the configuration of any fields that were previously defined.");
        OptionBuilder.withLongOpt("replace");
        options.addOption(OptionBuilder.create("re"));
        addToUsageString("[--replace]");

        OptionBuilder.withDescription("Uploads the specified source data to your domain after updating the configuration.");
        OptionBuilder.withLongOpt("with-upload");
        options.addOption(OptionBuilder.create("wu"));
        addToUsageString("[--with-upload]");

        OptionBuilder.withDescription("Configures fields from sdfwithout prompting the user for the field changes");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");
    }

    @Override
    public final void parse(String[] args)
            throws CSCredentialsException, ParseException
    {
        super.parse(args);

        // Checked here as well as in validate, so getOptionValues is only reached when --source is
        // present.
        if (!haveOption("source"))
        {
            throw new IllegalArgumentException(
                    "You must specify at least one --source");
        }
        setSources(parsedCommandLine.getOptionValues("source"));
        // with-upload and replace take the flag's presence directly; force is only ever set to
        // true here.
        setIsWithUpload(haveOption("with-upload"));
        if (haveOption("force"))
        {
            setIsForceUpdate(true);
        }

        setIsReplace(haveOption("replace"));
    }

    @Override
    public final void validate()
    {
        super.validate();

        // need a valid domain and source
        if (!haveOption("domain-name"))
        {
            throw new IllegalArgumentException(
                    "cs-configure-from-batch requires a domain to be specified using either a domain-name option or a d");
        }
        if (!haveOption("source"))
        {
            throw new IllegalArgumentException(
                    "cs-configure-from-batch requires at least one --source");
        }

    }

    /**
     * Trims each value in place in the array passed in, for example " data.json" becomes
     * "data.json"; that array is kept and modified, not copied.
     */
    private void setSources(String[] sourcesIn)
    {
        sources = sourcesIn;

        for (int i = 0; i < sources.length; ++i)
        {
            sources[i] = sources[i].trim();
        }
    }

    public final String[] getSources()
    {
        return sources;
    }

    private void setIsWithUpload(boolean isWithUploadIn)
    {
        isWithUpload = isWithUploadIn;
    }

    public final boolean isWithUpload()
    {
        return isWithUpload;
    }

    private void setIsReplace(boolean isReplaceIn)
    {
        isReplace = isReplaceIn;
    }

    public final boolean isReplace()
    {
        return isReplace;
    }

    public final boolean isForceUpdate()
    {
        return isForceUpdate;
    }

    /**
     * Public, unlike the other setters, so a caller can also turn forcing on or off after parse.
     */
    public final void setIsForceUpdate(boolean isForcedUpdate)
    {
        this.isForceUpdate = isForcedUpdate;
    }
}
