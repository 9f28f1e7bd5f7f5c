package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.amazonaws.services.cloudsearch.model.IndexField;
import com.amazonaws.services.cloudsearch.model.IndexFieldType;
import com.amazonaws.services.cloudsearch.model.LiteralOptions;
import com.amazonaws.services.cloudsearch.model.TextOptions;
import com.amazonaws.services.cloudsearch.model.UIntOptions;

/**
 * Proposes an API 2011 index field from field statistics: uint when every value is an unsigned
 * 32-bit integer, literal (searchable, facetable, returned) for short tokens without whitespace,
 * text (returned) otherwise. The type is always set.
 */
public final class StatsToIndexFieldUtil {
    private StatsToIndexFieldUtil() {
    }

    public static IndexField createIndexField(String name, FieldStatistics stats) {
        IndexField field = new IndexField().withIndexFieldName(name);
        if (stats.isAllUInt()) {
            field.withIndexFieldType(IndexFieldType.Uint).withUIntOptions(new UIntOptions());
        } else if (stats.isShortToken()) {
            field.withIndexFieldType(IndexFieldType.Literal).withLiteralOptions(
                    new LiteralOptions().withSearchEnabled(true).withFacetEnabled(true).withResultEnabled(true));
        } else {
            field.withIndexFieldType(IndexFieldType.Text).withTextOptions(new TextOptions().withResultEnabled(true));
        }
        return field;
    }
}
