/*
 * Static calls on a caller-supplied 2011 configuration client that describe, define and delete the
 * index fields of a named domain, plus createIndexField, which turns parsed cs-configure-fields
 * arguments into an IndexField ready for defineIndexField. Each call builds a fresh request from
 * its parameters. No exception is caught, so service errors reach the caller unchanged. Only the
 * logger is shared, and only deleteIndexField writes to it.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSConfigureFieldsArgsHandler;
import com.a9.cloudsearch.arghandling.CSFieldOptions;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DefineIndexFieldRequest;
import com.amazonaws.services.cloudsearch.model.DeleteIndexFieldRequest;
import com.amazonaws.services.cloudsearch.model.DescribeIndexFieldsRequest;
import com.amazonaws.services.cloudsearch.model.IndexField;
import com.amazonaws.services.cloudsearch.model.IndexFieldStatus;
import com.amazonaws.services.cloudsearch.model.LiteralOptions;
import com.amazonaws.services.cloudsearch.model.SourceAttribute;
import com.amazonaws.services.cloudsearch.model.SourceData;
import com.amazonaws.services.cloudsearch.model.SourceDataFunction;
import com.amazonaws.services.cloudsearch.model.TextOptions;
import com.amazonaws.services.cloudsearch.model.UIntOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Wrapper for the index field calls of the 2011 configuration API, and the mapping of the
 * "cs-configure-fields" arguments onto an index field.
 */
public class CSIndexFieldAPIWrapper {

    private static final Logger log = Logger.getLogger(CSIndexFieldAPIWrapper.class);

    /**
     * @return the fields as the service reports them; the SDK gives an empty list when there are none.
     */
    public static List<IndexFieldStatus> getIndexFieldList(AmazonCloudSearch configService, String domainName) {
        DescribeIndexFieldsRequest req = new DescribeIndexFieldsRequest();
        req.setDomainName(domainName);
        // The list comes back exactly as the service sent it, with no filtering or sorting.
        return configService.describeIndexFields(req).getIndexFields();
    }

    /**
     * Fields keyed by name; a later entry of the same name replaces an earlier one.
     */
    public static Map<String, IndexField> getAllIndexFields(AmazonCloudSearch configService, String domainName) {
        Map<String, IndexField> ret = new HashMap<String, IndexField>();
        for (IndexFieldStatus status : getIndexFieldList(configService, domainName)) {
            // The key is the name inside each status's options. With duplicate names, the HashMap
            // keeps the last one listed.
            ret.put(status.getOptions().getIndexFieldName(), status.getOptions());
        }
        return ret;
    }

    public static void deleteIndexField(AmazonCloudSearch configService, String domainName, String fieldName) {
        DeleteIndexFieldRequest req = new DeleteIndexFieldRequest();
        req.setDomainName(domainName);
        req.setIndexFieldName(fieldName);
        configService.deleteIndexField(req);
        // This is reached only after the delete call returns, so a failed delete logs nothing.
        log.info("Deleted 1 Index Field");
    }

    /**
     * @return the field status from the service response for the definition just sent.
     */
    public static IndexFieldStatus defineIndexField(AmazonCloudSearch configService, String domainName, IndexField field) {
        DefineIndexFieldRequest req = new DefineIndexFieldRequest();
        req.setDomainName(domainName);
        req.setIndexField(field);
        return configService.defineIndexField(req).getIndexField();
    }

    /**
     * Build the field from the validated arguments. Only the options given with --option are set; the others
     * are left to the service's defaults. Each --source name[:default] becomes a Copy source attribute.
     */
    public static IndexField createIndexField(CSConfigureFieldsArgsHandler ah) {
        // Name and type are always set. At most one of the options branches below adds
        // type-specific options. If none of the three type checks matches, the field carries only
        // name, type and any sources.
        IndexField field = new IndexField().withIndexFieldName(ah.getFieldName()).withIndexFieldType(ah.getFieldType());
        CSFieldOptions fo = ah.getFieldOptions();
        if (ah.isTextField()) {
            TextOptions options = new TextOptions();
            // Each "Specified" check separates an option that was not given from one given as
            // false. An option that was not given stays unset, so the service default applies. An
            // option turned off is sent explicitly as false.
            if (fo.isFacetSpecified()) {
                options.setFacetEnabled(fo.isFacet());
            }
            if (fo.isResultSpecified()) {
                options.setResultEnabled(fo.isResult());
            }
            // Only text fields get a text processor here. Literal fields get search, facet and
            // result, while uint fields get only a default value.
            if (ah.hasTextProcessor()) {
                options.setTextProcessor(ah.getTextProcessor());
            }
            field.setTextOptions(options);
        } else if (ah.isLiteralField()) {
            LiteralOptions options = new LiteralOptions();
            if (fo.isSearchSpecified()) {
                options.setSearchEnabled(fo.isSearch());
            }
            if (fo.isFacetSpecified()) {
                options.setFacetEnabled(fo.isFacet());
            }
            if (fo.isResultSpecified()) {
                options.setResultEnabled(fo.isResult());
            }
            field.setLiteralOptions(options);
        } else if (ah.isUintField()) {
            UIntOptions options = new UIntOptions();
            if (ah.hasDefaultValue()) {
                options.setDefaultValue(ah.getDefaultValue());
            }
            field.setUIntOptions(options);
        }
        // A null source list leaves the field's source attributes unset. A non-null but empty list
        // sets an empty list.
        if (ah.getFieldSources() != null) {
            List<SourceAttribute> sources = new ArrayList<SourceAttribute>();
            for (String spec : ah.getFieldSources()) {
                SourceData data = new SourceData().withSourceName(ah.sourceFieldName(spec));
                String dflt = ah.sourceFieldDefault(spec);
                // An empty default means the spec named no default, so the SourceData is sent
                // without one. The string must not be null, since isEmpty is called on it.
                if (!dflt.isEmpty()) {
                    data.setDefaultValue(dflt);
                }
                // Every source uses the Copy function, and the attributes keep the order in which
                // the specs were given.
                sources.add(new SourceAttribute().withSourceDataFunction(SourceDataFunction.Copy)
                        .withSourceDataCopy(data));
            }
            field.setSourceAttributes(sources);
        }
        return field;
    }
}
