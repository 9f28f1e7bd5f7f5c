package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSFieldOptions;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.service.util.TextOptionsHelper;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.AccessPoliciesStatus;
import com.amazonaws.services.cloudsearch.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.cloudsearch.model.DomainStatus;
import com.amazonaws.services.cloudsearch.model.IndexField;
import com.amazonaws.services.cloudsearch.model.IndexFieldStatus;
import com.amazonaws.services.cloudsearch.model.InternalException;
import com.amazonaws.services.cloudsearch.model.LiteralOptions;
import com.amazonaws.services.cloudsearch.model.NamedRankExpression;
import com.amazonaws.services.cloudsearch.model.OptionStatus;
import com.amazonaws.services.cloudsearch.model.RankExpressionStatus;
import com.amazonaws.services.cloudsearch.model.SourceAttribute;
import com.amazonaws.services.cloudsearch.model.SourceData;
import com.amazonaws.services.cloudsearch.model.SourceDataFunction;
import com.amazonaws.services.cloudsearch.model.SourceDataMap;
import com.amazonaws.services.cloudsearch.model.SourceDataTrimTitle;
import com.amazonaws.services.cloudsearch.model.StemmingOptionsStatus;
import com.amazonaws.services.cloudsearch.model.StopwordOptionsStatus;
import com.amazonaws.services.cloudsearch.model.SynonymOptionsStatus;
import com.amazonaws.services.cloudsearch.model.TextOptions;
import com.amazonaws.services.cloudsearch.model.UIntOptions;

import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Utility class, print methods
 */
public final class CSPrintUtils {

    private static final String CURRENTLY_BEING_ACTIVATED = " (currently being activated).";

    private static final String CURRENTLY_BEING_DELETED = " (currently being deleted).";

    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(CSPrintUtils.class);

    //MILISECOND CONSTANTS
    private static final long ONE_SEC_MS = 1000L;

    /**
     * ONE_MIN_MS is 60,000 and ONE_HR_MS is 3,600,000.
     */
    private static final long ONE_MIN_MS = ONE_SEC_MS * 60;

    private static final long ONE_HR_MS = ONE_MIN_MS * 60;

    private static final String DOMAIN_NAME = "Domain Name: ";

    /**
     * Utitity class - don't instantiate
     */
    private CSPrintUtils() {

    }

    /**
     * The name is left-aligned in 30 columns, the state right-aligned in 39 and the type
     * right-aligned in 11. Widths are minimums, so longer values push later columns right instead
     * of being cut. Rank expressions use the same layout.
     */
    private static final String FIELD_FORMAT_STRING = "%-30s  %39s  %11s ";


    /**
     * Prints the specified domains which are sorted by domain name in ascending order
     *
     * @param configService amazon cloud search client
     * @param statuses      list of domain statuses
     * @param showAll       - Flag to indicate whether all domain details are to be shown
     */
    public static void printDomains(final AmazonCloudSearch configService, final List<DomainStatus> statuses, final boolean showAll) {
        // Get the list of statuses in a TreeMap so that it is sorted on Domain Names
        final TreeMap<String, DomainStatus> sortedStatuses = new TreeMap<String, DomainStatus>();

        // Keyed by domain name, so a repeated name keeps only the last status in the list. Output
        // order is ascending by name.
        for (DomainStatus status : statuses) {
            sortedStatuses.put(status.getDomainName(), status);
        }

        for (String domainName : sortedStatuses.keySet()) {
            printDomain(configService, sortedStatuses.get(domainName), showAll);
        }
    }


    /**
     * Prints a single domain
     *
     * @param status Configuration status of the specified domain
     * @param showAll - Flag to indicate whether all domain details are to be shown
     */
    public static void printDomain(final AmazonCloudSearch configService, final DomainStatus status, final boolean showAll) {
        // A deleted domain prints only its name and a separator. No further service calls are made
        // for it.
        if (status.isDeleted()) {
            log.info(DOMAIN_NAME + status.getDomainName() + CURRENTLY_BEING_DELETED);
            log.info("======================");
            return;
        }

        // A domain missing either endpoint counts as still activating. Its header and details are
        // skipped.
        if (null == status.getDocService().getEndpoint() || null == status.getSearchService().getEndpoint()) {
            log.info(DOMAIN_NAME + stringOrUnavailable(status.getDomainName()) + CURRENTLY_BEING_ACTIVATED);
            log.info("======================");
            return;
        }
        
        printDomainHeader(configService, status);
        
        // showAll costs two extra describe calls per domain, one for index fields and one for rank
        // expressions.
        if (showAll) {
            final List<IndexFieldStatus> indexFieldStatuses = CSIndexFieldAPIWrapper.getIndexFieldList(configService, status.getDomainName());
            final List<RankExpressionStatus> rankExprStatuses = CSRankExpressionAPIWrapper.getRankExpressionList(configService,
                    status.getDomainName());
            
            printDomainDetails(configService, status.getDomainName(), indexFieldStatuses, rankExprStatuses);
        }
        
        log.info("======================");

    }

