/*
 * Holds the string constants that describe the command-line options of the search tools, grouped
 * by feature: credentials, field and suggester configuration, access policies, data scanning, SDF
 * generation and upload, DynamoDB and CSV reading, and analysis schemes. Most options get a long
 * name, a short name, a help description and a usage fragment. The class has no state and no
 * methods, so callers read the fields directly when they declare options or print help. Nearly
 * every field is a compile-time constant, so its value is copied into each class that reads it,
 * and those classes must be recompiled after an edit. VALID_SERVICE_VALUES_STRING and
 * SERVICE_USAGE are different: they call toString() on AccessPolicyHelper.Service constants, so
 * they are built when this class is initialized.
 */
package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearchv2.service.util.AccessPolicyHelper;

/**
 * Declared final and given a private constructor, so it can be neither subclassed nor
 * instantiated; it acts purely as a namespace for static fields.
 */
final public class CSCLArgConstants {
	
	
	
	/**
	 * Being private, nothing outside this class can create an instance, and there is no instance
	 * state to set up.
	 */
	private CSCLArgConstants() {
	}

        /**
         * A typical option group has four fields: the long name, written after "--" in usage text
         * as HELP_USAGE shows; the short name; the help description; and the usage fragment.
         * Square brackets in a usage fragment show the flag as optional.
         */
        public static final String HELP = "help";
        public static final String HELP_SHORT = "h";
        public static final String HELP_DESC = "Display this help message.";
        public static final String HELP_USAGE = "--help";
        
        public static final String VERBOSE = "verbose";
        public static final String VERBOSE_SHORT = "ve";
        public static final String VERBOSE_DESC = "Print verbose log messages.";
        
        public static final String VERSION = "version";
        public static final String VERSION_SHORT = "v";
        public static final String VERSION_DESC = "Print the version number of the command-line tools.";
        public static final String VERSION_USAGE = "[--version]";
    
        /**
         * DOMAIN_USAGE lists both spellings, "-d | --domain-name". A single dash introduces the
         * short name and two dashes the long one.
         */
        public static final String DOMAIN_NAME = "domain-name";
        public static final String DOMAIN_NAME_SHORT = "d";
	public static final String DOMAIN_NAME_DESC = "The name of the domain that you are querying or updating.";
	public static final String DOMAIN_USAGE = "-d | --domain-name <domain name> ";
	

	
	public static final String ACCESS_KEY = "access-key";
        public static final String ACCESS_KEY_SHORT = "a";
	public static final String ACCESS_KEY_DESC = "Your AWS access key.";

	public static final String SECRET_KEY = "secret-key";
        public static final String SECRET_KEY_SHORT = "k";
	public static final String SECRET_KEY_DESC = "Your AWS secret key.";
	

	
    public static final String AWS_CREDENTIAL_FILE = "aws-credential-file";
    public static final String AWS_CREDENTIAL_FILE_SHORT = "c";
    public static final String AWS_CREDENTIAL_FILE_DESC = "The path to the file that contains your AWS credentials.";
    /**
     * Combines the three credential flags above into one fragment, each in its own brackets, so
     * the usage text shows every credential flag as optional.
     */
    public static final String CREDS_USAGE = "[--access-key <key>] [--secret-key <key>] [--aws-credential-file < file>]";
	
	
	//
	// Constants related to Indexing Options
	//
	
	public static final String FIELD_NAME = "name";
        /**
         * Shares the long name "name" with NAME, whose short name is "n" and whose help describes
         * analysis schemes. The two groups differ only in their short names and help text.
         */
        public static final String FIELD_NAME_SHORT = "fn";
	public static final String FIELD_NAME_DESC = "The name of the field or expression or suggester you are configuring or deleting. Required.";
	public static final String FIELD_NAME_USAGE = "--name <name>";
	
	/**
	 * This is a long name only, with no short form, description or usage of its own. Its accepted
	 * values are the FIELD_TYPE_* constants below, and its help text is FIELD_TYPE_DESC_INDEXING.
	 */
	public static final String FIELD_TYPE = "type";
        
