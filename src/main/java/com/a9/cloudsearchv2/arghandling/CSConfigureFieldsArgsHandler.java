/*
 * Declares the options of the cs-configure-fields command, records the field type, default value,
 * source field, analysis scheme and six capability switches during parse, and during validate
 * checks them against the field type. The capability switches start true and can only be turned
 * off, by the matching --disable-* flags. Validation moves from the type check, to the required
 * --name and --type, to per-type rules about which switches may be disabled, to warnings for
 * options that a delete ignores. The is*Field predicates compare the stored type string exactly,
 * so null matches none of them.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSFieldsBaseArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Command line argument handler for the "cs-configure-fields" command.
 * 
 */
public class CSConfigureFieldsArgsHandler
        extends CSFieldsBaseArgsHandler
{
    private static Logger log = Logger
            .getLogger(CSConfigureFieldsArgsHandler.class);
    /**
     * Raw option strings, null until parse finds the matching option.
     */
    private String fieldType;
    private String defaultValue;
    private String sourceField;
    private String analysisSchemeName;
    /**
     * Capability switches default to true; parse only ever sets them to false when the matching
     * --disable-* flag is present, and validate decides per field type whether that is allowed.
     */
    private boolean search = true;
    private boolean facet = true;
    private boolean returnVal = true;
    private boolean highlight = true;
    private boolean sort = true;
    private boolean defaultSearch = true;

    public CSConfigureFieldsArgsHandler()
    {
        super("cs-configure-fields");
    }

    @Override
    @SuppressWarnings("static-access")
    public final void addOptions()
    {
        super.addOptions(true);

        // The type option gets no short name: create with no argument builds it from the long name
        // alone.
        OptionBuilder
                .withDescription("The type of the field that you are configuring or deleting: text | literal | int | double | date | latlon | literal-array | int-array | double-array | date-array | text-array");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("type");
        options.addOption(OptionBuilder.create());
        addToUsageString("--type <text | literal | int | double | date | latlon | literal-array | int-array | double-array | date-array | text-array>");

        // Stored as the raw string; validate applies no type restriction to it and only warns
        // about it on delete.
        OptionBuilder.withDescription("The default value for a int field.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("default-value");
        options.addOption(OptionBuilder.create("dval"));
        addToUsageString("[--default-value <number>]");

        // The source field text is stored as one string exactly as given, with no splitting in
        // this class.
        OptionBuilder.withDescription("The source field(s) for a field.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("source-field");
        options.addOption(OptionBuilder.create("sf"));
        addToUsageString("[--source-field <source field(s)>]");

        OptionBuilder.withDescription("The analysis scheme for a text field.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("analysis-scheme");
        options.addOption(OptionBuilder.create("as"));
        addToUsageString("[--analysis-scheme <scheme name> ]");

        // The disable options take no value; their presence alone turns the matching switch off in
        // parse.
        OptionBuilder.withDescription("Disable the search option for a field.");
        OptionBuilder.withLongOpt("disable-search");
        options.addOption(OptionBuilder.create("ds"));
        addToUsageString("[--disable-search]");

        OptionBuilder.withDescription("Disable the facet option for a field.");
        OptionBuilder.withLongOpt("disable-facet");
        options.addOption(OptionBuilder.create("df"));
        addToUsageString("[--disable-facet]");

        OptionBuilder.withDescription("Disable the return option for a field.");
        OptionBuilder.withLongOpt("disable-return");
        options.addOption(OptionBuilder.create("dr"));
        addToUsageString("[--disable-return]");

        OptionBuilder.withDescription("Disable the sort option for a field.");
        OptionBuilder.withLongOpt("disable-sort");
        options.addOption(OptionBuilder.create("dsort"));
        addToUsageString("[--disable-sort]");

        OptionBuilder
                .withDescription("Disable the highlight option for a text field.");
        OptionBuilder.withLongOpt("disable-highlight");
        options.addOption(OptionBuilder.create("dh"));
        addToUsageString("[--disable-highlight]");

        OptionBuilder
                .withDescription("Disable the default-search option for a text field.");
        OptionBuilder.withLongOpt("disable-default-search");
        options.addOption(OptionBuilder.create("dds"));
        addToUsageString("[--disable-default-search]");
    }

    @Override
    public final void parse(String[] args)
            throws ParseException, CSCredentialsException
    {
        // Base parsing runs first; every lookup below reads parsedCommandLine.
        super.parse(args);

        // Valued options are copied only when present, leaving the field null otherwise;
        // hasDefaultValue and hasSourceField report that same presence.
        if (haveOption("type"))
        {
            setFieldType(parsedCommandLine.getOptionValue("type"));
        }
        if (haveOption("default-value"))
        {
            setDefaultValue(parsedCommandLine.getOptionValue("default-value"));
        }
        if (haveOption("source-field"))
        {
            setSourceField(parsedCommandLine.getOptionValue("source-field"));
        }
        if (haveOption("analysis-scheme"))
        {
            setAnalysisSchemeName(parsedCommandLine.getOptionValue("analysis-scheme"));
        }
        // For example, --disable-facet leaves every switch true except facet, which isFacet then
        // reports as false.
        if (haveOption("disable-search"))
        {
            setSearch(false);
        }
        if (haveOption("disable-facet"))
        {
            setFacet(false);
        }
        if (haveOption("disable-return"))
        {
            setReturn(false);
        }
        if (haveOption("disable-highlight"))
        {
            setHighlight(false);
        }
        if (haveOption("disable-sort"))
        {
            setSort(false);
        }
        if (haveOption("disable-default-search"))
        {
            setDefaultSearch(false);
        }
    }

    @Override
    public final void validate()
    {
        // The base handler's checks run before any field-type rule.
        super.validate();
        // Unless deleting, the type must equal one of the eleven names exactly. A missing --type
        // also fails here, since every predicate is false for null, so that case reports an
        // invalid type before the check below is reached.
        if (!isDelete() && !isTextField() && !isLiteralField() && !isDateField()
                && !isDoubleField() && !isLatLonField()
                && !isTextArrayField() && !isLiteralArrayField()
                && !isDateArrayField() && !isDoubleArrayField()
                && !isIntArrayField() && !isIntField())
        {
            throw new IllegalArgumentException(
                    "Invalid field type for an index field. Valid types are: text | literal | int | double | date | latlon | literal-array | int-array | double-array | date-array | text-array");
        }

        // Reached only when the type is valid or this is a delete; --name is required in both
        // cases and --type only when not deleting.
        if (!haveOption("name") || (!isDelete() && !haveOption("type")))
        {
            throw new IllegalArgumentException(
                    "You must specify --name and --type");
        }
        else
        {
            // Text fields may not turn off search or facet: --type text --disable-facet throws,
            // while --type text --disable-return is accepted.
            if (isTextField())
            {
                if (!isFacet())
                {
                    throw new IllegalArgumentException(
                            "--disable-facet is not an option for text fields.");
                }
                if (!isSearch())
                {
                    throw new IllegalArgumentException(
                            "--disable-search is not an option for text fields.");
                }
            }
            // Single-valued non-text types may not turn off highlight or default-search; sort,
            // facet, search and return may still be disabled.
            if (isLiteralField() || isDoubleField() || isDateField()
                    || isLatLonField() || isIntField())
            {
                if (!isHighlight())
                {
                    throw new IllegalArgumentException(
                        "--disable-highlight is not an option for the specified field.");
                }
                if (!isDefaultSearch())
                {
                    throw new IllegalArgumentException(
                            "--default-search is not an option for the specified field.");
                }
            }

            // Text arrays add sort to the switches a text field may not turn off.
            if (isTextArrayField() ) 
            {
                if (!isFacet()) {
                    throw new IllegalArgumentException("--disable-facet is not an option for text array fields.");
                }
                if (!isSearch())
                {
                    throw new IllegalArgumentException(
                            "--disable-search is not an option for text array fields.");
                }
                if (!isSort())
                {
                    throw new IllegalArgumentException(
                            "--disable-sort is not an option for text array fields.");
                }
            }
            // Non-text arrays keep the single-valued rules and also may not turn off sort.
            if (isLiteralArrayField() || isDoubleArrayField() || isDateArrayField()
                    || isIntArrayField())
            {
                if (!isHighlight())
                {
                    throw new IllegalArgumentException(
                        "--disable-highlight is not an option for the specified field.");
                }
                if (!isDefaultSearch())
                {
                    throw new IllegalArgumentException(
                            "--default-search option is not supported with the specified field.");
                }
                if (!isSort())
                {
                    throw new IllegalArgumentException(
                            "--disable-sort is not an option for the specified field.");
                }
            }
            // A delete that also gives a type still passes through the per-type rules above before
            // these warnings; the named options stay stored from parse but are logged as ignored.
            if (isDelete())
            {
                // --type, --default-value, --source-field - these option for
                // the command is ignored.
                if (haveOption("type"))
                {
                    log.warn("Ignoring --type with --delete");
                }
                if (haveOption("default-value"))
                {
                    log.warn("Ignoring --default-value with --delete");
                }
                if (haveOption("source-field"))
                {
                    log.warn("Ignoring --source-field with --delete");
                }
            }
        }
    }

    // type
    private void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * Returns the type string exactly as typed, which the predicates below compare against.
     */
    public final String getFieldType()
    {
        return fieldType;
    }

    private void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public final String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Goes by haveOption rather than checking the stored value for null.
     */
    public final boolean hasDefaultValue()
    {
        return haveOption("default-value");
    }

    private void setSourceField(String sourceField)
    {
        this.sourceField = sourceField;
    }

    public final String getSourceField()
    {
        return sourceField;
    }

    public final boolean hasSourceField()
    {
        return haveOption("source-field");
    }
    
    public final boolean hasAnalysisScheme()
    {
        return haveOption("analysis-scheme");
    }
    
    /**
     * Each type predicate returns false for a null type and otherwise needs an exact,
     * case-sensitive match, so Text or TEXT-ARRAY match nothing.
     */
    public final boolean isLiteralField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("literal");
    }

    public final boolean isTextField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("text");
    }
    
    public final boolean isDateField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("date");
    }
    
    public final boolean isDoubleField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("double");
    }
    
    public final boolean isLatLonField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("latlon");
    }
    
    public final boolean isIntField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("int");
    }
    
    public final boolean isLiteralArrayField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("literal-array");
    }

    public final boolean isTextArrayField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("text-array");
    }
    
    public final boolean isDateArrayField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("date-array");
    }
    
    public final boolean isDoubleArrayField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("double-array");
    }
    
    public final boolean isIntArrayField()
    {
        if (null == getFieldType()) return false;
        return getFieldType().equals("int-array");
    }

    // analysis scheme
    private void setAnalysisSchemeName(String name)
    {
        this.analysisSchemeName = name;
    }

    public final String getAnalysisSchemeName()
    {
        return this.analysisSchemeName;
    }

    // search 
    private void setSearch(boolean val)
    {
        this.search = val;
    }

    public boolean isSearch() {
        return search;
    }

    // facet
    private void setFacet(boolean val)
    {
        this.facet = val;
    }

    /**
     * Facet may not be disabled for text or text-array; every other type may disable it.
     */
    public boolean isFacet() {
        return facet;
    }
    
    // return
    private void setReturn(boolean val)
    {
        this.returnVal = val;
    }

    /**
     * Backed by returnVal; no type rule in validate restricts --disable-return.
     */
    public boolean isReturn() {
        return returnVal;
    }
    
    // highlight
    private void setHighlight(boolean val)
    {
        this.highlight = val;
    }

    /**
     * Highlight is only refused for non-text types; a text or text-array field may disable it.
     */
    public boolean isHighlight() {
        return highlight;
    }
    
    // sort
    private void setSort(boolean val)
    {
        this.sort = val;
    }

    /**
     * Sort may be disabled for single-valued types and text fields, but not for any array type.
     */
    public boolean isSort() {
        return sort;
    }

    // default-search
    private void setDefaultSearch(boolean val)
    {
        this.defaultSearch = val;
    }

    /**
     * Among the eleven types, only text and text-array may disable default-search.
     */
    public boolean isDefaultSearch() {
        return defaultSearch;
    }
    
}
