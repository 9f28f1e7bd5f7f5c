/*
 * Holds the option long names, short aliases, help descriptions and usage fragments for the
 * command-line tools, grouped per option as NAME, NAME_SHORT, NAME_DESC and NAME_USAGE. Usage
 * fragments are built by concatenating "--" with the matching NAME value, so renaming a long name
 * also updates its usage text. Some descriptions embed another option's constant in the same way.
 * In the usage text, square brackets mark an optional option, a trailing * one that may repeat,
 * and a trailing + one needed at least once. Every value except VALID_SERVICE_VALUES_STRING and
 * SERVICE_USAGE is a Java constant expression; those two are computed when the class initializes.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.service.util.ArnHelper;

/**
 * Final class with only static strings. Code reads the options through the class name and never
 * creates an instance.
 */
public final class CSCLArgConstants {

    /**
     * Private so no instance can be created.
     */
    private CSCLArgConstants() {
    }

    
    /**
     * HELP_USAGE carries no brackets, unlike most usage fragments, so help is shown as a form of
     * its own rather than an optional extra.
     */
    public static final String HELP = "help";
    public static final String HELP_SHORT = "h";
    public static final String HELP_DESC  = "Display this help message.";
    public static final String HELP_USAGE = "--" + HELP;

    public static final String VERBOSE       = "verbose";
    /**
     * Two letters because the single letter v is VERSION_SHORT. Verbose has no USAGE constant in
     * this class.
     */
    public static final String VERBOSE_SHORT = "ve";
    public static final String VERBOSE_DESC  = "Print verbose log messages.";
    
    public static final String VERSION       = "version";
    public static final String VERSION_SHORT = "v";
    public static final String VERSION_DESC  = "Print the version number of the command-line tools.";
    /**
     * Evaluates to "[--version]".
     */
    public static final String VERSION_USAGE = "[--" + VERSION + "]";
    
    public static final String DOMAIN_NAME  = "domain-name";
    public static final String DOMAIN_NAME_SHORT = "d";
    public static final String DOMAIN_NAME_DESC = "The name of the domain that you are querying or updating.";
    /**
     * Evaluates to "-d | --domain-name <domain name> ", with a trailing space and no brackets. The
     * "-d" is typed literally rather than taken from DOMAIN_NAME_SHORT, so changing the short
     * alias does not change this text.
     */
    public static final String DOMAIN_USAGE = "-d" + " | --" + DOMAIN_NAME + " <domain name> ";
    
    /**
     * Access key and secret key have no USAGE of their own. Both appear only inside CREDS_USAGE.
     */
    public static final String ACCESS_KEY   = "access-key";
    public static final String ACCESS_KEY_SHORT   = "a";
    public static final String ACCESS_KEY_DESC  = "Your AWS access key.";
       
    public static final String SECRET_KEY   = "secret-key";
    public static final String SECRET_KEY_SHORT   = "k";
    public static final String SECRET_KEY_DESC  = "Your AWS secret key.";

    public static final String AWS_CREDENTIAL_FILE   = "aws-credential-file";
    public static final String AWS_CREDENTIAL_FILE_SHORT = "c";
    public static final String AWS_CREDENTIAL_FILE_DESC  = "The path to the file that contains your AWS credentials.";
    /**
     * Expands to "[--access-key <key>] [--secret-key <key>] [--aws-credential-file < file>]", so
     * all three credential options appear as optional.
     */
    public static final String CREDS_USAGE  = "[--" + ACCESS_KEY + " <key>] [--" + SECRET_KEY + " <key>] [--" + AWS_CREDENTIAL_FILE + " < file>]";  
    /**
     * FIELD_NAME_USAGE has no brackets ("--name <name>"), which matches the "Required." in its
     * description.
     */
    public static final String FIELD_NAME  = "name";
    public static final String FIELD_NAME_SHORT  = "fn";
    public static final String FIELD_NAME_DESC = "The name of the field or rank expression you are configuring or deleting. Required.";
    public static final String FIELD_NAME_USAGE = "--" + FIELD_NAME + " <name>";
    /**
     * Only a long name is defined here. FIELD_TYPE_DESC_INDEXING holds its description and
     * VALID_TYPES_USAGE_STRING_INDEXING its value list.
     */
    public static final String FIELD_TYPE = "type";
    /**
     * Same long name "source" as SOURCE and GENERATE_SDF_INPUT. The trailing * in
     * FIELD_SOURCE_USAGE lets it repeat once for each source field of a compound field.
     */
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_SOURCE_SHORT = "fs";
    public static final String FIELD_SOURCE_DESC = "A source field for a compound field.";
    public static final String FIELD_SOURCE_USAGE = "[--" + FIELD_SOURCE + " <field name>]*";