        /**
         * Uses the same long name "source" as SOURCE and GENERATE_SDF_INPUT, but the short name
         * "fs" instead of "s". The "*" after the bracket in its usage means the flag may appear
         * any number of times, including none.
         */
        public static final String FIELD_SOURCE = "source";
        public static final String FIELD_SOURCE_SHORT = "fs";
        public static final String FIELD_SOURCE_DESC = "A source field for a compound field.";
	public static final String FIELD_SOURCE_USAGE = "[--source <field name>]*";
	
	/**
	 * These eleven values are the field types offered. Each is repeated by hand inside
	 * FIELD_TYPE_DESC_INDEXING and inside VALID_TYPES_USAGE_STRING_INDEXING, so adding or removing
	 * a type means editing both concatenations.
	 */
	public static final String FIELD_TYPE_TEXT = "text";
	public static final String FIELD_TYPE_LITERAL = "literal";
	public static final String FIELD_TYPE_INT = "int";
	public static final String FIELD_TYPE_DOUBLE = "double";
	public static final String FIELD_TYPE_DATE = "date";
	public static final String FIELD_TYPE_LATLON = "latlon";
	public static final String FIELD_TYPE_TEXT_ARRAY = "text-array";
	public static final String FIELD_TYPE_LITERAL_ARRAY = "literal-array";
	public static final String FIELD_TYPE_INT_ARRAY = "int-array";
	public static final String FIELD_TYPE_DOUBLE_ARRAY = "double-array";
	public static final String FIELD_TYPE_DATE_ARRAY = "date-array";
	
	
	
	/**
	 * DELETE_SHORT holds the same string, "del", as CSV_CONFIG_FIELD_DELIM_SHORT.
	 */
	public static final String DELETE = "delete";
	public static final String DELETE_SHORT = "del";
	public static final String DELETE_DESC = "Deletes the field specified in the --name option.";
	public static final String DELETE_USAGE = "[--delete]";
	
	/**
	 * Built only from string constants, so the compiler folds it into a single constant. The order
	 * is not the declaration order: after "latlon" come literal-array, int-array, double-array and
	 * date-array, and text-array comes last. The value ends "... | latlon | literal-array |
	 * int-array | double-array | date-array | text-array".
	 */
	public static final String FIELD_TYPE_DESC_INDEXING = "The type of the field that you are configuring or deleting: " +
			FIELD_TYPE_TEXT + " | " + FIELD_TYPE_LITERAL + " | " + FIELD_TYPE_INT + " | " + 
			FIELD_TYPE_DOUBLE + " | " + FIELD_TYPE_DATE + " | "  + FIELD_TYPE_LATLON + " | " + FIELD_TYPE_LITERAL_ARRAY + 
			" | " + FIELD_TYPE_INT_ARRAY + " | " + FIELD_TYPE_DOUBLE_ARRAY + " | " + FIELD_TYPE_DATE_ARRAY + " | " + FIELD_TYPE_TEXT_ARRAY ;
	
	public static final String DEFAULT_VALUE = "default-value";
	public static final String DEFAULT_VALUE_SHORT = "dval";
	public static final String DEFAULT_VALUE_DESC = "The default value for a int field.";
	public static final String DEFAULT_VALUE_USAGE = "[--default-value <number>]";
	
	/**
	 * SOURCE_FIELD and SUGGESTER_SOURCE hold identical long and short names, "source-field" and
	 * "sf"; only their descriptions and usage placeholders differ. Renaming one without the other
	 * makes the field and suggester commands spell the flag differently.
	 */
	public static final String SOURCE_FIELD = "source-field";
	public static final String SOURCE_FIELD_SHORT = "sf";
	public static final String SOURCE_FIELD_DESC = "The source field(s) for a field.";
	public static final String SOURCE_FIELD_USAGE = "[--source-field <source field(s)>]";
	
	public static final String ANALYSIS_SCHEME = "analysis-scheme";
        public static final String ANALYSIS_SCHEME_SHORT = "as";
	public static final String ANALYSIS_SCHEME_DESC = "The analysis scheme for a text field.";
	public static final String ANALYSIS_SCHEME_USAGE = "[--analysis-scheme <scheme name> ]";
	
