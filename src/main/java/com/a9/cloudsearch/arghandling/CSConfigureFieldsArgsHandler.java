/*
 * Handles the "cs-configure-fields" command line: addOptions registers long-only options for type,
 * default value, sources, field options and text processor, parse copies whichever were given into
 * the fields below, and validate rejects invalid combinations. Calls must come in that order,
 * since validate reads fieldOptions, which parse assigns on both of its branches. The
 * sourceFieldName and sourceFieldDefault helpers split one "name:default" source value into its
 * two parts.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * User has specified the "cs-configure-fields" command.
 */
public class CSConfigureFieldsArgsHandler extends CSFieldsBaseArgsHandler {
	
	private static Logger log = Logger.getLogger(CSConfigureFieldsArgsHandler.class);
	
	private String			fieldType;
	private String[] 	     fieldSources;
	/**
	 * Stays 0 when --default-value is absent, so callers use hasDefaultValue, which checks the
	 * option rather than this value.
	 */
	private int defaultValue;
	private CSFieldOptions fieldOptions;
	/**
	 * Null means no --text-processor was given; hasTextProcessor relies on this.
	 */
	private String textProcessor;
	
	public CSConfigureFieldsArgsHandler() { super("cs-configure-fields"); }
	
	/**
	 * Build the command line options for the command
	 */
	@Override
	public final void addOptions() {
		super.addOptions(true);

		OptionBuilder.withDescription("The type of the field that you are configuring or deleting: text, literal, uint, completion.");
		OptionBuilder.hasArg();
		OptionBuilder.withLongOpt("type");
		// create() is given no short name, so each option here has only its long form.
		options.addOption(OptionBuilder.create());
		addToUsageString("--type <text | literal | uint>");

		OptionBuilder.withDescription("The default value for a uint field.");
		OptionBuilder.hasArg();
		OptionBuilder.withLongOpt("default-value");
		options.addOption(OptionBuilder.create());
		addToUsageString("[--default-value <number>]");

		OptionBuilder.withDescription("A source field for a compound field.");
		OptionBuilder.hasArg();
		OptionBuilder.withLongOpt("source");
		options.addOption(OptionBuilder.create());
		addToUsageString("[--source <field name>]*");
		
		OptionBuilder.withDescription("Configures an option for the field specified in the --name option: search, nosearch, facet, nofacet, result, noresult.");
		// hasArgs lets one --option take several values, and getOptionValues in parse returns all
		// of them.
		OptionBuilder.hasArgs(); 
		OptionBuilder.withLongOpt("option");
		options.addOption(OptionBuilder.create());
		addToUsageString("[--option search | nosearch | facet | nofacet | result | noresult]*");

        OptionBuilder.withDescription("The text processor to be applied to a text field.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("text-processor");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--text-processor <name>]");
	}

    /**
     * Parse the command line options.
     * @param args = the command line arguments.
     * @throws ParseException if there is a problem with the command line arguments.
     * @throws CSCredentialsException if there are credential errors.
     */
	@Override
	public final void parse(final String[] args) throws ParseException, CSCredentialsException {
		super.parse(args);
		
		if ( haveOption("type") ) {
			this.setFieldType(parsedCommandLine.getOptionValue("type"));
		}
		if ( haveOption("default-value") ) {
			// Integer.valueOf throws NumberFormatException for non-numeric text such as "abc"; the
			// result is unboxed into the int field.
			this.setDefaultValue(Integer.valueOf(parsedCommandLine.getOptionValue("default-value")));
		}
		if ( haveOption( "source" ) ) {
			this.setFieldSources(parsedCommandLine.getOptionValues( "source" ));
		}
		if (haveOption("option")) {
			this.setFieldOptions(parsedCommandLine.getOptionValues("option"));
		} else {
			// Without --option, an object built from null is still stored, so validate can call
			// its is...Specified methods without a null check.
			this.fieldOptions = new CSFieldOptions(null);
		}
        if (haveOption("text-processor")) {
            this.setTextProcessor(parsedCommandLine.getOptionValue("text-processor"));
        }
	}