    //types of fields
    public static final String FIELD_TYPE_TEXT = "text";
    /**
     * These field type values feed VALID_TYPES_USAGE_STRING_INDEXING. The completion value is not
     * part of that list.
     */
    public static final String FIELD_TYPE_LITERAL = "literal";
    public static final String FIELD_TYPE_UINT = "uint";
    public static final String FIELD_TYPE_COMPLETION = "completion";

    //delete field
    public static final String DELETE = "delete";
    /**
     * Same text as CSV_CONFIG_FIELD_DELIM_SHORT.
     */
    public static final String DELETE_SHORT = "del";
    /**
     * Expands to "Deletes the field specified in the --name option.", following any change to
     * FIELD_NAME.
     */
    public static final String DELETE_DESC = "Deletes the field specified in the --" + FIELD_NAME + " option.";
    public static final String DELETE_USAGE = "[--" + DELETE + "]";
    
    public static final String FIELD_OPTION = "option";
    public static final String FIELD_OPTION_SHORT = "fo";
    /**
     * Used only inside FIELD_OPTION_DESC. FIELD_OPTION_USAGE spells the same six values out
     * separately with " | ", so adding an option value means editing both strings.
     */
    public static final String FIELD_OPTION_LIST = "search, nosearch, facet, nofacet, result, noresult";
    public static final String FIELD_OPTION_DESC = "Configures an option for the field specified in the --" + FIELD_NAME + 
    			" option: " + FIELD_OPTION_LIST + ".";

    /**
     * The trailing * allows --option to repeat, e.g. "--option search --option nofacet".
     */
    public static final String FIELD_OPTION_USAGE = "[--" + FIELD_OPTION + " search | nosearch | facet | nofacet | result | noresult]*";
    
    /**
     * Names four types, while VALID_TYPES_USAGE_STRING_INDEXING names only text, literal and uint.
     */
    public static final String FIELD_TYPE_DESC_INDEXING = "The type of the field that you are configuring or deleting: text, literal, uint, completion.";
    
    public static final String DEFAULT_VALUE = "default-value";
    public static final String DEFAULT_VALUE_SHORT = "dval";
    public static final String DEFAULT_VALUE_DESC = "The default value for a uint field.";
    public static final String DEFAULT_VALUE_USAGE = "[--" + DEFAULT_VALUE + " <number>]";
    
    public static final String TEXT_PROCESSOR = "text-processor";
    public static final String TEXT_PROCESSOR_SHORT = "tp";
    public static final String TEXT_PROCESSOR_DESC = "The text processor to be applied to a text field.";
    public static final String TEXT_PROCESSOR_USAGE = "[--" + TEXT_PROCESSOR + " <name>]";
    /**
     * Evaluates to "text | literal | uint".
     */
    public static final String VALID_TYPES_USAGE_STRING_INDEXING = FIELD_TYPE_TEXT + " | "+ FIELD_TYPE_LITERAL + " | " + FIELD_TYPE_UINT;