	/**
	 * Like the other DISABLE_* groups, the usage fragment shows the bare flag with no value
	 * placeholder.
	 */
	public static final String DISABLE_SEARCH = "disable-search";
        public static final String DISABLE_SEARCH_SHORT = "ds";
	public static final String DISABLE_SEARCH_DESC = "Disable the search option for a field.";
	public static final String DISABLE_SEARCH_USAGE = "[--disable-search]";
	
	public static final String DISABLE_FACET = "disable-facet";
        public static final String DISABLE_FACET_SHORT = "df";
	public static final String DISABLE_FACET_DESC = "Disable the facet option for a field.";
	public static final String DISABLE_FACET_USAGE = "[--disable-facet]";
	
	public static final String DISABLE_RETURN = "disable-return";
        public static final String DISABLE_RETURN_SHORT = "dr";
	public static final String DISABLE_RETURN_DESC = "Disable the return option for a field.";
	public static final String DISABLE_RETURN_USAGE = "[--disable-return]";
	
	public static final String DISABLE_HIGHLIGHT = "disable-highlight";
        public static final String DISABLE_HIGHLIGHT_SHORT = "dh";
	public static final String DISABLE_HIGHLIGHT_DESC = "Disable the highlight option for a text field.";
	public static final String DISABLE_HIGHLIGHT_USAGE = "[--disable-highlight]";
		 	
	public static final String DISABLE_DEFAULT_SEARCH = "disable-default-search";
        public static final String DISABLE_DEFAULT_SEARCH_SHORT = "dds";
	public static final String DISABLE_DEFAULT_SEARCH_DESC = "Disable the default-search option for a text field.";
	public static final String DISABLE_DEFAULT_SEARCH_USAGE = "[--disable-default-search]";    
	
	public static final String DISABLE_SORT = "disable-sort";
        public static final String DISABLE_SORT_SHORT = "dsort";
	public static final String DISABLE_SORT_DESC = "Disable the sort option for a field.";
	public static final String DISABLE_SORT_USAGE = "[--disable-sort]";
	
	/**
	 * Holds the same pipe-separated list, in the same order, as the end of
	 * FIELD_TYPE_DESC_INDEXING, but without the leading sentence. Keep the two in step when the
	 * type list changes.
	 */
	public static final String VALID_TYPES_USAGE_STRING_INDEXING = FIELD_TYPE_TEXT + " | " + FIELD_TYPE_LITERAL + " | " + FIELD_TYPE_INT + " | " + 
			FIELD_TYPE_DOUBLE + " | " + FIELD_TYPE_DATE + " | "  + FIELD_TYPE_LATLON + " | " + FIELD_TYPE_LITERAL_ARRAY + 
			" | " + FIELD_TYPE_INT_ARRAY + " | " + FIELD_TYPE_DOUBLE_ARRAY + " | " + FIELD_TYPE_DATE_ARRAY + " | " + FIELD_TYPE_TEXT_ARRAY ;
	
	
	
	
	/**
	 * In this group the long name "expression" and the short name "ex" both apply to expressions
	 * evaluated at search time. This differs from SUGGESTER_SORT_EXPRESSION, which sorts
	 * suggestions.
	 */
	public static final String EXPRESSION = "expression";
        public static final String EXPRESSION_SHORT = "ex";
	public static final String EXPRESSION_DESC = "The expression to be computed when processing a search request.";
	public static final String EXPRESSION_USAGE = "[--expression <expr>]";
	
		
	public static final String SUGGESTER_SOURCE = "source-field";
        public static final String SUGGESTER_SOURCE_SHORT = "sf";
	public static final String SUGGESTER_SOURCE_DESC = "The text field to generate suggestions from when processing a suggest request.";
	public static final String SUGGESTER_SOURCE_USAGE = "[--source-field <name>]";
	
	/**
	 * SUGGESTER_SORT_EXPRESSION_SHORT holds the same string, "se", as SERVICE_SHORT.
	 */
	public static final String SUGGESTER_SORT_EXPRESSION = "sort-expression";
        public static final String SUGGESTER_SORT_EXPRESSION_SHORT = "se";
	public static final String SUGGESTER_SORT_EXPRESSION_DESC = "The expression to be used to sort the suggestions when processing a suggest request.";
	public static final String SUGGESTER_SORT_EXPRESSION_USAGE = "[--sort-expression <expr>]";
	
