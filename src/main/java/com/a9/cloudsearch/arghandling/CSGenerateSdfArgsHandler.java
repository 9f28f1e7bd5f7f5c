/*
 * Registers the cs-generate-sdf command-line options with Apache Commons CLI, copies the parsed
 * values into one shared PipelineConfigBuilder, and checks how the options combine before a
 * pipeline config is built. Options must be added before parse runs, because parse reads them back
 * through haveOption and parsedCommandLine. validate reads many values from the builder rather
 * than from the command line, so it depends on parse having filled the builder first. Bad num-rows
 * and dynamodb-rcu-percent values fail during parse, while batch limits and single-character CSV
 * settings fail only in validate.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.generatesdf.PipelineConfigBuilder;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Handles argument parsing, validation and options for cs-generate-sdf command
 */
public class CSGenerateSdfArgsHandler extends CSCommandLineArgsHandler {
    private static Logger logger = Logger.getLogger(CSGenerateSdfArgsHandler.class);
    /**
     * Holds every value that parse collects; validate and getPipelineConfig read from it. It is
     * created once per handler and never reset, so calling parse twice adds to the same builder.
     */
    PipelineConfigBuilder builder = new PipelineConfigBuilder();

    public CSGenerateSdfArgsHandler () {
        super("cs-generate-sdf");

    }
    @Override
    public void addOptions() {
        // Passes false to the base registration, unlike CSPostSDFArgsHandler, which calls the
        // no-argument form, and then adds this command's own option groups.
        super.addOptions(false);
        addInputOptions();
        addDocidOptions();
        addTreatmentOptions();
        addCsvFieldTreatmentOptions();
        addOuputOptions();
    }

    private void addInputOptions() {
        // OptionBuilder keeps its settings in static state until create() takes them and resets
        // it, so each option's description, long name and argument calls must stay grouped
        // directly before its own create call.
        OptionBuilder
                .withDescription("path to the input directory/files/S3 keys, accepts wildcards for files and prefix for S3");
        OptionBuilder.withLongOpt("source");
        // hasArgs lets --source take several values, and parseInputArgs reads all of them with
        // getOptionValues.
        OptionBuilder.hasArgs();

        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source <location>]");

        OptionBuilder
                .withDescription("whether metadata should be excluded, included if not specified");
        // No argument is declared, so this is a flag whose presence alone matters; validate
        // rejects it when exclude-content is also given.
        OptionBuilder.withLongOpt("exclude-metadata");

        options.addOption(OptionBuilder.create("em"));
        addToUsageString("[--exclude-metadata]");

        OptionBuilder
                .withDescription("whether content should be excluded, included if not specified");
        OptionBuilder.withLongOpt("exclude-content");

        options.addOption(OptionBuilder.create("ec"));
        addToUsageString("[--exclude-content]");

        OptionBuilder
                .withDescription("include only files/objects modifed after a specified time");
        OptionBuilder.withLongOpt("modified-after");
        // Several values are accepted, but parseInputArgs keeps only the first, through
        // getOptionValue.
        OptionBuilder.hasArgs();

        options.addOption(OptionBuilder.create("m"));
        addToUsageString("[--modified-after"
                + " <yyyy-mm-ddTnn:nn>]");

        OptionBuilder
                .withDescription("maximum number of rows to read from the dynamodb table.");
        OptionBuilder.withLongOpt("num-rows");
        // The single value is parsed as a long in parseInputArgs and must be positive.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("n"));
        addToUsageString("[--num-rows <num of rows>]");

        OptionBuilder
        .withDescription("maximum percentage of configured read capacity units to use while reading from the DynamoDB table.");
        OptionBuilder.withLongOpt("dynamodb-rcu-percent");
        // Parsed as a float in parseInputArgs and must be greater than zero; no upper limit is
        // checked in this class.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("drp"));
        addToUsageString("[--dynamodb-rcu-percent <dynamodb-rcu-percent>]");

        OptionBuilder
        .withDescription("hash key associated with the key to begin reading from.");
        OptionBuilder.withLongOpt("start-hash-key");
        // The start keys are handed to the builder as raw strings without any checking.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("shk"));
        addToUsageString("[--start-hash-key <start hash key>]");

