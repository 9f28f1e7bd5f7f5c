/*
 * Static helpers for the CloudSearch configuration service that list a domain's index fields,
 * define or delete one field, and build an IndexField from parsed command-line arguments.
 * createIndexField sets the name and type from the argument handler, then dispatches on the type
 * string to one private setter. That setter fills a fresh options object and attaches it to the
 * field. A field built this way can be sent by defineIndexField, which returns the status the
 * service reports. The only shared state is the logger and the default analysis scheme constant.
 */
package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearchv2.arghandling.CSConfigureFieldsArgsHandler;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DateArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.DateOptions;
import com.amazonaws.services.cloudsearchv2.model.DefineIndexFieldRequest;
import com.amazonaws.services.cloudsearchv2.model.DefineIndexFieldResult;
import com.amazonaws.services.cloudsearchv2.model.DeleteIndexFieldRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeIndexFieldsRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeIndexFieldsResult;
import com.amazonaws.services.cloudsearchv2.model.DoubleArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.DoubleOptions;
import com.amazonaws.services.cloudsearchv2.model.IndexField;
import com.amazonaws.services.cloudsearchv2.model.IndexFieldStatus;
import com.amazonaws.services.cloudsearchv2.model.IntArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.IntOptions;
import com.amazonaws.services.cloudsearchv2.model.LatLonOptions;
import com.amazonaws.services.cloudsearchv2.model.LiteralArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.LiteralOptions;
import com.amazonaws.services.cloudsearchv2.model.TextArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.TextOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CSIndexFieldAPIWrapper {
    
    private static final Logger log = Logger.getLogger(CSIndexFieldAPIWrapper.class);

    /**
     * Analysis scheme name given to text and text-array fields whenever the arguments do not name
     * one.
     */
    public static final String DEFAULT_ANALYSIS_SCHEME = "_en_default_";

    /**
     * Sends a single DescribeIndexFields request for the domain and returns the service's list as
     * received. Both listing helpers below call this, so each of their calls costs one round trip
     * to the service.
     */
    public static List<IndexFieldStatus> getIndexFieldList(AmazonCloudSearch configService, String domainName) {
        DescribeIndexFieldsRequest req = new DescribeIndexFieldsRequest();
        req.setDomainName(domainName);
        DescribeIndexFieldsResult res = configService.describeIndexFields(req);
        return res.getIndexFields();
    }

    /**
     * Returns the field names in the order the service listed them.
     */
    public static List<String> getAllFieldNames(AmazonCloudSearch configService, String domainName) {
        ArrayList<String> ret = new ArrayList<String>();
        List<IndexFieldStatus> indexFields = getIndexFieldList(configService, domainName);
        // A null list from the service yields an empty result instead of a NullPointerException in
        // the loop.
        if (null != indexFields) {
            for (IndexFieldStatus status : indexFields) {
                ret.add(status.getOptions().getIndexFieldName());
            }
        }
        return ret;
    }
    
    /**
     * Maps each field name to its IndexField options. Because this is a HashMap, the service's
     * order is not kept, and if a name appeared twice the later entry would replace the earlier
     * one.
     */
    public static Map<String, IndexField> getAllIndexFields(AmazonCloudSearch configService, String domainName) {
        Map<String, IndexField> ret = new HashMap<String, IndexField>();
        List<IndexFieldStatus> indexFields = getIndexFieldList(configService, domainName);
        if (null != indexFields) {
            for (IndexFieldStatus status : indexFields) {
                ret.put(status.getOptions().getIndexFieldName(), status.getOptions());
            }
        }
        return ret;
    }
    
    /**
     * Removes one named field from the domain.
     */
    public static void deleteIndexField(AmazonCloudSearch configService, String domainName, String fieldName) {
        DeleteIndexFieldRequest req = new DeleteIndexFieldRequest();
        req.setDomainName(domainName);
        req.setIndexFieldName(fieldName);
        configService.deleteIndexField(req);
        // Logged only after deleteIndexField returns, so a call that throws logs nothing.
        log.info("Deleted 1 Index Field");
    }
    
    /**
     * Sends the given field in a DefineIndexFieldRequest and returns the IndexFieldStatus from the
     * result.
     */
    public static IndexFieldStatus defineIndexField(AmazonCloudSearch configService, String domainName, IndexField field) {
        DefineIndexFieldRequest req = new DefineIndexFieldRequest();
        req.setDomainName(domainName);
        req.setIndexField(field);
        DefineIndexFieldResult result = configService.defineIndexField(req);
        return result.getIndexField();
    }

    /**
     * Builds an IndexField from the argument handler without contacting the service. The switch on
     * a String throws NullPointerException if the field type is null. Any type that is not listed,
     * including "int", falls to the default branch and gets IntOptions. For example, "int" and
     * "foo" both get IntOptions, while the type recorded on the field stays whatever was given.
     */
    public static IndexField createIndexField(CSConfigureFieldsArgsHandler ah) {
        IndexField field = new IndexField().withIndexFieldName(ah.getFieldName()).withIndexFieldType(ah.getFieldType());
        switch (ah.getFieldType()) {
            case "literal":
                setLiteralOptions(field, ah);
                break;
            case "double":
                setDoubleOptions(field, ah);
                break;
            case "text":
                setTextOptions(field, ah);
                break;
            case "date":
                setDateOptions(field, ah);
                break;
            case "latlon":
                setLatLonOptions(field, ah);
                break;
            case "literal-array":
                setLiteralArrayOptions(field, ah);
                break;
            case "text-array":
                setTextArrayOptions(field, ah);
                break;
            case "date-array":
                setDateArrayOptions(field, ah);
                break;
            case "double-array":
                setDoubleArrayOptions(field, ah);
                break;
            case "int-array":
                setIntArrayOptions(field, ah);
                break;
            default:
                setIntOptions(field, ah);
                break;
        }
        // Exactly one options object, the one matching the switch branch, has been attached at
        // this point.
        return field;
    }
    
    private static void setLiteralOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        LiteralOptions options = new LiteralOptions();
        // Flags are only ever set to false. When an argument is on, the flag stays null and the
        // request carries no value for it, so the service applies its own default. The same
        // pattern holds in every setter below.
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSort()) {
            options.withSortEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        // Literal defaults are passed through as the raw string from the arguments.
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            options.setSourceField(ah.getSourceField());
        }
        field.setLiteralOptions(options);
    }
    
    /**
     * Text options have no facet or search flags, so the facet and search arguments are ignored
     * for this type; highlight is checked instead.
     */
    private static void setTextOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        TextOptions options = new TextOptions();
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isHighlight()) {
            options.withHighlightEnabled(false);
        }
        if (!ah.isSort()) {
            options.withSortEnabled(false);
        }
        // The analysis scheme is always set, either the named scheme or DEFAULT_ANALYSIS_SCHEME,
        // so a text field never goes out without one.
        if (ah.hasAnalysisScheme()) {
            options.setAnalysisScheme(ah.getAnalysisSchemeName());
        } else {
            // Provide default analysis scheme
            options.setAnalysisScheme(DEFAULT_ANALYSIS_SCHEME);
        }
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            options.setSourceField(ah.getSourceField());
        }
        field.setTextOptions(options);
    }
    
    private static void setDateOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        DateOptions options = new DateOptions();
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (!ah.isSort()) {
            options.withSortEnabled(false);
        }
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            options.setSourceField(ah.getSourceField());
        }
        field.setDateOptions(options);
    }
    
    private static void setDoubleOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        DoubleOptions options = new DoubleOptions();
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (!ah.isSort()) {
            options.withSortEnabled(false);
        }
        if (ah.hasDefaultValue()) {
            // The default string is parsed as a double: "1.5" becomes 1.5, while "abc" throws
            // NumberFormatException and no options are attached to the field.
            options.setDefaultValue(Double.parseDouble(ah.getDefaultValue()));
        }
        if (ah.hasSourceField()) {
            options.setSourceField(ah.getSourceField());
        }
        field.setDoubleOptions(options);
    }
    
    /**
     * Latitude/longitude options accept all four flags, and the default value stays the unparsed
     * string.
     */
    private static void setLatLonOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        LatLonOptions options = new LatLonOptions();
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (!ah.isSort()) {
            options.withSortEnabled(false);
        }
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            options.setSourceField(ah.getSourceField());
        }
        field.setLatLonOptions(options);
    }
    
    /**
     * Array options have no sort flag, so the sort argument is ignored for literal-array fields.
     */
    private static void setLiteralArrayOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        LiteralArrayOptions options = new LiteralArrayOptions();
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            // Array option types take setSourceFields. The single source-field argument is passed
            // unchanged as that one string.
            options.setSourceFields(ah.getSourceField());
        }
        field.setLiteralArrayOptions(options);
    }
    
    /**
     * Text-array options check only return and highlight, so the facet, search and sort arguments
     * have no effect here.
     */
    private static void setTextArrayOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        TextArrayOptions options = new TextArrayOptions();
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isHighlight()) {
            options.withHighlightEnabled(false);
        }
        if (ah.hasAnalysisScheme()) {
            options.setAnalysisScheme(ah.getAnalysisSchemeName());
        } else {
            // Provide default analysis scheme
            options.setAnalysisScheme(DEFAULT_ANALYSIS_SCHEME);
        }
        // The default and source fields are applied after the analysis scheme, but none of these
        // steps depends on another, so their order does not change the result.
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            options.setSourceFields(ah.getSourceField());
        }
        field.setTextArrayOptions(options);
    }
    
    /**
     * Date-array defaults stay strings, like the single date type; only facet, return and search
     * are checked.
     */
    private static void setDateArrayOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        DateArrayOptions options = new DateArrayOptions();
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(ah.getDefaultValue());
        }
        if (ah.hasSourceField()) {
            options.setSourceFields(ah.getSourceField());
        }
        field.setDateArrayOptions(options);
    }
    
    /**
     * Same flags as the other numeric arrays, with the default parsed the same way as for single
     * doubles.
     */
    private static void setDoubleArrayOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        DoubleArrayOptions options = new DoubleArrayOptions();
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (ah.hasDefaultValue()) {
            // A non-numeric default throws NumberFormatException here, leaving the field without
            // double-array options.
            options.setDefaultValue(Double.parseDouble(ah.getDefaultValue()));
        }
        if (ah.hasSourceField()) {
            options.setSourceFields(ah.getSourceField());
        }
        field.setDoubleArrayOptions(options);
    }
    
    private static void setIntArrayOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        IntArrayOptions options = new IntArrayOptions();
        // The default is parsed before any flag is set. "42" becomes 42L, while "4.2" throws
        // NumberFormatException before the options are attached to the field.
        if (ah.hasDefaultValue()) {
            options.setDefaultValue(Long.parseLong(ah.getDefaultValue()));
        }
        if (ah.hasSourceField()) {
            options.setSourceFields(ah.getSourceField());
        }
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        field.setIntArrayOptions(options);
    }
    
    /**
     * Reached for "int" and for every unlisted type through the default branch of
     * createIndexField. Unlike int-array, it also checks the sort flag.
     */
    private static void setIntOptions(IndexField field, CSConfigureFieldsArgsHandler ah) {
        IntOptions options = new IntOptions();
        if (ah.hasDefaultValue()) {
            // Long.parseLong rejects decimals and values outside the long range, so a default such
            // as "9223372036854775808" throws here.
            options.setDefaultValue(Long.parseLong(ah.getDefaultValue()));
        }
        if (ah.hasSourceField()) {
            options.setSourceField(ah.getSourceField());
        }
        if (!ah.isFacet()) {
            options.withFacetEnabled(false);
        }
        if (!ah.isReturn()) {
            options.withReturnEnabled(false);
        }
        if (!ah.isSearch()) {
            options.withSearchEnabled(false);
        }
        if (!ah.isSort()) {
            options.withSortEnabled(false);
        }
        field.setIntOptions(options);
    }
}