	/**
	 * The accepted levels none, low and high appear only inside the usage text; no separate
	 * constants hold them.
	 */
	public static final String SUGGESTER_FUZZY_MATCHING = "fuzzy-matching";
        public static final String SUGGESTER_FUZZY_MATCHING_SHORT = "fm";
	public static final String SUGGESTER_FUZZY_MATCHING_DESC = "The level of typo allowed in the query when processing a suggest request.";
	public static final String SUGGESTER_FUZZY_MATCHING_USAGE = "[--fuzzy-matching [none | low | high] ]";
	
	/**
	 * STOP_WORDS, SYNONYMS and STEMS each take a local path or an S3 URI. Their usage fragments
	 * write the placeholder the same way, "< file or S3 URI>".
	 */
	public static final String STOP_WORDS = "stopwords";
        public static final String STOP_WORDS_SHORT = "sw";
	public static final String STOP_WORDS_DESC = "The path or S3 URI for a stopwords dictionary file.";
	public static final String STOP_WORDS_USAGE = "[--stopwords < file or S3 URI>]";

	public static final String SYNONYMS = "synonyms";
        public static final String SYNONYMS_SHORT = "sy";
	public static final String SYNONYMS_DESC = "The path or S3 URI for a synonyms dictionary file.";
	public static final String SYNONYMS_USAGE = "[--synonyms < file or S3 URI>]";


	public static final String STEMS = "stemdict";
	public static final String STEMS_SHORT = "sd";
	public static final String STEMS_DESC = "The path or S3 URI for a stemming dictionary file.";
	public static final String STEMS_USAGE = "[--stemdict < file or S3 URI>]";
	
	
	
	
	//
        // ACCESS POLICY RELATED CONSTANTS
        //
        
        public static final String UPDATE = "update";
        /**
         * This begins the access-policy flags. UPDATE, RETRIEVE_POLICY and the FORCE description
         * for policies all concern the policy document of one domain.
         */
        public static final String UPDATE_SHORT = "u";
        public static final String UPDATE_DESC = "Update existing policy document.";
        public static final String UPDATE_USAGE = "[--update]";
                
        /**
         * ALLOW and DENY each take an IP address or a CIDR block, shown as "ip/cidr" in their
         * usage fragments. By their descriptions, one grants access and the other removes it.
         */
        public static final String ALLOW = "allow";
        public static final String ALLOW_SHORT = "al";
	public static final String ALLOW_DESC = "Adds \"Allow\" priveleges for a specific IP address or CIDR block";
	public static final String ALLOW_USAGE = "[--allow ip/cidr]";
	
        public static final String DENY = "deny";
        public static final String DENY_SHORT = "de";
	public static final String DENY_DESC = "Removes access priveleges for a specific IP address or CIDR block";
	public static final String DENY_USAGE = "[--deny ip/cidr]";
	
        
	/**
	 * POLICY_FILE points to a JSON policy document on the local file system; unlike the dictionary
	 * options, its usage offers no S3 URI.
	 */
	public static final String POLICY_FILE = "policy-file";
        public static final String POLICY_FILE_SHORT = "pf";
	public static final String POLICY_FILE_DESC = "The path to your JSON policy document.";
	public static final String POLICY_FILE_USAGE = "[--policy-file < file>]";

        public static final String RETRIEVE_POLICY = "retrieve";
        public static final String RETRIEVE_POLICY_SHORT = "r";
	public static final String RETRIEVE_POLICY_DESC = "Just retrieves the existing policy document from the domain.";
	public static final String RETRIEVE_POLICY_USAGE = "[--retrieve]";
       
