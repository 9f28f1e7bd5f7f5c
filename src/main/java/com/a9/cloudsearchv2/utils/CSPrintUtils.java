/*
 * Writes Amazon CloudSearch domain configuration to the log4j logger as info lines, one call per
 * line. printDomains sorts statuses by domain name and hands each to printDomain. printDomain
 * prints a header and, when asked, index fields, expressions and suggesters fetched through the
 * API wrapper classes, plus the access policies and analysis schemes that printDomainDetails
 * fetches itself. Field and suggester lines are fixed-width columns followed by a parenthesised,
 * comma-separated list of options, and each options type has a fixed default list for when its
 * options object is null. All members are static and share only the logger and the format
 * constants; prettyPrintMilliSeconds separately turns a millisecond count into hours, minutes and
 * seconds.
 */
package com.a9.cloudsearchv2.utils;

import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.AccessPoliciesStatus;
import com.amazonaws.services.cloudsearchv2.model.DateArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.DateOptions;
import com.amazonaws.services.cloudsearchv2.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.cloudsearchv2.model.DomainStatus;
import com.amazonaws.services.cloudsearchv2.model.DoubleArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.DoubleOptions;
import com.amazonaws.services.cloudsearchv2.model.Expression;
import com.amazonaws.services.cloudsearchv2.model.ExpressionStatus;
import com.amazonaws.services.cloudsearchv2.model.IndexField;
import com.amazonaws.services.cloudsearchv2.model.IndexFieldStatus;
import com.amazonaws.services.cloudsearchv2.model.IntArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.IntOptions;
import com.amazonaws.services.cloudsearchv2.model.LatLonOptions;
import com.amazonaws.services.cloudsearchv2.model.LiteralArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.LiteralOptions;
import com.amazonaws.services.cloudsearchv2.model.OptionStatus;
import com.amazonaws.services.cloudsearchv2.model.Suggester;
import com.amazonaws.services.cloudsearchv2.model.SuggesterStatus;
import com.amazonaws.services.cloudsearchv2.model.TextArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.TextOptions;

import java.util.Formatter;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Holds only static helpers; callers use it without creating an instance, and every method logs or
 * returns a string without keeping any state between calls.
 */
public final class CSPrintUtils {

    /**
     * Private so the class cannot be instantiated; every entry point is static.
     */
    private CSPrintUtils() {}

    private static final String DOMAIN_NAME = "Domain Name: ";
    
    /**
     * Suffixes for the single line printDomain logs when a domain is not fully usable, before it
     * returns early without printing a header.
     */
    private static final String CURRENTLY_BEING_ACTIVATED = " (currently being activated).";
    
    private static final String CURRENTLY_BEING_DELETED = " (currently being deleted).";
    
    private static final Logger log = Logger.getLogger(CSPrintUtils.class);

    /**
     * Millisecond units used as thresholds in prettyPrintMilliSeconds: 1 000 for a second, 60 000
     * for a minute and 3 600 000 for an hour.
     */
    private static final long ONE_SEC_MS = 1000L;

    private static final long ONE_MIN_MS = 60 * ONE_SEC_MS;

    private static final long ONE_HR_MS = 60 * ONE_MIN_MS;

    /**
     * A TreeMap keyed by domain name gives alphabetical output whatever order the service
     * returned. Two statuses with the same name collapse to one entry, and only the later one in
     * the list is printed; a null name cannot be used as a TreeMap key under natural ordering.
     */
    public static void printDomains(AmazonCloudSearch configService, List<DomainStatus> statuses, boolean showAll) {
        TreeMap<String, DomainStatus> sortedStatuses = new TreeMap<String, DomainStatus>();
        for (DomainStatus status : statuses) {
            sortedStatuses.put(status.getDomainName(), status);
        }
        // Iterating the key set follows the map's sorted order, so domains print alphabetically.
        for (String domainName : sortedStatuses.keySet()) {
            printDomain(configService, sortedStatuses.get(domainName), showAll);
        }
    }

