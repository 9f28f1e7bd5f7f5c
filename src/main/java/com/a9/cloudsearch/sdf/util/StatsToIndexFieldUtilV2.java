package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.a9.cloudsearchv2.utils.CSIndexFieldAPIWrapper;
import com.amazonaws.services.cloudsearchv2.model.DateArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.DateOptions;
import com.amazonaws.services.cloudsearchv2.model.DoubleArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.DoubleOptions;
import com.amazonaws.services.cloudsearchv2.model.IndexField;
import com.amazonaws.services.cloudsearchv2.model.IntArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.IntOptions;
import com.amazonaws.services.cloudsearchv2.model.LatLonOptions;
import com.amazonaws.services.cloudsearchv2.model.LiteralArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.LiteralOptions;
import com.amazonaws.services.cloudsearchv2.model.TextArrayOptions;
import com.amazonaws.services.cloudsearchv2.model.TextOptions;

/**
 * Proposes an API 2013 index field from field statistics: int, double, date or latlon when every
 * value is one, literal for short tokens without whitespace, text otherwise; the array form of the
 * type when a document holds several values (literal-array for lat,lon pairs, which have no array
 * form). Options are left at the service defaults, except that text fields get the default analysis
 * scheme. The type is always set.
 */
public final class StatsToIndexFieldUtilV2 {
    private StatsToIndexFieldUtilV2() {
    }

    public static IndexField createIndexField(String name, FieldStatistics stats) {
        String type = stats.isAllInt() ? "int" : stats.isAllDouble() ? "double" : stats.isAllDate() ? "date"
                : stats.isAllLatLon() ? "latlon" : stats.isShortToken() ? "literal" : "text";
        if (stats.isMultiValued()) {
            type = "latlon".equals(type) ? "literal-array" : type + "-array";
        }
        IndexField field = new IndexField().withIndexFieldName(name).withIndexFieldType(type);
        String scheme = CSIndexFieldAPIWrapper.DEFAULT_ANALYSIS_SCHEME;
        switch (type) {
            case "int": field.setIntOptions(new IntOptions()); break;
            case "double": field.setDoubleOptions(new DoubleOptions()); break;
            case "date": field.setDateOptions(new DateOptions()); break;
            case "latlon": field.setLatLonOptions(new LatLonOptions()); break;
            case "literal": field.setLiteralOptions(new LiteralOptions()); break;
            case "text": field.setTextOptions(new TextOptions().withAnalysisScheme(scheme)); break;
            case "int-array": field.setIntArrayOptions(new IntArrayOptions()); break;
            case "double-array": field.setDoubleArrayOptions(new DoubleArrayOptions()); break;
            case "date-array": field.setDateArrayOptions(new DateArrayOptions()); break;
            case "literal-array": field.setLiteralArrayOptions(new LiteralArrayOptions()); break;
            default: field.setTextArrayOptions(new TextArrayOptions().withAnalysisScheme(scheme)); break;
        }
        return field;
    }
}