        /**
         * The description says all adds and deletes apply to the chosen service. The values it
         * accepts come from VALID_SERVICE_VALUES_STRING.
         */
        public static final String SERVICE = "service";
        public static final String SERVICE_SHORT = "se";
        public static final String SERVICE_DESC = "Specify the service to configure. All adds/deletes are applied.";
        /**
         * This is not a compile-time constant because it calls toString() on two enum constants.
         * It is evaluated when this class is initialized, which also initializes
         * AccessPolicyHelper.Service. If the enum keeps the default toString(), the value is
         * "document | search | all", and "all" is added here as a third choice.
         */
        public static final String VALID_SERVICE_VALUES_STRING = AccessPolicyHelper.Service.document.toString() + " | " + AccessPolicyHelper.Service.search.toString() + " | all";
		
        /**
         * Must stay below VALID_SERVICE_VALUES_STRING, because a static initializer that refers by
         * simple name to a field declared later does not compile. Since it depends on a value that
         * is not a constant, other classes read it at run time rather than copying it in.
         */
        public static final String SERVICE_USAGE = "[--service " + VALID_SERVICE_VALUES_STRING + "]";
				
	
	
	//
	// Common Constants
	//
	
	public static final String WAIT = "wait";
        /**
         * WAIT_USAGE is written without brackets, unlike most flags in this class.
         */
        public static final String WAIT_SHORT = "w";
	public static final String WAIT_DESC = "Wait for domain creation to complete before returning.";
	public static final String WAIT_USAGE = "--wait";
	
	
	
	//
	// Constants related breaking off configuration and uploading 
	//
	
        public static final String SOURCE = "source";
        /**
         * SOURCE and GENERATE_SDF_INPUT hold identical long and short names, "source" and "s". The
         * "+" in SOURCE_USAGE marks the flag as given at least once and possibly repeated.
         */
        public static final String SOURCE_SHORT = "s";
	public static final String SOURCE_DESC = "The path to a file or an S3 URI that contains the data you want to scan.";
	public static final String SOURCE_USAGE = "[--source < file or S3 URI>]+";
	
	/**
	 * By its description, REPLACE overwrites the configuration of previously defined fields with
	 * what was discovered in the source data. It takes no value.
	 */
	public static final String REPLACE = "replace";
        public static final String REPLACE_SHORT = "re";
	public static final String REPLACE_DESC = "Uploads the configuration information for all discovered fields, " +
			"replacing the configuration of any fields that were previously defined.";
	public static final String REPLACE_USAGE = "[--replace]";
	

    /**
     * By its description, WITH_UPLOAD sends the source data to the domain only after the
     * configuration update.
     */
    public static final String WITH_UPLOAD = "with-upload";
    public static final String WITH_UPLOAD_SHORT = "wu";
    public static final String WITH_UPLOAD_DESC = "Uploads the specified source data to your domain after updating the configuration.";
    public static final String WITH_UPLOAD_USAGE = "[--with-upload]";

	
	
	
    //
    // Common constants
    //
    
    public static final String FORCE = "force";
    /**
     * FORCE has one long name, one short name and one usage fragment, but three descriptions:
     * deleting a domain, updating access policies, and configuring fields from SDF. Each command
     * can show the description that matches the confirmation it skips.
     */
    public static final String FORCE_SHORT = "f";
    public static final String FORCE_DELETE_DOMAIN_DESC = "Deletes the domain without prompting for confirmation.";
    public static final String FORCE_UPDATE_POLICY_DESC = "Updates the domain access policies without prompting for confirmation.";
    public static final String FORCE_CONFIGURE_FROM_SDF = "Configures fields from sdf" +
                                                          "without prompting the user for the field changes";
    public static final String FORCE_USAGE = "[--force]";
    
    //    
    // list domain constants 
    //
    public static final String SHOW_ALL = "show-all";
    /**
     * The short name here is "all", the same word that VALID_SERVICE_VALUES_STRING offers as a
     * --service value.
     */
    public static final String SHOW_ALL_SHORT = "all";
    public static final String SHOW_ALL_DESC = "see all details";
    public static final String SHOW_ALL_USAGE = "[--show-all]"; 


    //
    // Constants related to display of stopwords, list of synonyms, and stems.
    //
    
    //print stopwords
    public static final String PRINT_STOP_WORDS = "print-stopwords";
    /**
     * The three PRINT_* flags take no value; each asks for one of the dictionaries that
     * STOP_WORDS, STEMS and SYNONYMS configure.
     */
    public static final String PRINT_STOP_WORDS_SHORT = "psw";
    public static final String PRINT_STOP_WORDS_DESC = "Print the list of stop words.";
    public static final String PRINT_STOP_WORDS_USAGE = "[--print-stopwords]";  
    