    private static void printDomainHeader(final AmazonCloudSearch configService,
            final DomainStatus status) {
        // String values go through stringOrUnavailable. The numeric counts are concatenated
        // directly, so a missing count prints as "null".
        log.info(DOMAIN_NAME + stringOrUnavailable(status.getDomainName()));
        log.info("Document Service endpoint: " + stringOrUnavailable(status.getDocService().getEndpoint()));
        log.info("Search Service endpoint: " + stringOrUnavailable(status.getSearchService().getEndpoint()));
        log.info("SearchInstanceType: " + stringOrUnavailable(status.getSearchInstanceType()));
        log.info("SearchPartitionCount: " + status.getSearchPartitionCount());
        log.info("SearchInstanceCount: " + status.getSearchInstanceCount());
        log.info("Searchable Documents: " + status.getNumSearchableDocs());
        log.info("Current configuration changes require a call to IndexDocuments: "
                + ((status.isRequiresIndexDocuments() == Boolean.TRUE) ? "Yes" : "No"));
    }

    /**
     * Prints the Rank Expressions and Index Fields associated with a domain
     *
     * @param configService Configuration service client
     * @param domainName name of the domain
     * @param indexFieldStatuses List of the index field status info.
     * @param rankExprStatuses List of the rank expression status info.
     */
    private static void printDomainDetails(final AmazonCloudSearch configService, final String domainName, final List<IndexFieldStatus> indexFieldStatuses,
            final List<RankExpressionStatus> rankExprStatuses) {


        log.info("\n=== Domain Configuration ===");

        //print access policies
        printAccessDetails(configService, domainName);

        // Access policies are printed before this check, so they appear even when no fields exist.
        if (indexFieldStatuses.isEmpty() && rankExprStatuses.isEmpty()) {

            log.info("Fields:");
            log.info("=======");
            log.info("No fields configured");
            return;
        }
        log.info("");
        log.info("Fields:");
        log.info("=======");
        // Index fields are printed before rank expressions under the one "Fields:" heading.
        if (!indexFieldStatuses.isEmpty()) {
            printIndexFields(indexFieldStatuses);
        }
        if (!rankExprStatuses.isEmpty()) {
            printRankExpressions(rankExprStatuses);
        }
    }

    /**
     * Print out the access policy - if any
     *
     * @param configService CloudSeach configuration API client
     * @param domainName Domain
     */
    public static void printAccessDetails(final AmazonCloudSearch configService, final String domainName) {
        final DescribeServiceAccessPoliciesRequest req = new DescribeServiceAccessPoliciesRequest();
        req.setDomainName(domainName);

        configService.describeServiceAccessPolicies(req);

        final AccessPoliciesStatus status = CSDomainAPIWrapper.getPoliciesStatus(configService, domainName);
        final String policies = status.getOptions();

        log.info("\nAccess Policies:");
        log.info("================");
        log.info("State: " + status.getStatus().getState());

        // A blank or whitespace-only policy is reported as deny-all rather than printed.
        if (policies.trim().length() == 0) {
            log.info("Access policy is empty (i.e. Deny All)");
        } else {
            log.info(policies);
        }
        log.info("");
    }

    /**
     * Prints the list of IndexField of a domain.
     * How the index field is printed, check {@link #indexFieldToString(IndexField, OptionStatus)}.
     *
     * @param statusList a list of {@link com.amazonaws.services.cloudsearch.model.IndexFieldStatus} of a domain
     */
    public static void printIndexFields(final List<IndexFieldStatus> statusList) {
        // The empty-list message appears only for direct callers, because printDomainDetails never
        // passes an empty list.
        if (!statusList.isEmpty()) {
            for (IndexFieldStatus indexFieldStatus: statusList) {
                log.info(indexFieldToString(indexFieldStatus.getOptions(), indexFieldStatus.getStatus()));
            }
        } else {
            log.info("No Index fields are configured.");
        }

    }