    //to depict rank expression
    public static final String RANK_EXPRESSION = "expression";
    public static final String RANK_EXPRESSION_SHORT = "ex";
    public static final String RANK_EXPRESSION_DESC = "The calculation to perform when evaluating a rank expression.";
    /**
     * Evaluates to "[--expression <expr>]".
     */
    public static final String RANK_EXPRESSION_USAGE = "[--" + RANK_EXPRESSION + " <expr>]";
    
    public static final String STOP_WORDS = "stopwords";
    public static final String STOP_WORDS_SHORT = "sw";
    /**
     * Stopwords, synonyms and stems each take a local path or an S3 URI, and each has a matching
     * PRINT_* flag further down.
     */
    public static final String STOP_WORDS_DESC = "The path or S3 URI for a stopwords dictionary file.";
    public static final String STOP_WORDS_USAGE = "[--" + STOP_WORDS + " < file or S3 URI>]";
    
    public static final String SYNONYMS = "synonyms";
    public static final String SYNONYMS_SHORT = "sy";
    public static final String SYNONYMS_DESC = "The path or S3 URI for a synonyms dictionary file.";
    public static final String SYNONYMS_USAGE = "[--" + SYNONYMS + " < file or S3 URI>]";
    
    public static final String STEMS = "stems";
    public static final String STEMS_SHORT = "st";
    public static final String STEMS_DESC = "The path or S3 URI for a stemming dictionary file.";
    public static final String STEMS_USAGE = "[--" + STEMS + " < file or S3 URI>]";

    public static final String UPDATE = "update";
    public static final String UPDATE_SHORT  = "u";
    /**
     * Update, allow, deny, policy-file and retrieve configure a domain's access policy document,
     * according to their descriptions.
     */
    public static final String UPDATE_DESC= "Update existing policy document.";
    public static final String UPDATE_USAGE = "[--" + UPDATE + "]";

    
    public static final String ALLOW = "allow";
    public static final String ALLOW_SHORT  = "al";
    public static final String ALLOW_DESC= "Adds \"Allow\" priveleges for a specific IP address or CIDR block";
    /**
     * Evaluates to "[--allow ip/cidr]". DENY_USAGE follows the same pattern.
     */
    public static final String ALLOW_USAGE = "[--" + ALLOW + " ip/cidr]";

    public static final String DENY = "deny";
    public static final String DENY_SHORT  = "de";
    public static final String DENY_DESC= "Removes access priveleges for a specific IP address or CIDR block";
    public static final String DENY_USAGE = "[--" + DENY + " ip/cidr]";

    public static final String POLICY_FILE = "policy-file";
    public static final String POLICY_FILE_SHORT = "pf";
    public static final String POLICY_FILE_DESC = "The path to your JSON policy document.";
    public static final String POLICY_FILE_USAGE = "[--" + POLICY_FILE + " < file>]";

    /**
     * Same long name "retrieve" and short name "r" as RETRIEVE_MULTI_AZ_SETTING.
     */
    public static final String RETRIEVE_POLICY = "retrieve";
    public static final String RETRIEVE_POLICY_SHORT  = "r";
    public static final String RETRIEVE_POLICY_DESC= "Just retrieves the existing policy document from the domain.";
    public static final String RETRIEVE_POLICY_USAGE = "[--" + RETRIEVE_POLICY + "]";

    public static final String SERVICE = "service";
    public static final String SERVICE_SHORT  = "se";
    public static final String SERVICE_DESC= "Specify the service to configure. All adds/deletes are applied.";
    /**
     * Not a constant expression because it calls toString(), so it is built when this class
     * initializes, which also loads ArnHelper.Service. Its shape is "<doc text> | <search text> |
     * all".
     */
    public static final String VALID_SERVICE_VALUES_STRING = ArnHelper.Service.doc.toString() + " | " +
                                                             ArnHelper.Service.search.toString() + " | all";
    /**
     * Wraps the service list as "[--service <list>]" and is built at class initialization, after
     * VALID_SERVICE_VALUES_STRING.
     */
    public static final String SERVICE_USAGE = "[--" + SERVICE + " " + VALID_SERVICE_VALUES_STRING + "]";