        OptionBuilder
        .withDescription("range key associated with the key to begin reading from.");
        OptionBuilder.withLongOpt("start-range-key");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("srk"));
        addToUsageString("[--start-range-key <start range key>]");
    }

    private void addOuputOptions() {
        OptionBuilder.withDescription("output");
        OptionBuilder.withLongOpt("output");
        // validate requires exactly one of --output or domain-name, and the output value must pass
        // the builder's directory check.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("o"));
        addToUsageString("[--output <path>]");

        OptionBuilder.withDescription("batch size in MB");
        OptionBuilder.withLongOpt("batch-size");
        // A value that is not a number only logs a warning in parseOutputArgs, and validate then
        // checks that the builder's value is between 1 and 5.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("bs"));
        addToUsageString("[--batch-size <size>]");

        OptionBuilder.withDescription("number of docs in a batch");
        OptionBuilder.withLongOpt("batch-docs");
        // Only the first value is used; validate requires the stored count to be at least 1.
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("bd"));
        addToUsageString("[--batch-docs <size>]");

        OptionBuilder.withDescription("expected sdf format - json or xml, json by default");
        OptionBuilder.withLongOpt("sdf-format");
        OptionBuilder.hasArgs();
        // Registered with the output options but read in parseInputArgs, and only its first value
        // is used.
        options.addOption(OptionBuilder.create("format"));
        addToUsageString("[--sdf-format <json>]");

        OptionBuilder.withDescription("Specifies the character use to identify comments in CSV source files." +
                "If the -charoption is not specified, the default comment character is a hash character (#).");
        OptionBuilder.withLongOpt("comment-character");
        OptionBuilder.hasArg();
        // This option, --encapsulator and --delimiter are each rejected in validate when longer
        // than one character, or when combined with --single-doc-per-csv.
        options.addOption(OptionBuilder.create("char"));
        addToUsageString("[--comment-character <comment-character>]");

        OptionBuilder.withDescription("Specifies the character used to encapsulate indiviual values of a multi-valued field in CSV source files." +
                "If the -enc option is not specified, the default encapsulator is a double quote (\").");
        OptionBuilder.withLongOpt("encapsulator");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("enc"));
        addToUsageString("[--encapsulator <encapsulator>]");

        OptionBuilder.withDescription("Specifies the character used to delimit fields in CSV source files." +
                "If the -del option is not specified, the default delimiter is a comma (,).");
        OptionBuilder.withLongOpt("delimiter");
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("del"));
        addToUsageString("[--delimiter <delimiter>]");

    }

    private void addTreatmentOptions() {
        OptionBuilder.withDescription("A source file, when detected as csv is treated as one search doc per row. " +
        "To force text processing for csv (to consider document as a single blob), set the --single-doc-per-csv option.");
        OptionBuilder.withLongOpt("single-doc-per-csv");
        // This is a flag; validate rejects it together with --multivalued or with any of the three
        // CSV character options.
        options.addOption(OptionBuilder.create("sdpc"));
        addToUsageString("[--single-doc-per-csv]");
    }

    private void addCsvFieldTreatmentOptions() {
        OptionBuilder.withDescription("Treat the specified fields as multi-valued fields when processing the CSV file. Specify multiple fields as a space-separated list. " +
        "If no fields are specified, all fields other than docid and version are processed as multi-valued fields. " +
        "This option is not valid if the -sdpc option is specified and it has no effect on non-CSV files. Optional.");
        OptionBuilder.withLongOpt("multivalued");
        // hasOptionalArgs lets --multivalued appear with zero or more field names, and they are
        // read with getOptionValues.
        OptionBuilder.hasOptionalArgs();
        options.addOption(OptionBuilder.create("mv"));
        addToUsageString("[--multivalued <fields>]");
    }

    private void addDocidOptions() {
        OptionBuilder.withDescription("docid prefix");
        OptionBuilder.withLongOpt("docid-prefix");
        // Both docid options accept several values, but parseDocidArgs passes only the first to
        // the builder.
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("dp"));
        addToUsageString("[--docid-prefix <prefix>]");

        OptionBuilder.withDescription("version for all the sdfdocuments, 1 by default");
        OptionBuilder.withLongOpt("doc-version");
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create("dv"));
        addToUsageString("[--doc-version <version>]");
    }
    @Override
    public final void parse(final String[] args) throws CSCredentialsException, ParseException {
        // The base parse runs first, and then the three helpers copy options from
        // parsedCommandLine into the builder.
        super.parse(args);
        parseInputArgs();
        parseDocidArgs();
        parseOutputArgs();
    }

    private void parseDocidArgs() {
        if(haveOption("docid-prefix")) {
            builder.addDocidPrefix(parsedCommandLine.getOptionValue("docid-prefix"));
        }
        if(haveOption("doc-version")) {
            builder.addVersion(parsedCommandLine.getOptionValue("doc-version"));
        }
    }

    private void parseInputArgs() throws CSCredentialsException {
        if(haveOption("source")) {
            // A credentials stream is attached only when a source is given, and
            // getCredentialsStream is why this method declares CSCredentialsException.
            builder.addInputLocations(parsedCommandLine.getOptionValues("source"));
            builder.setCredentialsStream(getCredentialsStream());
        }
        if(haveOption("exclude-metadata")) {
            builder.excludeMetaData(true);
        }
        if(haveOption("exclude-content")) {
            builder.excludeContent(true);
        }
        if(haveOption("modified-after")) {
            builder.modifiedAfter(parsedCommandLine.getOptionValue("modified-after"));
        }
        if(haveOption("sdf-format")) {
            builder.addFormat(parsedCommandLine.getOptionValue("sdf-format"));
        }
        if(haveOption("single-doc-per-csv")) {
            builder.addCSVTreatment();
        }
        if(haveOption("multivalued")) {
            builder.addMultiValuedFields(parsedCommandLine.getOptionValues("multivalued"));
        }
        // num-rows is converted strictly: "abc" is turned into an IllegalArgumentException, "0"
        // fails the positive check, and "100" stores 100 on the builder.
        if (haveOption("num-rows")) {
            String numOfRowsStr = parsedCommandLine.getOptionValue("num-rows");
            long numOfRows = 0;
            try {
                numOfRows = Long.parseLong(numOfRowsStr);
            } catch(NumberFormatException ne){
                throw new IllegalArgumentException("Exception encountered while pasrsing value " + numOfRowsStr + " as long for option " + "num-rows");
            }
            if (numOfRows <= 0) {
                throw new IllegalArgumentException("num-rows option value cannot be non-positive.");
            }
            builder.addNumberOfRowsToRead(numOfRows);
        }
        if (haveOption("dynamodb-rcu-percent")) {
            String dynamodbRCUPercentStr = parsedCommandLine.getOptionValue("dynamodb-rcu-percent");
            float dynamodbReadPercent = 0;
            try {
                dynamodbReadPercent = Float.parseFloat(dynamodbRCUPercentStr);
            } catch(NumberFormatException ne) {
                throw new IllegalArgumentException("Exception encountered while pasrsing value "
                    + dynamodbRCUPercentStr + " as float for option " + "dynamodb-rcu-percent");
            }
            // For example "0.5" passes and is stored, while "0" or "-10" fails here during parse,
            // before validate runs.
            if (dynamodbReadPercent <= 0) {
                throw new IllegalArgumentException("dynamodb-rcu-percent option value cannot be " +
                        "non-positive.");
            }
            builder.addDynamoDBReadPercent(dynamodbReadPercent);
        }
        if(haveOption("start-hash-key")) {
            builder.addStartHashKey(parsedCommandLine.getOptionValue("start-hash-key"));
        }
        if(haveOption("start-range-key")) {
            builder.addStartRangeKey(parsedCommandLine.getOptionValue("start-range-key"));
        }
    }

    private void parseOutputArgs() {
        if(haveOption("output")) {
            builder.addOutputLocation(parsedCommandLine.getOptionValue("output"));
        }
        // A value like "x" does not stop parsing: addBatchSize is skipped, the warning is logged,
        // and the builder keeps whatever batch size it already had.
        if(haveOption("batch-size")) {
            try {
                builder.addBatchSize(Long.parseLong(parsedCommandLine.getOptionValue("batch-size")));
            } catch( NumberFormatException ne ) {
                logger.warn("Invalid batch size. Using the default value:5as the batch size");
            }
        }
        if(haveOption("batch-docs")) {
            try {
                // Like batch-size, a value that is not a number is only logged, and the builder's
                // current count stays in place for validate to check.
                builder.addBatchDocs(Long.parseLong(parsedCommandLine.getOptionValue("batch-docs")));
            } catch( NumberFormatException ne ) {
                logger.warn("Invalid number of SDF batch documents. Using the default value:5000000");
            }
        }
        if(haveOption("delimiter")) {
            builder.setCSVFieldDelimiter(parsedCommandLine.getOptionValue("delimiter"));
        }
        if(haveOption("comment-character")) {
            builder.setCSVCommentChar(parsedCommandLine.getOptionValue("comment-character"));
        }
        if(haveOption("encapsulator")) {
            builder.setCSVEncaps(parsedCommandLine.getOptionValue("encapsulator"));
        }
    }

    @Override
    public final void validate() {
        super.validate();
        // Runs after the base checks; --source is the only input that is required.
        if (!haveOption("source")) {
                throw new IllegalArgumentException("Expected at least one input source");
        }
        if (haveOption("exclude-content") && haveOption("exclude-metadata")) {
            throw new IllegalArgumentException("Cannot exclude both content and metadata");
        }
        if (haveOption("modified-after")) {
            // Checks the value that the builder kept from modifiedAfter in parse, not the raw
            // option text.
            String time = builder.getModifiedAfter();
            if (time == null) {
                throw new IllegalArgumentException("modified-after cannot be null");
            }
        }
        // Cases: both options throw; --output alone must be a valid directory for the builder;
        // domain-name alone is accepted; neither one throws.
        if(haveOption("output") && haveOption("domain-name")) {
            throw new IllegalArgumentException("Please specify one of output or domain-name. Both " +
                    "output location and domain options should not be specified together.");
        }
        else {
            if(haveOption("output")) {
                if (!builder.isValidOutputLocation()) {
                    throw new IllegalArgumentException("Invalid output location."
                            + "Please specify a directory to receive files.");
                }
            }
            else if (!haveOption("domain-name")){
                throw new IllegalArgumentException("Please specify a output location or  domain name for storing docs.");
            }
        }
        if(haveOption("batch-docs")) {
            long value = builder.getBatchDocs();
            if(value < 1) {
                throw new IllegalArgumentException("Invalid number of docs in batch:" + value + ", should be greater than 0");
            }
        }
        if(haveOption("batch-size")) {
            long value = builder.getBatchSize();
            // Range is 1 to 5 inclusive, measured in MB per the option text: 5 passes, 0 or 6
            // throws.
            if (value < 1 || value > 5) {
                throw new IllegalArgumentException("Invalid batch size:" + value +
                        ", should be between 1 and 5");
            }
        }
        if(haveOption("multivalued")) {
            if(haveOption("single-doc-per-csv")){
                throw new IllegalArgumentException("Specify either the multivalued or the single-doc-per-csv option. " +
                        "These options are not valid when used together." +
                        " (The single-doc-per-csv option treats the CSV file as a single document, " +
                        "while the multivalued option assumes that each row is being parsed as a separate document.)");
            }
            // Removes docid in place from the collection the builder returns, so this check also
            // changes the fields later used for the config rather than only rejecting input.
            if(builder.getMultiValuedFields().contains("docid")) {
                logger.warn("docid cannot be a multi-valued field. Processing it as single-valued field.");
                builder.getMultiValuedFields().remove("docid");
            }
        }
        if(haveOption("delimiter")) {
            String fieldDelim = builder.getCSVFieldDelimiter();
            // Only lengths above one are rejected here: "|" passes, while "||" throws.
            if(fieldDelim.length() > 1) {
                throw new IllegalArgumentException("The field delimiter should be a single character");
            }
        }
        if(haveOption("comment-character")) {
            String commentChar = builder.getCSVCommentChar();
            if(commentChar.length() > 1) {
                throw new IllegalArgumentException("The comment delimiter character should be a single character");
            }
        }
        if(haveOption("encapsulator")) {
            String encapsulator = builder.getCSVEncaps();
            if(encapsulator.length() > 1) {
                throw new IllegalArgumentException("The field encapsulator should be a single character");
            }
        }
        if(haveOption("single-doc-per-csv")) {
            // Any CSV parsing setting together with single-doc-per-csv is refused, in the same way
            // as multivalued above.
            if(haveOption("delimiter") || haveOption("comment-character") || haveOption("encapsulator")) {
                throw new IllegalArgumentException("single-doc-per-csv cannot be combined with other CSV configurable " +
                        "parameters. Specify either the single-doc-per-csv or the configurable parameters for CSV parsing.");
            }
        }
    }

    public PipelineConfig getPipelineConfig() throws CSCredentialsException, CSUnexpectedResultException  {
        // Builds from whatever parse stored in the builder, and this handler is passed in as well;
        // nothing here makes sure validate ran first.
        return builder.getPipelineConfig(this);
    }
}