    /**
     * Validate the results of the parsing of the command line options.
     * @throws IllegalArgumentException if there are invalid parameters on the command line.
     */
	@Override
	public final void validate() {
		super.validate();
		
		// Fails when --name is missing, or when the command is not a delete and has no --type; a
		// delete needs only --name.
		if ( !haveOption("name") || (!isDelete() && !haveOption("type") )) {
            throw new IllegalArgumentException("You must specify --name and --type");
        } else {
            // On delete, --type, --source and --default-value are only logged as ignored, not
            // rejected.
            if ( isDelete() ) {
                // there are a few things that don't make sense
                if ( haveOption("type") ) {
                    log.warn("Ignoring --type with --delete");
                }
                if ( haveOption("source") ) {
                    log.warn("Ignoring --source with --delete");
                }
                if ( haveOption("default-value") ) {
                    log.warn("Ignoring --default-value with --delete");
                }
            }
            // The match is exact and case-sensitive, so "completion", though listed in the --type
            // description, and "Text" both fail here.
            if ( !isDelete() && !(isTextField() || isUintField() || isLiteralField()) ) {
                throw new IllegalArgumentException("Invalid field type for an index field. " +
                                                   "Valid types are: text | literal | uint");
            }
            // A --default-value with --type literal, or with no --type, fails here.
            if ( !isDelete() && haveOption("default-value") && ( !haveOption("type") || !isUintField() ) ) {
                throw new IllegalArgumentException("The --default-value parameter requires --type uint");
            }
            // This and the later checks are not guarded by isDelete, so a delete that also gives
            // --type text and a search option still fails.
            if (this.isTextField() && this.fieldOptions.isSearchSpecified()) {
                throw new IllegalArgumentException("All text fields have search enabled by default.\n");
            }
            if (this.isUintField()) {
                if (this.fieldOptions.isExcerptSpecified() || this.fieldOptions.isFacetSpecified() ||
                    this.fieldOptions.isResultSpecified() || this.fieldOptions.isSearchSpecified()) {
                    throw new IllegalArgumentException("option is not allowed for fields of type uint");
                }
            }
            // With --text-processor and --type literal the message reads "text-processor is not
            // allowed for fields of type literal"; on a delete with no type it ends in "null".
            if (this.hasTextProcessor() && !this.isTextField()) {
                throw new IllegalArgumentException("text-processor"
                        + " is not allowed for fields of type "
                        + this.getFieldType());
            }
        }
	}

	private void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	final public String getFieldType() {
		return fieldType;
	}

	private void setFieldOptions(String[] fieldOptions) {
		this.fieldOptions = new CSFieldOptions(fieldOptions);
	}

	final public CSFieldOptions getFieldOptions() {
		return fieldOptions;
	}

	private void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	final public int getDefaultValue() {
		return defaultValue;
	}

	/**
	 * True whenever the option was given, even if its value is 0.
	 */
	final public boolean hasDefaultValue() {
		return haveOption("default-value");
	}

    final public void setTextProcessor(String textProcessor) {
        this.textProcessor = textProcessor;
    }

	final public String getTextProcessor() {
		return textProcessor;
	}

	final public boolean hasTextProcessor() {
		return textProcessor != null;
	}

	private void setFieldSources(String[] fieldSources) {
		this.fieldSources = fieldSources;
	}

	/**
	 * Null when no --source was given.
	 */
	final public String[] getFieldSources() {
		return fieldSources;
	}

	/**
	 * Each type check returns false for a null type, so an absent --type matches none of them.
	 */
	final public boolean isLiteralField() { 
        if ( null == this.getFieldType() ) {
            return false;
        }
		return this.getFieldType().equals("literal"); 
	}
	
	final public boolean isTextField() {
        if ( null == this.getFieldType() ) {
            return false;
        }
		return this.getFieldType().equals("text"); 
	}
	final public boolean isUintField() {
        if ( null == this.getFieldType() ) {
            return false;
        }
		return this.getFieldType().equals("uint"); 
	}

	/**
	 * "price:0" is trimmed and split into ["price","0"], giving "price"; "price" with no colon is
	 * returned untrimmed; "a:b:c" and "price:" both throw, the latter because split drops the
	 * trailing empty string and leaves one element.
	 */
	public final String sourceFieldName(String specifiedSource) {
		String sourceSpec;
		if ( specifiedSource.contains(":") ) {	
			String split[] = specifiedSource.trim().split(":");
			if ( split.length!=2 ) {
				throw new IllegalArgumentException("Invalid source field specification "+specifiedSource+".\nYou must specify <name>[:<default>]");
			}
			sourceSpec = split[0];
		} else {
			sourceSpec = specifiedSource;
		}
		
		return sourceSpec;
	}

	/**
	 * "price:0" gives "0" and "price" gives the empty string; malformed values throw just as in
	 * sourceFieldName.
	 */
	public final String sourceFieldDefault(String specifiedSource) {
		String sourceSpec;
		if ( specifiedSource.contains(":") ) {	
			String split[] = specifiedSource.trim().split(":");
			if ( split.length!=2 ) {
				throw new IllegalArgumentException("Invalid source field specification "+specifiedSource+".\nYou must specify name[<:default>]");
			}
			sourceSpec = split[1];
		} else {
			sourceSpec = "";
		}
		
		return sourceSpec;
	}

}
