package com.a9.cloudsearch.sdf.analysis;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Document handler that collects {@link FieldStatistics} per field name over every add it is handed,
 * across all sources parsed with it.
 */
public class SdfDocumentAnalyzer {
    private final Map<String, FieldStatistics> fields = new TreeMap<String, FieldStatistics>();
    private long documentCount;

    /** Called by the parser for each add, with the values of each of its fields. */
    public void addDocument(String id, Map<String, List<String>> documentFields) {
        documentCount++;
        for (Map.Entry<String, List<String>> e : documentFields.entrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            FieldStatistics stats = fields.get(e.getKey());
            if (stats == null) {
                stats = new FieldStatistics();
                fields.put(e.getKey(), stats);
            }
            stats.addDocumentValues(e.getValue());
        }
    }

    /** The fields seen so far with their statistics, sorted by field name. */
    public Iterator<Map.Entry<String, FieldStatistics>> getFieldsIterator() {
        return fields.entrySet().iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Analyzed " + documentCount + " documents");
        for (Map.Entry<String, FieldStatistics> e : fields.entrySet()) {
            sb.append("\n  ").append(e.getKey()).append(":").append(e.getValue());
        }
        return sb.toString();
    }
}