    public static final String WAIT = "wait";
    public static final String WAIT_SHORT  = "w";
    public static final String WAIT_DESC= "Wait for domain creation to complete before returning.";
    /**
     * Evaluates to "--wait" without brackets, shown as a bare flag.
     */
    public static final String WAIT_USAGE = "--" + WAIT;
    

    /**
     * Long name "source" and short name "s" are shared with GENERATE_SDF_INPUT. FIELD_SOURCE also
     * uses "source".
     */
    public static final String SOURCE = "source";
    public static final String SOURCE_SHORT  = "s";
    public static final String SOURCE_DESC= "The path to a file or an S3 URI that contains the data you want to scan.";
    /**
     * The trailing + means at least one --source must be given, and more may follow.
     */
    public static final String SOURCE_USAGE = "[--" + SOURCE + " < file or S3 URI>]+";

    public static final String REPLACE = "replace";
    public static final String REPLACE_SHORT  = "re";
    public static final String REPLACE_DESC= "Uploads the configuration information for all discovered fields, replacing " +
    		"the configuration of any fields that were previously defined.";
    public static final String REPLACE_USAGE = "[--" + REPLACE + "]";

    public static final String WITH_UPLOAD = "with-upload";
    public static final String WITH_UPLOAD_SHORT  = "wu";
    public static final String WITH_UPLOAD_DESC = "Uploads the specified source data to your domain after updating the " +
    		"configuration.";
    public static final String WITH_UPLOAD_USAGE = "[--" + WITH_UPLOAD + "]";
    
    /**
     * One flag, "--force", with several descriptions for different commands.
     * FORCE_AVAILABILITY_OPTION at the end is another of these descriptions, though its name has
     * no _DESC suffix.
     */
    public static final String FORCE = "force";
    public static final String FORCE_SHORT = "f";
    public static final String FORCE_DELETE_DOMAIN_DESC = "Deletes the domain without prompting for confirmation.";
    public static final String FORCE_UPDATE_POLICY_DESC = "Updates the domain access policies without prompting for confirmation.";
    public static final String FORCE_CONFIGURE_FROM_SDF = "Configures fields  from sdf" +
    		"without prompting the user for the field changes";
    public static final String FORCE_USAGE = "[--" + FORCE + "]";
    
    public static final String SHOW_ALL = "show-all";
    /**
     * The short alias is three letters, "all".
     */
    public static final String SHOW_ALL_SHORT = "all";
    public static final String SHOW_ALL_DESC = "see all details";
    public static final String SHOW_ALL_USAGE = "[--" + SHOW_ALL + "]";
    
 
    public static final String PRINT_STOP_WORDS = "print-stopwords";
    /**
     * Each print flag has a three-letter short alias starting with "ps": psw, psm and psn.
     */
    public static final String PRINT_STOP_WORDS_SHORT = "psw";
    public static final String PRINT_STOP_WORDS_DESC = "Print the list of stop words.";
    public static final String PRINT_STOP_WORDS_USAGE = "[--" + PRINT_STOP_WORDS + "]";
    
    public static final String PRINT_STEMS = "print-stems";
    public static final String PRINT_STEMS_SHORT = "psm";
    public static final String PRINT_STEMS_DESC = "Print the list of stemmings.";
    public static final String PRINT_STEMS_USAGE = "[--" + PRINT_STEMS + "]";
    
    public static final String PRINT_SYNONYMS = "print-synonyms";
    public static final String PRINT_SYNONYMS_SHORT = "psn";
    public static final String PRINT_SYNONYMS_DESC = "Print the list of synonyms.";
    public static final String PRINT_SYNONYMS_USAGE = "[--" + PRINT_SYNONYMS + "]";
    