    /**
     * Prints the list of all the rank expressions of a domain.
     * How the rank expression is printed, check {@link #rankExprStatusToString(com.amazonaws.services.cloudsearch.model.RankExpressionStatus)}.
     *
     * @param statusList a list of {@link com.amazonaws.services.cloudsearch.model.RankExpressionStatus} of a domain
     */
    public static void printRankExpressions(final List<RankExpressionStatus> statusList) {
        if (!statusList.isEmpty()) {
            for (RankExpressionStatus rankExprStatus: statusList) {
                log.info(rankExprStatusToString(rankExprStatus));
            }
        } else {
            log.info("No rank expressions are configured.");
        }
    }
     
    /**
     * Returns the string representation of an {@link IndexField}.
     * The returned string contains the field name, state and type, followed by the
     * type specific options and the source attributes, if any.
     *
     * @param indexField Represents the configuration (not status) of an index field
     * @param optionStatus Represents an index field's status and configuration
     * @return String representation of an Idnex Field
     */
    public static String indexFieldToString(final IndexField indexField, final OptionStatus optionStatus) {

        // state section
        String state = (optionStatus == null) ? "" : optionStatus.getState();
        // A missing state prints as blank. The pending-deletion note is added only to the
        // Processing and RequiresIndexDocuments states; other states print unchanged.
        if (state == null) {
            state = "";
        } else if (optionStatus != null && optionStatus.isPendingDeletion()) {
            if ("Processing".equals(state)) {
                state = state + " (deleting)";
            } else if ("RequiresIndexDocuments".equals(state)) {
                state = state + " (pending deletion)";
            }
        }

        // basic info
        final StringBuilder sb = new StringBuilder();
        // format() returns the Formatter itself; appending it adds the formatted text through its
        // toString.
        final Formatter formatter = new Formatter();
        sb.append(formatter.format(CSPrintUtils.FIELD_FORMAT_STRING,
                indexField.getIndexFieldName(), state, indexField.getIndexFieldType()));

        // text information
        if (indexField.getIndexFieldType().equalsIgnoreCase("text")) {
            sb.append(CSPrintUtils.textOptionsToString(indexField.getTextOptions()));
        }

        // literal information
        if (indexField.getIndexFieldType().equalsIgnoreCase("literal")) {
            sb.append(CSPrintUtils.literalOptionsToString(indexField.getLiteralOptions()));
        }

        // uint information
        if (indexField.getIndexFieldType().equalsIgnoreCase("uint")) {
            sb.append(CSPrintUtils.uintOptionsToString(indexField.getUIntOptions()));
        }

        // source attributes (sources and functions)
        final List<SourceAttribute> attrs = indexField.getSourceAttributes();
        // Each attribute renders as one bracket group with no separator between groups, e.g. "
        // Sources: [function:Copy,name:title][function:Map,name:genre]".
        if (!attrs.isEmpty()) {
            sb.append(" Sources: ");

            for (SourceAttribute attr : attrs) {
                final String sourceDataFunction = attr.getSourceDataFunction();
                sb.append("[function:").append(sourceDataFunction);
                // The function name is compared case-sensitively with the enum names. An
                // unrecognised function renders as just "[function:X]".
                if (sourceDataFunction.equals(SourceDataFunction.Copy.toString())) {
                    final SourceData source = attr.getSourceDataCopy();
                    appendIfNonNull(sb, ",name", source.getSourceName());
                    appendIfNonNull(sb, ",default", source.getDefaultValue());
                } else if (sourceDataFunction.equals(SourceDataFunction.TrimTitle.toString())) {
                    final SourceDataTrimTitle source = attr.getSourceDataTrimTitle();
                    appendIfNonNull(sb, ",name", source.getSourceName());
                    appendIfNonNull(sb, ",default", source.getDefaultValue());
                    appendIfNonNull(sb, ",separator", source.getSeparator());
                    appendIfNonNull(sb, ",language", source.getLanguage());
                } else if (sourceDataFunction.equals(SourceDataFunction.Map.toString())) {
                    final SourceDataMap source = attr.getSourceDataMap();
                    appendIfNonNull(sb, ",name", source.getSourceName());
                    appendIfNonNull(sb, ",default", source.getDefaultValue());
                    final Map<String, String> cases = source.getCases();
                    if (cases != null && cases.size() > 0) {
                        sb.append(",cases{");
                        boolean first = true;
                        for (String key : cases.keySet()) {
                            // every case after the first is separated by a comma
                            final String value = cases.get(key);
                            // The value was read before the key gets its comma prefix, so the map
                            // lookup uses the real key. Two cases a=1 and b=2 print as
                            // "cases{a:1,b:2}", in the map's iteration order.
                            if (first) {
                                first = false;
                            } else {
                                key = "," + key;
                            }
                            appendIfNonNull(sb, key, value);
                        }
                        sb.append("}");
                    }
                }
                sb.append("]");
            }
        }

        return sb.toString();
    }

