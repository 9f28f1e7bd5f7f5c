/*
 * Turns the command line for generating SDF documents into a PipelineConfig. addOptions registers
 * the input, docid, treatment, multivalued and output options. parse calls the base parse and then
 * three helpers, and each helper pushes the values that were given into the shared
 * PipelineConfigBuilder field. validate reads those values back from the builder and rejects bad
 * values or combinations with IllegalArgumentException, so parse must run before validate.
 * getPipelineConfig passes a service provider to the same builder to produce the final
 * configuration.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearchv2.generatesdf.PipelineConfigBuilder;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Parse command line arguments to generate SDF files. Every parsed value goes into the builder, and
 * the later checks read it back from there.
 */
public class CSGenerateSdfArgsHandler  extends CSCommandLineArgsHandler {

    private static Logger logger = Logger.getLogger(CSGenerateSdfArgsHandler.class);

    /**
     * This single builder is the only store of parsed values: the parse helpers write to it, and
     * validate and getPipelineConfig read the same instance.
     */
    PipelineConfigBuilder builder = new PipelineConfigBuilder();

    public CSGenerateSdfArgsHandler() {
        super("cs-import-documents");
    }

    @Override
    public void addOptions() {
        super.addOptions(false);
        addInputOptions();
        addDocidOptions();
        addTreatmentOptions();
        addCsvFieldTreatmentOptions();
        addOuputOptions();
    }

    private void addInputOptions() {
        // Local file, dir , wild card or s3 object /key prefix
        OptionBuilder.withDescription("path to the input directory/files/S3 keys, accepts wildcards for files and prefix for S3");
        OptionBuilder.withLongOpt("source");
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source <location>]");

        // Exclude meta data
        OptionBuilder.withDescription("whether metadata should be excluded, included if not specified");
        // With no hasArg call this is a flag, and its presence alone triggers
        // excludeMetaData(true) in parseInputArgs; exclude-content below works the same way.
        OptionBuilder.withLongOpt("exclude-metadata");
        options.addOption(OptionBuilder.create("em"));
        addToUsageString("[--exclude-metadata]");

        // exclude content
        OptionBuilder.withDescription("whether content should be excluded, included if not specified");
        OptionBuilder.withLongOpt("exclude-content");
        options.addOption(OptionBuilder.create("ec"));
        addToUsageString("[--exclude-content]");