    public static final String PRINT_STEMS = "print-stems";
    public static final String PRINT_STEMS_SHORT = "psm";
    public static final String PRINT_STEMS_DESC = "Print the list of stemmings.";
    public static final String PRINT_STEMS_USAGE = "[--print-stems]";  
    
    //print synonyms
    public static final String PRINT_SYNONYMS = "print-synonyms";
    public static final String PRINT_SYNONYMS_SHORT = "psn";
    public static final String PRINT_SYNONYMS_DESC = "Print the list of synonyms.";
    public static final String PRINT_SYNONYMS_USAGE = "[--print-synonyms]";  
  
    
    
    //
    // Constants related to endpoint configuration 
    //

    public static final String ENDPOINT = "endpoint";
    /**
     * The usage accepts either a fully qualified DNS name or an IP address for the configuration
     * service endpoint.
     */
    public static final String ENDPOINT_SHORT = "e";
    public static final String ENDPOINT_DESC = "The endpoint for the " +
                                        "Amazon Cloud Search Configuration Service, for example cloud9.us-east-1.amazonaws.com.";
    public static final String ENDPOINT_USAGE = "[--endpoint <fully-qualified dns name or ip address>]";   

    //
    // Constants related to generating of sdf files
    //

    public static final String GENERATE_SDF_INPUT = "source";
    public static final String GENERATE_SDF_INPUT_SHORT = "s";
    public static final String GENERATE_SDF_INPUT_DESC = "path to the" +
    		                         " input directory/files/S3 keys, accepts wildcards for files and prefix for S3";
    public static final String GENERATE_SDF_INPUT_USAGE = "[--source <location>]";
    
    /**
     * By their descriptions, METADATA_EXCLUDE and CONTENT_EXCLUDE default to including the data;
     * giving the flag excludes it.
     */
    public static final String METADATA_EXCLUDE = "exclude-metadata";
    public static final String METADATA_EXCLUDE_SHORT = "em";
    public static final String METADATA_EXCLUDE_DESC = "whether metadata should be excluded," +
    						" included if not specified";
    public static final String METADATA_EXCLUDE_USAGE = "[--exclude-metadata]";
    
    public static final String CONTENT_EXCLUDE = "exclude-content";
    public static final String CONTENT_EXCLUDE_SHORT = "ec";
    public static final String CONTENT_EXCLUDE_DESC = "whether content should be excluded," +
    						" included if not specified";
    public static final String CONTENT_EXCLUDE_USAGE = "[--exclude-content]";
    
    /**
     * The usage shows the expected timestamp layout, a date and an hour:minute time joined by "T".
     */
    public static final String MODIFIED_AFTER = "modified-after";
    public static final String MODIFIED_AFTER_SHORT = "m";
    public static final String MODIFIED_AFTER_DESC = "include only files/objects modifed after a specified time";
    public static final String MODIFIED_AFTER_USAGE = "[--modified-after <yyyy-mm-ddTnn:nn>]";
    
    //
    // Constants related to dynamodb
    //
    
    public static final String DDB_NUM_OF_ROWS = "num-rows";
    /**
     * DDB_NUM_OF_ROWS_SHORT holds the same string, "n", as NAME_SHORT.
     */
    public static final String DDB_NUM_OF_ROWS_SHORT = "n";
    public static final String DDB_NUM_OF_ROWS_DESC = "maximum number of rows to read from the dynamodb table.";
    public static final String DDB_NUM_OF_ROWS_USAGE = "[--num-rows <num of rows>]";
    
    /**
     * The value is a percentage of the table's configured read capacity units, limiting how much
     * of that capacity a read may use.
     */
    public static final String DYNAMODB_RCU_PERCENT = "dynamodb-rcu-percent";
    public static final String DYNAMODB_RCU_PERCENT_SHORT = "drp";
    public static final String DYNAMODB_RCU_PERCENT_DESC = "maximum percentage of configured read capacity units to use" +
    		                                               " while reading from the DynamoDB table.";
    public static final String DYNAMODB_RCU_PERCENT_USAGE = "[--dynamodb-rcu-percent <dynamodb-rcu-percent>]";
    