    /**
     * Appends a key:value pair to an existing stringbuilder IFF the prefix and value are non-null (null StringBuilder will be ignored)
     * 
     * @param sb existing stringbuilder
     * @param prefix prefix
     * @param value value for prefix
     */
    private static void appendIfNonNull(final StringBuilder sb, final String prefix, final String value) {
        // Any null argument means nothing is appended. Unset options vanish from the output
        // instead of printing "null".
        if (sb != null && prefix != null && value != null) {
            sb.append(prefix).append(":").append(value);
        }
    }

    /**
     * Format for printing the UInt options
     * @param uintOptions specified options
     * @return string representing the unint options
     */
    public static String uintOptionsToString(final UIntOptions uintOptions) {
        /** append if non-null is used to format the output */
        if (null == uintOptions) {
            // Null options render as "()", the same as an options object with nothing set.
            return "()";
        }
        final Integer defaultValue = uintOptions.getDefaultValue();

        final StringBuilder sb = new StringBuilder();


        sb.append("(");

        // A default of 5 gives "(default:5)"; no default gives "()".
        appendIfNonNull(sb, "default", defaultValue == null ? null : defaultValue.toString());

        sb.append(")");

        return sb.toString();
    }


    /**
     * Returns the string representation of a {@link com.amazonaws.services.cloudsearch.model.TextOptions}.
     * The returned string is in the following format:
     * (Facet Result default: )
     *
     * @param textOptions Represents the configuration (not status) of an index field
     * @return String representation of an Idnex Field
     */
    public static String textOptionsToString(final TextOptions textOptions) {
        /** append if non-null is used to format the output */
        if (null == textOptions) {
            return "()";
        }
        
        final StringBuilder sb = new StringBuilder();

        sb.append("(");
        // A null flag counts as false. With facet and result on and default "x" the result is
        // "(Facet Result default:x)".
        boolean test = null != textOptions.getFacetEnabled()
                && textOptions.getFacetEnabled();
        if (test) {
            sb.append("Facet");
        }

        test = null != textOptions.getResultEnabled()
                && textOptions.getResultEnabled();
        if (test) {
            // A length above 1 means something already follows "(", so a separating space is
            // needed.
            if (sb.length() > 1) {
                sb.append(" ");
            }
            sb.append("Result");
        }

        final String defaultValue = textOptions.getDefaultValue();
        if (null != defaultValue) {
            if (sb.length() > 1) {
                sb.append(" ");
            }
            appendIfNonNull(sb, "default", defaultValue);
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Returns the string representation of a {@link com.amazonaws.services.cloudsearch.model.LiteralOptions}.
     * The returned string is in the following format:
     * (Search Facet Result default: )
     *
     * @param literalOptions Represents the configuration (not status) of an index literal field
     * @return String representation of an Index Literal Field
     */
    public static String literalOptionsToString(final LiteralOptions literalOptions) {
        /** append if non-null is used to format the output */
        if (null == literalOptions) {
            return "()";
        }
        
        final StringBuilder sb = new StringBuilder();

        sb.append("(");
        // With all three flags on and default "x" the result is "(Search Facet Result default:x)".
        boolean test = null != literalOptions.getSearchEnabled()
                && literalOptions.getSearchEnabled();
        if (test) {
            sb.append("Search");
        }

        test = null != literalOptions.getFacetEnabled()
                && literalOptions.getFacetEnabled();
        if (test) {
            if (sb.length() > 1) {
                sb.append(" ");
            }
            sb.append("Facet");
        }

        test = null != literalOptions.getResultEnabled()
                && literalOptions.getResultEnabled();
        if (test) {
            if (sb.length() > 1) {
                sb.append(" ");
            }
            sb.append("Result");
        }

        final String defaultValue = literalOptions.getDefaultValue();
        if (null != defaultValue) {
            if (sb.length() > 1) {
                sb.append(" ");
            }
            appendIfNonNull(sb, "default", defaultValue);
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Returns the string representation of a {@link RankExpressionStatus}.
     *
     * @param status an {@link RankExpressionStatus} instance
     * @return string representation of a {@link RankExpressionStatus}
     */
    public static String rankExprStatusToString(final RankExpressionStatus status) {
        // A null status yields an empty string. Its options and state are expected to be present.
        if (status == null) {
            return "";
        }

        final NamedRankExpression  options = status.getOptions();

        // basic info
        final StringBuilder sb = new StringBuilder();
        final Formatter formatter = new Formatter();
        // FIELD_FORMAT_STRING makes rank expressions line up under index fields. The expression
        // text takes the type column.
        sb.append(formatter.format(FIELD_FORMAT_STRING,
                options.getRankName(), status.getStatus().getState(), options.getRankExpression()));

        return sb.toString();
    }


    /**
     * Print the field options to terminal (useful for testing).
     * @param options CSFieldOptions object generated from commandline argument processing
     */
    public static void printFieldOptions(final CSFieldOptions options) {
        // Facet option
        if (options.isFacetSpecified()) {
            log.info("Facet " + options.isFacet());
        } else {
            log.info("Facet was not specified");
        }
        // Search option
        if (options.isSearchSpecified()) {
            log.info("Search " + options.isSearch());
        } else {
            log.info("Search was not specified");
        }
        // Result option
        if (options.isResultSpecified()) {
            log.info("Result " + options.isResult());
        } else {
            log.info("Result was not specified");
        }
    }

    private static String stringOrUnavailable(final Object o) {
        
        // Null or empty text becomes "Unavailable"; whitespace-only text is returned as it is.
        if (o != null && o.toString() != null && !o.toString().isEmpty()) {
            return o.toString();
        }
        else return "Unavailable";
    }
    
    /**
     * Print this number of milliseconds in a more human readable format
     *
     * @param millis number of milliseconds to pretty print - if 0 - will return "0 seconds"
     * @return human readable string to represent the duration in a nicer format
     */
    public static String prettyPrintMilliSeconds(final long millis) {

        // Apart from zero, any value under one second, and any negative value, yields an empty
        // string. The seconds step truncates toward zero and nothing else is appended.
        if (millis == 0) {
            return "0 seconds";
        }

        final StringBuilder sb = new StringBuilder();

        long localMillis = millis;

        if (localMillis >= ONE_HR_MS) {
            // Each unit truncates and the leftover milliseconds are dropped. For example,
            // 3,725,000 ms gives 1 hour, then 2 minutes from 125,000, then 5 seconds from 5,000:
            // "1 hour 2 minutes 5 seconds".
            final long hours = TimeUnit.HOURS.convert(localMillis, TimeUnit.MILLISECONDS);
            if (Long.MIN_VALUE != hours && Long.MAX_VALUE != hours && hours > 0) {
                sb.append(String.valueOf(hours)).append(" hour");
                if (hours > 1) {
                    sb.append("s ");
                } else {
                    sb.append(" ");
                }
            }
            // The whole hours are subtracted so the minutes step sees only the remainder.
            localMillis -= TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);
        }

        if (localMillis >= ONE_MIN_MS) {
            final long minutes = TimeUnit.MINUTES.convert(localMillis, TimeUnit.MILLISECONDS);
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

        final long seconds = TimeUnit.SECONDS.convert(localMillis, TimeUnit.MILLISECONDS);

        if (seconds > 0) {
            sb.append(String.valueOf(seconds)).append(" second");
            if (seconds > 1) {
                sb.append("s");
            }
        }


        // trim removes the trailing space left when no seconds follow, e.g. 3,600,000 gives "1
        // hour".
        return sb.toString().trim();


    }
    
    /**
     * Fetches and prints the domain stop words.
     * @param configService CloudSearch config service client
     * @param domainName domain to fetch stop words from
     * @throws IllegalStateException if the stopwords options status is null
     */
    public static void printStopWords(final AmazonCloudSearch configService, final String domainName) throws IllegalStateException {
        final StopwordOptionsStatus stopwordOptionsStatus = CSDomainAPIWrapper.getStopWordsStatus(configService, domainName);
        
        // A response with any null part throws rather than printing a partial section.
        if (null == stopwordOptionsStatus || null == stopwordOptionsStatus.getOptions() || null == stopwordOptionsStatus.getStatus()) {
            throw new IllegalStateException("Null value returned for stopword options status");
        }
        
        printDomainStopWords(stopwordOptionsStatus.getOptions(), stopwordOptionsStatus.getStatus().getState());
    }
    
    /**
     * Helper method for printing stop words
     * @param jsonStopwords stopwords json
     * @param state option state
     */
    private static void printDomainStopWords(final String jsonStopwords, final String state) {
        log.info("\n===== Stop Words =====");
        log.info("State: " + state);
        log.info("======================");
        
        try {
            // A JSON parse failure is rethrown as the SDK's unchecked InternalException. Only the
            // message is kept; the original exception is not attached.
            final List<String> stopwords = TextOptionsHelper.stopwordListFromJson(jsonStopwords);
            for (String stopword : stopwords) {
                log.info(stopword);
            }
        } catch (CSInvalidTypeException e) {
            throw new InternalException(e.getMessage());
        }

    }
    
    /**
     * Fetches and prints the domain stems.
     * @param configService CloudSearch config service client
     * @param domainName domain to fetch stems from
     * @throws IllegalStateException if the stems options status is null
     */
    public static void printStems(final AmazonCloudSearch configService, final String domainName) throws IllegalStateException {
        final StemmingOptionsStatus stemmingOptionsStatus = CSDomainAPIWrapper.getStemmingStatus(configService, domainName);
        
        if (null == stemmingOptionsStatus || null == stemmingOptionsStatus.getOptions() || null == stemmingOptionsStatus.getStatus()) {
            throw new IllegalStateException("Null value returned for stems options status");
        }
        
        printDomainStems(stemmingOptionsStatus.getOptions(), stemmingOptionsStatus.getStatus().getState());
    }

    /**
     * Helper method for printing stems
     * @param jsonStems stems json
     * @param state option state
     */
    private static void printDomainStems(final String jsonStems, final String state) {
        log.info("\n===== Stems =====");
        log.info("State: " + state);
        log.info("======================");
        
        try {
            final Map<String, String> stems = TextOptionsHelper.stemMapFromJson(jsonStems);
            // Stems print one per line as "term: stem", in the parsed map's iteration order.
            for (String term : stems.keySet()) {
                log.info(term  + ": " + stems.get(term));
            }
        } catch (CSInvalidTypeException e) {
            throw new InternalException(e.getMessage());
        }

    }

    /**
     * Fetches and prints the domain synonyms.
     * @param configService CloudSearch config service client
     * @param domainName domain to fetch synonyms from
     * @throws IllegalStateException if the synonyms options status is null
     */
    public static void printSynonyms(final AmazonCloudSearch configService, final String domainName) throws IllegalStateException {
        final SynonymOptionsStatus synonymOptionsStatus = CSDomainAPIWrapper.getSynonymsStatus(configService, domainName);
        
        if (null == synonymOptionsStatus || null == synonymOptionsStatus.getOptions() || null == synonymOptionsStatus.getStatus()) {
            throw new IllegalStateException("Null value returned for synonym options status");
        }
        
        printDomainSynonyms(synonymOptionsStatus.getOptions(), synonymOptionsStatus.getStatus().getState());
    }

    /**
     * Helper method for printing domain synonyms
     * @param jsonSynonyms synonyms json
     * @param state option state
     */
    private static void printDomainSynonyms(final String jsonSynonyms, final String state) {
        log.info("\n===== Synonyms =====");
        log.info("State: " + state);
        log.info("======================");
        
        try {
            final Map<String, List<String>> synonyms = TextOptionsHelper.synonymMapFromJson(jsonSynonyms);
            for (String term : synonyms.keySet()) {
                // Each synonym list is printed with List.toString, e.g. "car: [auto, automobile]".
                log.info(term  + ": " + synonyms.get(term).toString());
            }
        } catch (CSInvalidTypeException e) {
            throw new InternalException(e.getMessage());
        }

    }

}