	public static final String ENDPOINT = "endpoint";
	public static final String ENDPOINT_SHORT = "e";
	/**
	 * The description gives an example host name. The usage accepts either a DNS name or an IP
	 * address.
	 */
	public static final String ENDPOINT_DESC = "The endpoint for the Amazon Cloud Search Configuration Service, "
			+ "for example cloud9.us-east-1.amazonaws.com.";
	public static final String ENDPOINT_USAGE = "[--" + ENDPOINT
			+ " <fully-qualified dns name or ip address>]";
 
    /**
     * Aliases SOURCE, so the long name is "source". The short "s" is written as a separate literal
     * equal to SOURCE_SHORT, and this usage, "[--source <location>]", has no trailing +.
     */
    public static final String GENERATE_SDF_INPUT = SOURCE;
    public static final String GENERATE_SDF_INPUT_SHORT = "s";
    public static final String GENERATE_SDF_INPUT_DESC = "path to the input directory/files/S3 keys, " +
    		             "accepts wildcards for files and prefix for S3";
    public static final String GENERATE_SDF_INPUT_USAGE = "[--" + GENERATE_SDF_INPUT + " <location>]";

    /**
     * A flag with no value. Metadata is included unless the flag is given.
     */
    public static final String METADATA_EXCLUDE = "exclude-metadata";
    public static final String METADATA_EXCLUDE_SHORT = "em";
    public static final String METADATA_EXCLUDE_DESC = "whether metadata should be excluded, included if not specified";
    public static final String METADATA_EXCLUDE_USAGE = "[--" + METADATA_EXCLUDE + "]";

    /**
     * A flag with no value. Content is included unless the flag is given.
     */
    public static final String CONTENT_EXCLUDE = "exclude-content";
    public static final String CONTENT_EXCLUDE_SHORT = "ec";
    public static final String CONTENT_EXCLUDE_DESC = "whether content should be excluded, included if not specified";
    public static final String CONTENT_EXCLUDE_USAGE = "[--" + CONTENT_EXCLUDE + "]";

    public static final String MODIFIED_AFTER = "modified-after";
    public static final String MODIFIED_AFTER_SHORT = "m";
    public static final String MODIFIED_AFTER_DESC = "include only files/objects modifed after a specified time";
    /**
     * The usage shows the expected time pattern, yyyy-mm-ddTnn:nn.
     */
    public static final String MODIFIED_AFTER_USAGE = "[--" + MODIFIED_AFTER + " <yyyy-mm-ddTnn:nn>]";
    
	public static final String DDB_NUM_OF_ROWS = "num-rows";
	public static final String DDB_NUM_OF_ROWS_SHORT = "n";
	/**
	 * Caps the number of rows read from a DynamoDB table.
	 */
	public static final String DDB_NUM_OF_ROWS_DESC = "maximum number of rows to read from the dynamodb table.";
	public static final String DDB_NUM_OF_ROWS_USAGE = "[--" + DDB_NUM_OF_ROWS
			+ " <num of rows>]";
   
    public static final String DYNAMODB_RCU_PERCENT = "dynamodb-rcu-percent";
    public static final String DYNAMODB_RCU_PERCENT_SHORT = "drp";
    /**
     * Limits the share of the table's configured read capacity units used while reading.
     */
    public static final String DYNAMODB_RCU_PERCENT_DESC = "maximum percentage of configured read capacity units to use " +
    		"while reading from the DynamoDB table.";
    public static final String DYNAMODB_RCU_PERCENT_USAGE = "[--" + DYNAMODB_RCU_PERCENT
			+ " <dynamodb-rcu-percent>]";


    public static final String DDB_START_HASH_KEY = "start-hash-key";
	public static final String DDB_START_HASH_KEY_SHORT = "shk";
	/**
	 * Start hash key and start range key together name the key where DynamoDB reading begins.
	 */
	public static final String DDB_START_HASH_KEY_DESC = "hash key associated with the key to begin reading from.";
	public static final String DDB_START_HASH_KEY_USAGE = "[--" + DDB_START_HASH_KEY + " <start hash key>]";
    