    /**
     * Three outcomes: a deleted domain gets one "being deleted" line, a domain missing either
     * endpoint gets one "being activated" line, and otherwise the header is printed and, if
     * showAll is true, the full configuration too. Each outcome ends with the separator line.
     */
    public static void printDomain(AmazonCloudSearch configService, DomainStatus status, boolean showAll) {
        // Checked before the endpoint test, so a deleted domain reports deletion even if its
        // endpoints are also gone.
        if (status.isDeleted()) {
            log.info(DOMAIN_NAME + status.getDomainName() + CURRENTLY_BEING_DELETED);
            log.info("======================");
            return;
        }
        // A null endpoint on either the document or the search service counts as still activating.
        // Both service objects must be non-null here, because only their endpoints are tested.
        if (null == status.getDocService().getEndpoint() || null == status.getSearchService().getEndpoint()) {
            log.info(DOMAIN_NAME + stringOrUnavailable(status.getDomainName()) + CURRENTLY_BEING_ACTIVATED);
            log.info("======================");
            return;
        }
        // The header comes first so the basic identity and capacity are logged even when showAll
        // is false.
        printDomainHeader(configService, status);
        if (showAll) {
            // The three lists are fetched by name before any detail line is printed, which means
            // one remote listing call per section for each domain shown.
            List<IndexFieldStatus> indexFieldStatuses = CSIndexFieldAPIWrapper.getIndexFieldList(configService, status.getDomainName());
            List<ExpressionStatus> exprStatuses = CSExpressionAPIWrapper.getExpressionList(configService, status.getDomainName());
            List<SuggesterStatus> suggesterStatuses = CSSuggesterAPIWrapper.getSuggesterList(configService, status.getDomainName());
            printDomainDetails(configService, status.getDomainName(), indexFieldStatuses, exprStatuses, suggesterStatuses);
        }
        log.info("======================");
    }

    /**
     * Text values go through stringOrUnavailable, so null or empty shows as "Unavailable". The two
     * counts are concatenated directly, so a null count prints as "null".
     */
    private static void printDomainHeader(AmazonCloudSearch configService, DomainStatus status) {
        log.info(DOMAIN_NAME + stringOrUnavailable(status.getDomainName()));
        log.info("Document Service endpoint: " + stringOrUnavailable(status.getDocService().getEndpoint()));
        log.info("Search Service endpoint: " + stringOrUnavailable(status.getSearchService().getEndpoint()));
        log.info("SearchInstanceType: " + stringOrUnavailable(status.getSearchInstanceType()));
        log.info("SearchPartitionCount: " + status.getSearchPartitionCount());
        log.info("SearchInstanceCount: " + status.getSearchInstanceCount());
        // Prints Yes only when the flag is the Boolean.TRUE object; a null or false flag prints
        // No.
        log.info("Current configuration changes require a call to IndexDocuments: " + (status.isRequiresIndexDocuments() == Boolean.TRUE ? "Yes" : "No"));
    }

    /**
     * Fixed section order: access policies, analysis schemes, fields, expressions, suggesters. The
     * policies and schemes are fetched here by domain name, while the other three lists come from
     * the caller.
     */
    private static void printDomainDetails(AmazonCloudSearch configService, String domainName, List<IndexFieldStatus> indexFieldStatuses, List<ExpressionStatus> exprStatuses,
            List<SuggesterStatus> suggesterStatuses) {
        // Print other configuration options
        log.info("\n=== Domain Configuration ===");
        printAccessDetails(configService, domainName);
        log.info("Analysis Schemes:");
        log.info("=================");
        // The wrapper does its own logging for the schemes, so this section has no list passed in.
        CSAnalysisSchemesAPIWrapper.printAnalysisScheme(configService, domainName, null);
        log.info("");
        
        log.info("Fields:");
        log.info("=======");
        printIndexFields(indexFieldStatuses);
        log.info("");
        log.info("Expressions:");
        log.info("============");
        printExpressions(exprStatuses);
        log.info("");
        log.info("Suggesters:");
        log.info("============");
        printSuggesters(suggesterStatuses);
    }   

    