    /**
     * DDB_START_HASH_KEY and DDB_START_RANGE_KEY together give the key at which a DynamoDB read
     * starts.
     */
    public static final String DDB_START_HASH_KEY = "start-hash-key";
    public static final String DDB_START_HASH_KEY_SHORT = "shk";
    public static final String DDB_START_HASH_KEY_DESC = "hash key associated with the key to begin reading from.";
    public static final String DDB_START_HASH_KEY_USAGE = "[--start-hash-key <start hash key>]";
    
    public static final String DDB_START_RANGE_KEY = "start-range-key";
    public static final String DDB_START_RANGE_KEY_SHORT = "srk";
    public static final String DDB_START_RANGE_KEY_DESC = "range key associated with the key to begin reading from.";
    public static final String DDB_START_RANGE_KEY_USAGE = "[--start-range-key <start range key>]";
    
    //    
    // CSV constants 
    //
    public static final String CSV_TEXT_TREATMENT = "single-doc-per-csv"; 
    /**
     * By its description, a CSV source becomes one document per row unless this flag is set, in
     * which case the whole file is one document. CSV_MULTI_VALUED_FIELD_DESC says multivalued is
     * not valid together with this flag.
     */
    public static final String CSV_TEXT_TREATMENT_SHORT = "sdpc"; 
    public static final String CSV_TEXT_TREATMENT_DESC = "A source file, when detected as csv is treated as one search doc per row. "
                    + "To force text processing for csv (to consider document as a single blob), set the --single-doc-per-csv option.";
    public static final String CSV_TEXT_TREATMENT_USAGE = "[--single-doc-per-csv]";
    
    /**
     * Takes a space-separated list of field names. By the description, giving no names makes every
     * field except docid and version multi-valued.
     */
    public static final String CSV_MULTI_VALUED_FIELD = "multivalued"; 
    public static final String CSV_MULTI_VALUED_FIELD_SHORT = "mv"; 
    public static final String CSV_MULTI_VALUED_FIELD_DESC = "Treat the specified fields as "
                    + "multi-valued fields when processing the CSV file. Specify multiple fields "
                    + "as a space-separated list. If no fields are specified, all fields other "
                    + "than docid and version are processed as multi-valued fields. This option "
                    + "is not valid if the -sdpc option is specified and it has no effect on "
                    + "non-CSV files. Optional.";
    public static final String CSV_MULTI_VALUED_FIELD_USAGE = "[--multivalued <fields>]";
    
    /**
     * The three CSV settings below each name one character. By their descriptions, the defaults
     * are a comma for the delimiter, a double quote for the encapsulator, and "#" for comments.
     */
    public static final String CSV_CONFIG_FIELD_DELIM= "delimiter"; 
    public static final String CSV_CONFIG_FIELD_DELIM_SHORT = "del"; 
    public static final String CSV_CONFIG_FIELD_DELIM_DESC = "Specifies the character used to delimit fields in CSV source files."
                    + "If the -del option is not specified, the default delimiter is a comma (,).";
    public static final String CSV_CONFIG_FIELD_DELIM_USAGE = "[--delimiter <delimiter>]";
      
    public static final String CSV_CONFIG_ENCAPS= "encapsulator"; 
    public static final String CSV_CONFIG_ENCAPS_SHORT = "enc"; 
    public static final String CSV_CONFIG_ENCAPS_DESC = "Specifies the character used to encapsulate indiviual values of a multi-valued field in CSV source files."
                    + "If the -enc option is not specified, the default encapsulator is a double quote (\").";
    public static final String CSV_CONFIG_ENCAPS_USAGE = "[--encapsulator <encapsulator>]";
    
    public static final String CSV_CONFIG_COMMENT_CHARACTER = "comment-character";
    public static final String CSV_CONFIG_COMMENT_CHARACTER_SHORT = "char";
    public static final String CSV_CONFIG_COMMENT_CHARACTER_DESC = "Specifies the character use to identify comments in CSV source files."
                    + "If the -charoption is not specified, the default comment character is a hash character (#).";
    public static final String CSV_CONFIG_COMMENT_CHARACTER_USAGE = "[--comment-character <comment-character>]";
    