	public static final String DDB_START_RANGE_KEY = "start-range-key";
	public static final String DDB_START_RANGE_KEY_SHORT = "srk";
	public static final String DDB_START_RANGE_KEY_DESC = "range key associated with the key to begin reading from.";
	public static final String DDB_START_RANGE_KEY_USAGE = "[--" + DDB_START_RANGE_KEY + " <start range key>]";
    
    public static final String CSV_TEXT_TREATMENT = "single-doc-per-csv";
	public static final String CSV_TEXT_TREATMENT_SHORT = "sdpc";
	/**
	 * Embeds its own long name, so the text reads "...set the --single-doc-per-csv option."
	 */
	public static final String CSV_TEXT_TREATMENT_DESC = "A source file, when detected as csv is treated as "+ 
			"one search doc per row. To force text processing for csv (to consider document as a single blob), "+
			"set the --"  + CSV_TEXT_TREATMENT + " option.";
	public static final String CSV_TEXT_TREATMENT_USAGE = "[--" + CSV_TEXT_TREATMENT + "]";	

	public static final String CSV_MULTI_VALUED_FIELD  					 = "multivalued";
	public static final String CSV_MULTI_VALUED_FIELD_SHORT				 = "mv";
	/**
	 * Refers to "-sdpc" as literal text that equals CSV_TEXT_TREATMENT_SHORT but is not built from
	 * it.
	 */
	public static final String CSV_MULTI_VALUED_FIELD_DESC 				 = "Treat the specified fields as multi-valued fields when "+ 
			"processing the CSV file. Specify multiple fields as a space-separated list. If no fields are specified, all fields other than "+
			"docid and version are processed as multi-valued fields. This option is "+
			"not valid if the -sdpc option is specified and it has no effect on non-CSV files. Optional.";
	/**
	 * The placeholder takes a space-separated field list, per the description.
	 */
	public static final String CSV_MULTI_VALUED_FIELD_USAGE        		 = "[--" +CSV_MULTI_VALUED_FIELD +" <fields>]"; 					
	
	public static final String CSV_CONFIG_FIELD_DELIM="delimiter";
	/**
	 * Same short text "del" as DELETE_SHORT.
	 */
	public static final String CSV_CONFIG_FIELD_DELIM_SHORT="del";
	public static final String CSV_CONFIG_FIELD_DELIM_DESC="Specifies the character used to delimit fields "+ 
			"in CSV source files.If the -del option is not specified, the default delimiter "+
			"is a comma (,).";
	public static final String CSV_CONFIG_FIELD_DELIM_USAGE = "[--" + CSV_CONFIG_FIELD_DELIM + " <delimiter>]"; 

	public static final String CSV_CONFIG_ENCAPS="encapsulator";
	public static final String CSV_CONFIG_ENCAPS_SHORT="enc";
	public static final String CSV_CONFIG_ENCAPS_DESC="Specifies the character used to encapsulate "+ 
			"indiviual values of a multi-valued field in CSV source files."+
			"If the -enc option is not specified, the default encapsulator "+ 
			"is a double quote (\").";
	/**
	 * Evaluates to "[--encapsulator <encapsulator>]". Per its description, the default is a double
	 * quote.
	 */
	public static final String CSV_CONFIG_ENCAPS_USAGE = "[--" + CSV_CONFIG_ENCAPS + " <encapsulator>]"; 
	
	public static final String CSV_CONFIG_COMMENT_CHARACTER="comment-character";
	/**
	 * The short alias is "char", and the default comment character is #.
	 */
	public static final String CSV_CONFIG_COMMENT_CHARACTER_SHORT="char";
	public static final String CSV_CONFIG_COMMENT_CHARACTER_DESC="Specifies the character use to identify comments "+ 
			"in CSV source files."+
			"If the -char"+
			"option is not specified, the default comment character "+ 
			"is a hash character (#).";
	public static final String CSV_CONFIG_COMMENT_CHARACTER_USAGE = "[--" + CSV_CONFIG_COMMENT_CHARACTER+ " <comment-character>]";
	
