/*
 * Adds the options of the text-options command: three dictionary options that each take a path or
 * S3 URI, and three flags that print the current lists. These sit on top of the shared options,
 * and a domain is required. parse stores the three paths and leaves each one null when its option
 * is absent. The print flags get no fields, so callers read them through haveOption. validate is
 * not overridden, so only the base domain check applies.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * User has specified the "cs-configure-text-options" command: upload stopword, stemming and synonym
 * dictionaries from files or S3 URIs, and print them back.
 */
public class CSConfigureTextOptionsArgsHandler extends CSCommandLineArgsHandler {

    /**
     * Each field holds the option text as given, untrimmed, or null when the option was absent.
     */
    private String stopWordsFile;
    private String stemsFile;
    private String synonymsFile;

    public CSConfigureTextOptionsArgsHandler() { super("cs-configure-text-options"); }

    @Override
    public final void addOptions() {
        // true keeps --domain-name mandatory in the base validate.
        super.addOptions(true);

        OptionBuilder.withDescription("The path or S3 URI for a stopwords dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stopwords");
        options.addOption(OptionBuilder.create("sw"));
        addToUsageString("[--stopwords < file or S3 URI>]");

        OptionBuilder.withDescription("The path or S3 URI for a stemming dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stems");
        options.addOption(OptionBuilder.create("st"));
        addToUsageString("[--stems < file or S3 URI>]");

        OptionBuilder.withDescription("The path or S3 URI for a synonyms dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("synonyms");
        options.addOption(OptionBuilder.create("sy"));
        addToUsageString("[--synonyms < file or S3 URI>]");

        // These flags take no argument and are not copied into fields; callers test them with
        // haveOption, for example haveOption("print-stopwords").
        OptionBuilder.withDescription("Print the list of stop words.");
        OptionBuilder.withLongOpt("print-stopwords");
        options.addOption(OptionBuilder.create("psw"));
        addToUsageString("[--print-stopwords]");

        OptionBuilder.withDescription("Print the list of stemmings.");
        OptionBuilder.withLongOpt("print-stems");
        options.addOption(OptionBuilder.create("psm"));
        addToUsageString("[--print-stems]");

        OptionBuilder.withDescription("Print the list of synonyms.");
        OptionBuilder.withLongOpt("print-synonyms");
        options.addOption(OptionBuilder.create("psn"));
        addToUsageString("[--print-synonyms]");
    }

    @Override
    public final void parse(final String[] args) throws ParseException, CSCredentialsException {
        super.parse(args);
        // Every field is assigned, even when its option is absent, so a second parse on the same
        // handler also clears values left from the first.
        stopWordsFile = parsedCommandLine.getOptionValue("stopwords");
        stemsFile = parsedCommandLine.getOptionValue("stems");
        synonymsFile = parsedCommandLine.getOptionValue("synonyms");
    }

    public final String getStopWordsFile() {
        return stopWordsFile;
    }

    public final String getStemsFile() {
        return stemsFile;
    }

    public final String getSynonymsFile() {
        return synonymsFile;
    }
}