    //
    // Constants related to sdf upload
    //
    public static final String DOCID_PREFIX = "docid-prefix";
    /**
     * Gives a prefix for document ids in the SDF upload group.
     */
    public static final String DOCID_PREFIX_SHORT = "dp";
    public static final String DOCID_PREFIX_DESC = "docid prefix";
    public static final String DOCID_PREFIX_USAGE = "[--docid-prefix <prefix>]";
    
    //
    // Constants related to sdf output
    //
    
    public static final String GENERATE_SDF_OUTPUT = "output";
    public static final String GENERATE_SDF_OUTPUT_SHORT = "o";
    public static final String GENERATE_SDF_OUTPUT_DESC = "path to the output" +
    		                " directory, s3://bucket[/key] for storing in S3, no need to specify output if you are writing to a domain";
    public static final String GENERATE_SDF_OUTPUT_USAGE = "[--output <path>]";
    
    /**
     * SDF_BATCH_SIZE bounds a batch in megabytes, while SDF_BATCH_DOCS bounds it by a count of
     * documents.
     */
    public static final String SDF_BATCH_SIZE = "batch-size";
    public static final String SDF_BATCH_SIZE_SHORT = "bs";
    public static final String SDF_BATCH_SIZE_DESC = "batch size in MB";
    public static final String SDF_BATCH_SIZE_USAGE = "[--batch-size <size>]";
    
    public static final String SDF_BATCH_DOCS = "batch-docs";
    public static final String SDF_BATCH_DOCS_SHORT = "bd";
    public static final String SDF_BATCH_DOCS_DESC = "number of docs in a batch";
    public static final String SDF_BATCH_DOCS_USAGE = "[--batch-docs <size>]";
    
    /**
     * SDF_FORMAT_SHORT holds "format", the same string that OUTPUT_FORMAT uses for both its long
     * and short name. Both descriptions say json is the default and xml the alternative.
     */
    public static final String SDF_FORMAT = "sdf-format";
    public static final String SDF_FORMAT_SHORT = "format";
    public static final String SDF_FORMAT_DESC = "expected sdf format - json or xml, json by default";
    public static final String SDF_FORMAT_USAGE = "[--sdf-format <json>]";
    
    public static final String OUTPUT_FORMAT = "format";
    public static final String OUTPUT_FORMAT_SHORT = "format";
    public static final String OUTPUT_FORMAT_DESC = "expected format - json or xml, json by default";
    public static final String OUTPUT_FORMAT_USAGE = "[--format <json>]";
    
    
    //
    //  Analysis Scheme definations
    //
    
    public static final String NAME = "name";
    /**
     * This is the analysis-scheme counterpart of FIELD_NAME, with the same long name but the short
     * name "n".
     */
    public static final String NAME_SHORT = "n";
    public static final String NAME_DESC = "The name of the analysis scheme you are configuring or deleting. Required.";
    public static final String NAME_USAGE = "--name <name>";
    
    public static final String LANG = "lang";
    public static final String LANG_SHORT = "la";
    public static final String LANG_DESC = "The language of the analysis scheme you are configuring. Required.";
    public static final String LANG_USAGE = "--lang <name>";
    
    /**
     * The usage lists the stemming levels none, minimal, light and full; as with fuzzy matching,
     * no separate constants hold them.
     */
    public static final String STEM_ALGO = "stem-algo";
    public static final String STEM_ALGO_SHORT = "sa";
    public static final String STEM_ALGO_DESC = "Expected Stemming Algorithm.";
    public static final String STEM_ALGO_USAGE = "--stem-algo [none | minimal | light | full] ";
    
    /**
     * The usage fragment shows --list followed by a --name value.
     */
    public static final String LIST = "list";
    public static final String LIST_SHORT = "l";
    public static final String LIST_DESC = "List the Analysis Scheme";
    public static final String LIST_USAGE = "--list--name <name>";
    
     
}