	public static final String DOCID_PREFIX = "docid-prefix";
	public static final String DOCID_PREFIX_SHORT = "dp";
	public static final String DOCID_PREFIX_DESC = "docid prefix";
	public static final String DOCID_PREFIX_USAGE = "[--" + DOCID_PREFIX + " <prefix>]";
	
	public static final String RECORD_VERSION = "doc-version";
	public static final String RECORD_VERSION_SHORT = "dv";
	/**
	 * The description gives 1 as the default document version.
	 */
	public static final String RECORD_VERSION_DESC = "version for all the sdf" +
			"documents, 1 by default";
	public static final String RECORD_VERSION_USAGE = "[--" + RECORD_VERSION + " <version>]";
	
	public static final String GENERATE_SDF_OUTPUT = "output";
	public static final String GENERATE_SDF_OUTPUT_SHORT = "o";
	public static final String GENERATE_SDF_OUTPUT_DESC = "path to the output directory, s3://bucket[/key] " +
			"for storing in S3, no need to specify output if you are writing to a domain";
	public static final String GENERATE_SDF_OUTPUT_USAGE = "[--" + GENERATE_SDF_OUTPUT + " <path>]";
	
	public static final String SDF_BATCH_SIZE = "batch-size";
	public static final String SDF_BATCH_SIZE_SHORT = "bs";
	/**
	 * Measured in MB, while SDF_BATCH_DOCS counts documents.
	 */
	public static final String SDF_BATCH_SIZE_DESC = "batch size in MB";
	public static final String SDF_BATCH_SIZE_USAGE = "[--" + SDF_BATCH_SIZE + " <size>]";
	
	public static final String SDF_BATCH_DOCS = "batch-docs";
	public static final String SDF_BATCH_DOCS_SHORT = "bd";
	public static final String SDF_BATCH_DOCS_DESC = "number of docs in a batch";
	public static final String SDF_BATCH_DOCS_USAGE = "[--" + SDF_BATCH_DOCS + " <size>]";
	
	public static final String SDF_FORMAT = "sdf-format";
	/**
	 * The short alias "format" is longer than the other short aliases.
	 */
	public static final String SDF_FORMAT_SHORT = "format";
	public static final String SDF_FORMAT_DESC = "expected sdf format - json or xml, json by default";
	/**
	 * The placeholder shows "<json>". The description says xml is also accepted and json is the
	 * default.
	 */
	public static final String SDF_FORMAT_USAGE = "[--" + SDF_FORMAT + " <json>]";
	
	public static final String MULTI_AZ = "multi-az";
	public static final String MULTI_AZ_SHORT  = "ma";
	public static final String MULTI_AZ_DESC= "Enable/Disable Multiple Availability Zone(Multi-AZ)";
	/**
	 * Written without spaces, "off|on", unlike the " | " used in the service list.
	 */
	public static final String VALID_MULTI_AZ_ARGS = "off|on";
	public static final String MULTI_AZ_USAGE = "[--" + MULTI_AZ + " " + VALID_MULTI_AZ_ARGS + "]";
	
	/**
	 * Same long name "retrieve" and short name "r" as RETRIEVE_POLICY. Only the description
	 * differs.
	 */
	public static final String RETRIEVE_MULTI_AZ_SETTING = "retrieve";
	public static final String RETRIEVE_MULTI_AZ_SETTING_SHORT  = "r";
	public static final String RETRIEVE_MULTI_AZ_SETTING_DESC= "Retrieves current multi_az settings from the domain.";
	public static final String RETRIEVE_MULTI_AZ_SETTING_USAGE = "[--" + RETRIEVE_MULTI_AZ_SETTING + "]";
	
	 /**
	  * Description text for --force when it is used with availability options.
	  */
	 public static final String FORCE_AVAILABILITY_OPTION = "Applies the availability options without prompting for confirmation.";
	

}