    /**
     * Logs the state and text of the domain's access policy. The text is read from the status that
     * CSDomainAPIWrapper.getPoliciesStatus returns; the value returned by the
     * describeServiceAccessPolicies call just before it is not kept.
     */
    public static void printAccessDetails(AmazonCloudSearch configService, String domainName) {
        DescribeServiceAccessPoliciesRequest req = new DescribeServiceAccessPoliciesRequest();
        req.setDomainName(domainName);
        configService.describeServiceAccessPolicies(req);
        AccessPoliciesStatus status = CSDomainAPIWrapper.getPoliciesStatus(configService, domainName);
        String policies = status.getOptions();
        log.info("\nAccess Policies:");
        log.info("================");
        log.info("State: " + status.getStatus().getState());
        // Blank or whitespace-only policy text prints the "Deny All" message instead of an empty
        // line.
        if (policies.trim().length() == 0) {
            log.info("Access policy is empty (i.e. Deny All)");
        } else {
            log.info(policies);
        }
        log.info("");
    }

    /**
     * Logs one line per field, built by indexFieldToString from the field's options and status, or
     * a single placeholder line when the list is empty.
     */
    public static  void printIndexFields(List<IndexFieldStatus> statusList) {
        if (!statusList.isEmpty()) {
            for (IndexFieldStatus indexFieldStatus : statusList) {
                log.info(indexFieldToString(indexFieldStatus.getOptions(), indexFieldStatus.getStatus()));                
            }
        } else {
            log.info("No fields are configured");
        }
    }
    
    /**
     * Same pattern as printIndexFields, using expressionStatusToString for each entry.
     */
    public static  void printExpressions(List<ExpressionStatus> statusList) {
        if (!statusList.isEmpty()) {
            for (ExpressionStatus exprStatus : statusList) {
                log.info(expressionStatusToString(exprStatus));
            }
        } else {
            log.info("No expressions are configured");
        }
    }    

    /**
     * Same pattern as printIndexFields, using suggesterStatusToString for each entry.
     */
    public static  void printSuggesters(List<SuggesterStatus> statusList) {
        if (!statusList.isEmpty()) {
            for (SuggesterStatus suggesterStatus : statusList) {
                log.info(suggesterStatusToString(suggesterStatus));
            }
        } else {
            log.info("No suggesters are configured");
        }
    }    
    
    /**
     * Three columns separated by two spaces: name left-aligned in 30 characters, state
     * right-aligned in 39, and a third value right-aligned in 11, followed by one trailing space.
     * Longer values are not cut, so they push later columns to the right. Expressions use the same
     * format, with the expression value in the third column.
     */
    private static final String FIELD_FORMAT_STRING = "%-30s  %39s  %11s ";