        // Modified After time, filter files
        OptionBuilder.withDescription("include only files/objects modifed after a specified time");
        OptionBuilder.withLongOpt("modified-after");
        // hasArgs accepts several values, but parseInputArgs passes only the first one, read
        // through getOptionValue, to the builder.
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("m"));
        addToUsageString("[--modified-after <yyyy-mm-ddTnn:nn>]");

        // add dynamodb num of rows option
        OptionBuilder.withDescription("maximum number of rows to read from the dynamodb table.");
        OptionBuilder.withLongOpt("num-rows");
        // hasArg takes exactly one value, which parseInputArgs parses as a long and rejects unless
        // it is above zero.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("n"));
        addToUsageString("[--num-rows <num of rows>]");

        // add dynamodb rcu percent usage option
        OptionBuilder.withDescription("maximum percentage of configured read capacity units to use while reading from the DynamoDB table.");
        OptionBuilder.withLongOpt("dynamodb-rcu-percent");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("drp"));
        addToUsageString("[--dynamodb-rcu-percent <dynamodb-rcu-percent>]");

        // add dynamodb hash key option
        OptionBuilder.withDescription("hash key associated with the key to begin reading from.");
        OptionBuilder.withLongOpt("start-hash-key");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("shk"));
        addToUsageString("[--start-hash-key <start hash key>]");

        // add dynamodb range key option
        OptionBuilder.withDescription("range key associated with the key to begin reading from.");
        OptionBuilder.withLongOpt("start-range-key");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("srk"));
        addToUsageString("[--start-range-key <start range key>]");
    }

    private void addOuputOptions() {
        // Output location
        OptionBuilder.withDescription("output");
        OptionBuilder.withLongOpt("output");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("o"));
        addToUsageString("[--output <path>]");

        // batch size
        OptionBuilder.withDescription("batch size in MB");
        OptionBuilder.withLongOpt("batch-size");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("bs"));
        addToUsageString("[--batch-size <size>]");

        OptionBuilder.withDescription("number of docs in a batch");
        OptionBuilder.withLongOpt("batch-docs");
        // Declared with hasArgs, but parseOutputArgs reads only the first value and parses it as a
        // long.
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("bd"));
        addToUsageString("[--batch-docs <size>]");

        // format
        OptionBuilder.withDescription("expected format - json or xml, json by default");
        OptionBuilder.withLongOpt("format");
        OptionBuilder.hasArgs();
        // The short name is the same as the long name, so -format and --format refer to the same
        // option.
        options.addOption(OptionBuilder.create("format"));
        addToUsageString("[--format <json>]");


        //Additional options
        OptionBuilder.withDescription("Specifies the character use to identify comments in CSV source files."+
                "If the -char" +
                "option is not specified, the default comment character is a hash character (#)."
        );
        OptionBuilder.withLongOpt("comment-character");
        OptionBuilder.hasArg();
        // The short names here (char, enc and del) match the names used in the description texts.
        // parseOutputArgs unescapes each value before storing it.
        options.addOption(OptionBuilder.create("char"));
        addToUsageString("[--comment-character <comment-character>]");

        OptionBuilder.withDescription("Specifies the character used to encapsulate indiviual values of a multi-valued field"+
                " in CSV source files."+
                "If the -enc option is not specified, the default encapsulator is a double quote (\")."
        );
        OptionBuilder.withLongOpt("encapsulator");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("enc"));
        addToUsageString("[--encapsulator <encapsulator>]");

        OptionBuilder.withDescription("Specifies the character used to delimit fields in CSV source files."+
                "If the -del option is not specified, the default delimiter is a comma (,)."
        );
        OptionBuilder.withLongOpt("delimiter");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("del"));
        addToUsageString("[--delimiter <delimiter>]");
    }


    private void addTreatmentOptions() {
        OptionBuilder.withDescription("A source file, when detected as csv is treated as one search doc per row. To force text processing for csv (to consider document as a single blob), set the --single-doc-per-csv option.");
        OptionBuilder.withLongOpt("single-doc-per-csv");
        // A flag with no argument; validate rejects it when it is combined with --multivalued or
        // with any of the three CSV character options.
        options.addOption(OptionBuilder.create("sdpc"));
        addToUsageString("[--single-doc-per-csv]");

    }

    private void addCsvFieldTreatmentOptions() {
        OptionBuilder.withDescription("Treat the specified fields as multi-valued fields when processing the CSV file. Specify multiple fields as a space-separated list. If no fields are specified, all fields other than docid and version are processed as multi-valued fields. This option is not valid if the -sdpc option is specified and it has no effect on non-CSV files. Optional.");
        OptionBuilder.withLongOpt("multivalued");
        // hasOptionalArgs lets --multivalued appear with no field names at all, or with a list
        // such as --multivalued tags authors.
        OptionBuilder.hasOptionalArgs();
        options.addOption(OptionBuilder.create("mv"));
        addToUsageString("[--multivalued <fields>]");
    }
    private void addDocidOptions() {
        OptionBuilder.withDescription("docid prefix");
        OptionBuilder.withLongOpt("docid-prefix");
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("dp"));
        addToUsageString("[--docid-prefix <prefix>]");
    }

    @Override
    public final void parse(String[] args) throws CSCredentialsException, ParseException {
        // The base parse runs before the helpers, which read parsedCommandLine and fill the
        // builder that validate inspects afterwards.
        super.parse(args);
        parseInputArgs();
        parseDocidArgs();
        parseOutputArgs();
    }

    private void parseDocidArgs() {
        if(haveOption("docid-prefix")) {
            builder.addDocidPrefix(parsedCommandLine.getOptionValue("docid-prefix"));
        }
    }

    private void parseInputArgs() throws CSCredentialsException {
        if (haveOption("source")) {
            builder.addInputLocations(parsedCommandLine.getOptionValues("source"));
            // The credentials stream is fetched only when a source is given. Any
            // CSCredentialsException from getCredentialsStream passes out of parse to its caller.
            builder.setCredentialsStream(getCredentialsStream());
        }

        if (haveOption("exclude-metadata")) {
            builder.excludeMetaData(true);
        }

        if (haveOption("exclude-content")) {
            builder.excludeContent(true);
        }

        if (haveOption("modified-after")) {
            builder.modifiedAfter(parsedCommandLine.getOptionValue("modified-after"));
        }


        if (haveOption("format")) {
            builder.addFormat(parsedCommandLine.getOptionValue("format"));
        }
        if(haveOption("single-doc-per-csv")){
            builder.addCSVTreatment();
        }
        if(haveOption("multivalued")){
            // For a bare --multivalued, getOptionValues returns null, and that null goes to the
            // builder unchanged.
            builder.addMultiValuedFields(parsedCommandLine.getOptionValues("multivalued"));
        }
        if(haveOption("num-rows")){
            String numOfRowsStr = parsedCommandLine.getOptionValue("num-rows");
            // Only a value above zero reaches the builder, so "0" and "-5" are rejected.
            long numOfRows = 0;
            try {
                numOfRows = Long.parseLong(numOfRowsStr);
            } catch (NumberFormatException ne){
                // A non-numeric value such as "ten" is rethrown as IllegalArgumentException, like
                // the other argument errors in this class, instead of surfacing as
                // NumberFormatException.
                throw new IllegalArgumentException("Exception encountered while pasrsing value " + numOfRowsStr + " as long for option " + "num-rows");
            }
            if(numOfRows <= 0) {
                throw new IllegalArgumentException("num-rows option value cannot be non-positive.");
            }
            builder.addNumberOfRowsToRead(numOfRows);
        }
        if(haveOption("dynamodb-rcu-percent")){
            String dynamodbRCUPercentStr = parsedCommandLine.getOptionValue("dynamodb-rcu-percent");
            float dynamodbReadPercent = 0;
            try {
                // Float parsing accepts fractions, so "0.5" reaches the builder, while "0" and
                // "-1" fail the positivity check below.
                dynamodbReadPercent = Float.parseFloat(dynamodbRCUPercentStr);
            } catch (NumberFormatException ne){
                throw new IllegalArgumentException("Exception encountered while pasrsing value " + dynamodbRCUPercentStr + " as float for option " + "dynamodb-rcu-percent");
            }
            if(dynamodbReadPercent <= 0) {
                throw new IllegalArgumentException("dynamodb-rcu-percent option value cannot be non-positive.");
            }
            builder.addDynamoDBReadPercent(dynamodbReadPercent);
        }
        if (haveOption("start-hash-key")) {
            builder.addStartHashKey(parsedCommandLine.getOptionValue("start-hash-key"));
        }

        if (haveOption("start-range-key")) {
            builder.addStartRangeKey(parsedCommandLine.getOptionValue("start-range-key"));
        }
    }

    private void parseOutputArgs() {

        if (haveOption("output")) {
            builder.addOutputLocation(parsedCommandLine.getOptionValue("output"));
        }
        if (haveOption("batch-size")) {
            try {
                // A non-numeric batch size is only logged. The builder keeps the batch size it
                // already holds, and validate later range-checks that stored value because the
                // option was present.
                builder.addBatchSize(Long.parseLong(parsedCommandLine.getOptionValue("batch-size")));
            } catch (NumberFormatException ne) {
                logger.warn("Invalid batch size. Using the default value:5as the batch size");
            }
        }
        if (haveOption("batch-docs")) {
            try {
                // As with batch-size, a value that fails to parse only logs a warning, and
                // validate later checks whatever count the builder holds.
                builder.addBatchDocs(Long.parseLong(parsedCommandLine.getOptionValue("batch-docs")));
            } catch (NumberFormatException ne) {
                logger.warn("Invalid number of SDF batch documents. Using the default value:5000000");
            }
        }

        if(haveOption("delimiter")){
            // unescapeJava turns an escape typed on the command line into the character itself, so
            // --delimiter '\t' becomes a single tab and passes the one-character check in
            // validate.
            builder.setCSVFieldDelimiter(StringEscapeUtils.unescapeJava(parsedCommandLine.getOptionValue("delimiter")));
        }
        if(haveOption("comment-character")){
            builder.setCSVCommentChar(StringEscapeUtils.unescapeJava(parsedCommandLine.getOptionValue("comment-character")));
        }

        if(haveOption("encapsulator")){
            builder.setCSVEncaps(StringEscapeUtils.unescapeJava(parsedCommandLine.getOptionValue("encapsulator")));
        }

    }

    @Override
    public final void validate() {
        super.validate();
        // Every run needs at least one input source, whatever the other options are.
        if (!haveOption("source")) {
            throw new IllegalArgumentException("Expected at least one input source");
        }

        // Either exclusion alone is allowed; giving both is rejected.
        if (haveOption("exclude-content") && haveOption("exclude-metadata")) {
            throw new IllegalArgumentException("Cannot exclude both content and metadata");
        }

        if (haveOption("modified-after")) {
            // This checks the value the builder stored from --modified-after rather than the raw
            // option, so a null from the builder fails here even though the option was present.
            String time = builder.getModifiedAfter();
            if (time == null) {
                throw new IllegalArgumentException("modified-after cannot be null");
            }
        }

        // Exactly one destination is required: giving both --output and --domain-name fails here,
        // and giving neither fails in the else branch below.
        if(haveOption("output") && haveOption("domain-name")) {
            throw new IllegalArgumentException("Please specify one of output or domain-name. Both output location and domain options should not be specified together.");

        }

        if (haveOption("output")) {
            // The check itself is delegated to the builder, which judges the location it stored
            // during parseOutputArgs.
            if ( !builder.isValidOutputLocation()) {
                throw new IllegalArgumentException("Invalid output location.Please specify a directory to receive files.");
            }
        } else if (!haveOption("domain-name")){
            throw new IllegalArgumentException("Please specify a output location or "  + " domain name for storing docs.");

        }

        if (haveOption("batch-docs")) {
            // The count is read back from the builder. For example, --batch-docs 0 parses without
            // error and then fails here.
            long value = builder.getBatchDocs();
            if (value < 1) {
                throw new IllegalArgumentException("Invalid number of docs in batch:" + value + ", should be greater than 0");
            }
        }
        if (haveOption("batch-size")) {
            long value = builder.getBatchSize();
            // Accepted batch sizes run from 1 to 5 inclusive, so --batch-size 6 fails with
            // "Invalid batch size:6, should be between 1 and 5".
            if (value < 1 || value > 5) {
                throw new IllegalArgumentException("Invalid batch size:" + value + ", should be between 1 and " + 5);
            }
        }

        if(haveOption("multivalued")){
            if(haveOption("single-doc-per-csv")){
                throw new IllegalArgumentException("Specify either the multivalued or the single-doc-per-csv option. These options are not valid when used together. (The single-doc-per-csv option treats the CSV file as a single document, while the multivalued option assumes that each row is being parsed as a separate document.)");
            }
            // A docid entry is removed from the collection the builder returns and only a warning
            // is logged, so --multivalued docid tags goes on without failing.
            if(builder.getMultiValuedFields().contains("docid")){
                logger.warn("docid cannot be a multi-valued field. Processing it as single-valued field.");
                builder.getMultiValuedFields().remove("docid");
            }
        }

        if(haveOption("delimiter")){
            String fieldDelim = builder.getCSVFieldDelimiter();
            // The length is measured after unescaping, so "\t" counts as one character, while a
            // two-character value such as ";;" is rejected.
            if(fieldDelim.length() > 1){
                throw new IllegalArgumentException("The field delimiter should be a single character");
            }
        }

        if(haveOption("comment-character")){
            String commentChar = builder.getCSVCommentChar();
            if(commentChar.length() > 1){
                throw new IllegalArgumentException("The comment delimiter character should be a single character");
            }
        }

        if(haveOption("encapsulator")){
            String encapsulator = builder.getCSVEncaps();
            if(encapsulator.length() > 1){
                throw new IllegalArgumentException("The field encapsulator should be a single character");
            }
        }

        if(haveOption("single-doc-per-csv")){
           // The single-document treatment cannot be combined with any of the three CSV character
           // options; each of them given with --single-doc-per-csv fails.
           if(haveOption("delimiter") || haveOption("comment-character") || haveOption("encapsulator")){
               throw new IllegalArgumentException("single-doc-per-csv cannot be combined with other CSV configurable parameters. Specify either the single-doc-per-csv or the configurable parameters for CSV parsing.");
           }
        }
    }

    public PipelineConfig getPipelineConfig(CSServicev2Provider cs) throws CSCredentialsException, CSUnexpectedResultException {
        // The builder is used exactly as parse left it, so this result reflects only the options
        // that parse stored.
        return builder.getPipelineConfig(cs);
    }
}