    /**
     * Builds one field line: a state column, a fixed-width prefix, then the option list for the
     * field's type. For example, a field in state "Processing" that is pending deletion gets
     * "Processing (deleting)", and one in "RequiresIndexDocuments" gets "RequiresIndexDocuments
     * (pending deletion)"; other states print unchanged.
     */
    public static String indexFieldToString(IndexField indexField, OptionStatus optionStatus) {
        // A null status or a null state both give an empty state column rather than the text
        // "null".
        String state = (optionStatus == null) ? "" : optionStatus.getState();
        if(state == null) {
            state = "";
        } else if (optionStatus != null && optionStatus.isPendingDeletion()) {
            //append additional message to field status for pending deletion and deleting fields
            if("Processing".equals(state)) {
                state = state + " (deleting)";
            } else if("RequiresIndexDocuments".equals(state)) {
                state = state + " (pending deletion)";
            }            
        }         
        StringBuilder sb = new StringBuilder();
        // A Formatter built without arguments writes into its own buffer. format returns the
        // Formatter, and appending it adds that buffer's text.
        Formatter formatter = new Formatter();
        sb.append(formatter.format(FIELD_FORMAT_STRING, indexField.getIndexFieldName(), state, indexField.getIndexFieldType()));
        // Picks the options getter that matches the type string. A type that none of the cases
        // names adds nothing, so its line ends after the three columns.
        switch (indexField.getIndexFieldType()) {
            case "literal":
                sb.append(literalOptionsToString(indexField.getLiteralOptions()));
                break;
            case "double":
                sb.append(doubleOptionsToString(indexField.getDoubleOptions()));
                break;
            case "text":
                sb.append(textOptionsToString(indexField.getTextOptions()));
                break;
            case "date":
                sb.append(dateOptionsToString(indexField.getDateOptions()));
                break;
            case "latlon":
                sb.append(latlonOptionsToString(indexField.getLatLonOptions()));
                break;
            case "literal-array":
                sb.append(literalArrayOptionsToString(indexField.getLiteralArrayOptions()));
                break;
            case "text-array":
                sb.append(textArrayOptionsToString(indexField.getTextArrayOptions()));
                break;
            case "date-array":
                sb.append(dateArrayOptionsToString(indexField.getDateArrayOptions()));
                break;
            case "double-array":
                sb.append(doubleArrayOptionsToString(indexField.getDoubleArrayOptions()));
                break;
            case "int-array":
                sb.append(intArrayOptionsToString(indexField.getIntArrayOptions()));
                break;
            case "int" :
                sb.append(intOptionsToString(indexField.getIntOptions()));
                break;
            default :
                break;
        }
        return sb.toString();
    }
    
    /**
     * Writes "label:value" with no space after the colon, and writes nothing if any argument is
     * null.
     */
    private static void appendIfNonNull(StringBuilder sb, String label, String value) {
        if (sb != null && label != null && value != null) {
          sb.append(label).append(":").append(value);
        }
      }

    /**
     * Boolean flag overload: a null flag counts as enabled, so unset options are listed. The
     * builder always starts with "(" (length 1), so the length test puts ", " only before the
     * second and later items, e.g. "(" then "(Search" then "(Search, Facet".
     */
    private static void generateOptionsString(StringBuilder indexFieldStringBuilder, Boolean fieldEnabled, String fieldOption) {
        if (null == fieldEnabled || fieldEnabled) {
            if (indexFieldStringBuilder.length() > 1) {
                indexFieldStringBuilder.append(", ");
            }
            indexFieldStringBuilder.append(fieldOption);
        }
    }

    /**
     * String overload: appends nothing when the value is null, otherwise "Label:value", e.g.
     * "(Search, Default Value:abc".
     */
    private static void generateOptionsString(StringBuilder indexFieldStringBuilder, String field, String fieldOption) {
        if (null != field) {
            if (indexFieldStringBuilder.length() > 1) {
                indexFieldStringBuilder.append(", ");
            }
            appendIfNonNull(indexFieldStringBuilder, fieldOption, field);
        }
    }
    
    /**
     * Long overload: same rules as the String overload, using the number's toString.
     */
    private static void generateOptionsString(StringBuilder indexFieldStringBuilder, Long field, String fieldOption) {
        if (null != field) {
            if (indexFieldStringBuilder.length() > 1) {
                indexFieldStringBuilder.append(", ");
            }
            appendIfNonNull(indexFieldStringBuilder, fieldOption, field.toString());
        }
    }    
    
    /**
     * Double overload: same rules as the String overload, using the number's toString.
     */
    private static void generateOptionsString(StringBuilder indexFieldStringBuilder, Double field, String fieldOption) {
        if (null != field) {
            if (indexFieldStringBuilder.length() > 1) {
                indexFieldStringBuilder.append(", ");
            }
            appendIfNonNull(indexFieldStringBuilder, fieldOption, field.toString());
        }
    }

    /**
     * A null options object returns the fixed default list. When the options exist but every flag
     * is null and no default or source fields are set, the result is also "(Search, Facet,
     * Return)", because null flags count as enabled.
     */
    public static String literalArrayOptionsToString(LiteralArrayOptions literalArrayOptions) {
        if (null == literalArrayOptions) {
            return "(Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, literalArrayOptions.getSearchEnabled(), "Search");    
        generateOptionsString(indexFieldStringBuilder, literalArrayOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, literalArrayOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, literalArrayOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, literalArrayOptions.getSourceFields(), "Source Field");
        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
        
    /**
     * Same shape as literalArrayOptionsToString; the date-array default value is a string and
     * source fields come from getSourceFields.
     */
    public static String dateArrayOptionsToString(DateArrayOptions dateArrayOptions) {
        if (null == dateArrayOptions) {
            return "(Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, dateArrayOptions.getSearchEnabled(), "Search");    
        generateOptionsString(indexFieldStringBuilder, dateArrayOptions.getFacetEnabled(), "Facet");        
        generateOptionsString(indexFieldStringBuilder, dateArrayOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, dateArrayOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, dateArrayOptions.getSourceFields(), "Source Field");
                
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
        
    /**
     * Same shape as literalArrayOptionsToString, with the default value taken by the Double
     * overload.
     */
    public static String doubleArrayOptionsToString(DoubleArrayOptions doubleArrayOptions) {
        if (null == doubleArrayOptions) {
            return "(Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, doubleArrayOptions.getSearchEnabled(), "Search");    
        generateOptionsString(indexFieldStringBuilder, doubleArrayOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, doubleArrayOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, doubleArrayOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, doubleArrayOptions.getSourceFields(), "Source Field");
                
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
    
    /**
     * Same shape as literalArrayOptionsToString, with the default value taken by the Long
     * overload.
     */
    public static String intArrayOptionsToString(IntArrayOptions intArrayOptions) {
        if (null == intArrayOptions) {
            return "(Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, intArrayOptions.getSearchEnabled(), "Search");    
        generateOptionsString(indexFieldStringBuilder, intArrayOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, intArrayOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, intArrayOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, intArrayOptions.getSourceFields(), "Source Field");
                
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }    
    
    /**
     * Text arrays have no search or facet flags. The analysis scheme, if set, comes first, e.g.
     * "(Analysis Scheme:x, Highlight, Return)". The null-options default lists only Highlight and
     * Return.
     */
    public static String textArrayOptionsToString(TextArrayOptions textArrayOptions) {
        if (null == textArrayOptions) {
            return "(Highlight, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, textArrayOptions.getAnalysisScheme(), "Analysis Scheme");    
        generateOptionsString(indexFieldStringBuilder, textArrayOptions.getHighlightEnabled(), "Highlight");
        generateOptionsString(indexFieldStringBuilder, textArrayOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, textArrayOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, textArrayOptions.getSourceFields(), "Source Field");
                
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }    
    
    /**
     * Single-value types add Sort ahead of the array option list and read one source field through
     * getSourceField.
     */
    public static String dateOptionsToString(DateOptions dateOptions) {
        if (null == dateOptions) {
            return "(Sort, Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, dateOptions.getSortEnabled(), "Sort");    
        generateOptionsString(indexFieldStringBuilder, dateOptions.getSearchEnabled(), "Search");
        generateOptionsString(indexFieldStringBuilder, dateOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, dateOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, dateOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, dateOptions.getSourceField(), "Source Field");
        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
    
    public static String doubleOptionsToString(DoubleOptions doubleOptions) {
        if (null == doubleOptions) {
            return "(Sort, Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, doubleOptions.getSortEnabled(), "Sort");    
        generateOptionsString(indexFieldStringBuilder, doubleOptions.getSearchEnabled(), "Search");
        generateOptionsString(indexFieldStringBuilder, doubleOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, doubleOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, doubleOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, doubleOptions.getSourceField(), "Source Field");
        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
        
    /**
     * Same as dateOptionsToString; the lat-lon default value is passed as a string.
     */
    public static String latlonOptionsToString(LatLonOptions latlonOptions) {
        if (null == latlonOptions) {
            return "(Sort, Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, latlonOptions.getSortEnabled(), "Sort");    
        generateOptionsString(indexFieldStringBuilder, latlonOptions.getSearchEnabled(), "Search");
        generateOptionsString(indexFieldStringBuilder, latlonOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, latlonOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, latlonOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, latlonOptions.getSourceField(), "Source Field");
        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
    
    public static String intOptionsToString(IntOptions intOptions) {
        if (null == intOptions) {
            return "(Sort, Search, Facet, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, intOptions.getSortEnabled(), "Sort");    
        generateOptionsString(indexFieldStringBuilder, intOptions.getSearchEnabled(), "Search");
        generateOptionsString(indexFieldStringBuilder, intOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, intOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, intOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, intOptions.getSourceField(), "Source Field");
        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
    
    /**
     * When options exist the order is Sort, Return, Highlight, then default value, source field
     * and analysis scheme. The fixed default for null options lists Highlight before Return.
     */
    public static String textOptionsToString(TextOptions textOptions) {
        if (null == textOptions) {
            return "(Sort, Highlight, Return)";
        }
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");                
        generateOptionsString(indexFieldStringBuilder, textOptions.getSortEnabled(), "Sort");    
        generateOptionsString(indexFieldStringBuilder, textOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, textOptions.getHighlightEnabled(), "Highlight");
        generateOptionsString(indexFieldStringBuilder, textOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, textOptions.getSourceField(), "Source Field");
        generateOptionsString(indexFieldStringBuilder, textOptions.getAnalysisScheme(), "Analysis Scheme");
        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
    
    /**
     * Same shape as dateOptionsToString; this is the branch used for the "literal" type.
     */
    public static String literalOptionsToString(LiteralOptions literalOptions) {
        if (null == literalOptions) {
            return "(Sort, Search, Facet, Return)";
        }
        
        StringBuilder indexFieldStringBuilder = new StringBuilder();
        indexFieldStringBuilder.append("(");               
        generateOptionsString(indexFieldStringBuilder, literalOptions.getSortEnabled(), "Sort");    
        generateOptionsString(indexFieldStringBuilder, literalOptions.getSearchEnabled(), "Search");
        generateOptionsString(indexFieldStringBuilder, literalOptions.getFacetEnabled(), "Facet");
        generateOptionsString(indexFieldStringBuilder, literalOptions.getReturnEnabled(), "Return");
        generateOptionsString(indexFieldStringBuilder, literalOptions.getDefaultValue(), "Default Value");
        generateOptionsString(indexFieldStringBuilder, literalOptions.getSourceField(), "Source Field");
                        
        indexFieldStringBuilder.append(")");
        return indexFieldStringBuilder.toString();
    }
    
    /**
     * Returns "" for a null status. Otherwise the name goes left-aligned in 30 columns and the
     * state right-aligned in 39, then a parenthesised list of the document suggester's source
     * field, sort expression and fuzzy matching, or "()" when there are no document suggester
     * options.
     */
    public static String suggesterStatusToString(SuggesterStatus status) {
        if (status == null) {
            return "";
        }
        
        Suggester options = status.getOptions();
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter();
        sb.append(formatter.format("%-30s  %39s ", options.getSuggesterName(), status.getStatus().getState()));
    
        StringBuilder suggesterBuilder = new StringBuilder();
        suggesterBuilder.append("(");
        
        if (options.getDocumentSuggesterOptions() != null) {
            generateOptionsString(suggesterBuilder, options.getDocumentSuggesterOptions().getSourceField(), "SourceField");
            generateOptionsString(suggesterBuilder, options.getDocumentSuggesterOptions().getSortExpression(), "SortExpression");
            generateOptionsString(suggesterBuilder, options.getDocumentSuggesterOptions().getFuzzyMatching(), "FuzzyMatching");
        }
        suggesterBuilder.append(")");
        sb.append(suggesterBuilder.toString());
        return sb.toString();
    }
    
    /**
     * Returns "" for a null status. Otherwise it uses the field line format with the expression
     * value in the third column, and adds no option list.
     */
    public static String expressionStatusToString(ExpressionStatus status) {
        if (status == null) {
            return "";
        }
        
        Expression options = status.getOptions();
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter();
        sb.append(formatter.format(FIELD_FORMAT_STRING, options.getExpressionName(), status.getStatus().getState(), options.getExpressionValue()));
        return sb.toString();
    }
    
    /**
     * Maps null, or an object whose text is null or empty, to "Unavailable"; anything else prints
     * through its own toString.
     */
    private static String stringOrUnavailable(Object o) {
        return (o == null || o.toString() == null || "".equals(o.toString())) ? "Unavailable" : o.toString();
    }

    /**
     * Breaks the count into whole hours, then whole minutes of the remainder, then whole seconds.
     * For example, 3 723 000 ms gives 1 hour with 123 000 left, then 2 minutes with 3 000 left,
     * then 3 seconds: "1 hour 2 minutes 3 seconds". Leftover milliseconds are dropped, so 999 ms
     * and negative values return an empty string.
     */
    public static String prettyPrintMilliSeconds(long millis) {
        // Handled separately because the general path would return an empty string for zero.
        if (millis == 0) {
            return "0 seconds";
        }
        long localMillis = millis;
        long hours = 0L;
        long minutes = 0L;
        long seconds = 0L;
        StringBuilder sb = new StringBuilder();
        if (localMillis >= ONE_HR_MS) {
            hours = TimeUnit.HOURS.convert(localMillis, TimeUnit.MILLISECONDS);
            // Skips the saturated values TimeUnit.convert returns on overflow and any non-positive
            // count, so only a real hour count is printed.
            if (Long.MIN_VALUE != hours && Long.MAX_VALUE != hours && hours > 0) {
                sb.append(String.valueOf(hours)).append(" hour");
                if (hours > 1) {
                    sb.append("s ");
                } else {
                    sb.append(" ");
                }
            }
            // Removes the whole hours so the minute step sees only the remainder, e.g. 3 723 000 −
            // 3 600 000 = 123 000.
            localMillis -= TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);
        }

        // Runs only when at least 60 000 ms remain, so a minute part never appears as zero.
        if (localMillis >= ONE_MIN_MS) {
            minutes = TimeUnit.MINUTES.convert(localMillis, TimeUnit.MILLISECONDS);
            if (Long.MIN_VALUE != minutes && Long.MAX_VALUE != minutes && minutes > 0) {
                sb.append(String.valueOf(minutes)).append(" minute");
                if (minutes > 1) {
                    sb.append("s ");
                } else {
                    sb.append(" ");
                }
            }
            localMillis -= TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
        }
        // Truncating conversion: 3 999 ms left gives 3 seconds.
        seconds = TimeUnit.SECONDS.convert(localMillis, TimeUnit.MILLISECONDS);
        if (seconds > 0) {
            sb.append(String.valueOf(seconds)).append(" second");
            if (seconds > 1) {
                sb.append("s");
            }
        }
        // Trim removes the trailing space left after an hour or minute part when nothing follows,
        // so 3 600 000 ms gives "1 hour".
        return sb.toString().trim();
    }

}
