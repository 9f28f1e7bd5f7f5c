package com.a9.cloudsearch.csimport;

import com.a9.cloudsearch.service.util.ApiVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Turns a raw document from a source into an SDF add operation for the source's API version:
 * prefixed and sanitized id, version and language for 2011 only, field names made valid.
 */
public class CSTransformerConfig {
    private static final int MAX_ID_LENGTH = 128;
    private static final Pattern INVALID_XML_CHARS =
            Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]");

    private final boolean sanitizeFieldNames;

    /**
     * @param sanitizeFieldNames true to rewrite invalid field names, false to refuse them
     */
    public CSTransformerConfig(boolean sanitizeFieldNames) {
        this.sanitizeFieldNames = sanitizeFieldNames;
    }

    /**
     * The add operation for one document, as a map in SDF order (type, id, [version, lang], fields).
     */
    public Map<String, Object> toAddOperation(CSImportDataSourceConfig source, String id, Long version,
            Map<String, Object> fields) throws BadSDFFieldException {
        Map<String, Object> op = new LinkedHashMap<String, Object>();
        op.put("type", "add");
        op.put("id", sanitizeId(source.getDocidPrefix() + id, source.getApiVersion()));
        if (source.getApiVersion() == ApiVersion.V2011) {
            op.put("version", source.getVersion() != null ? source.getVersion() : version != null ? version : 1L);
            op.put("lang", "en");
        }
        Map<String, Object> sdfFields = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            if (value instanceof List) {
                List<String> values = new ArrayList<String>();
                for (Object v : (List<?>) value) {
                    values.add(INVALID_XML_CHARS.matcher(String.valueOf(v)).replaceAll(""));
                }
                value = values;
            } else {
                value = INVALID_XML_CHARS.matcher(String.valueOf(value)).replaceAll("");
            }
            sdfFields.put(fieldName(field.getKey()), value);
        }
        op.put("fields", sdfFields);
        return op;
    }

    /**
     * Keeps only the id characters the API version allows, replacing others by '_': for 2011
     * lower-case letters, digits and '_' (not leading), for 2013 also upper case and -=#;:/?@&.
     * Ids longer than 128 characters keep their end.
     */
    public static String sanitizeId(String id, ApiVersion apiVersion) throws BadSDFFieldException {
        String clean = apiVersion == ApiVersion.V2011
                ? id.toLowerCase().replaceAll("[^a-z0-9_]", "_")
                : id.replaceAll("[^A-Za-z0-9_\\-=#;:/?@&]", "_");
        if (clean.length() > MAX_ID_LENGTH) {
            clean = clean.substring(clean.length() - MAX_ID_LENGTH);
        }
        if (apiVersion == ApiVersion.V2011) {
            clean = clean.replaceFirst("^_+", "");
        }
        if (clean.isEmpty()) {
            throw new BadSDFFieldException("Cannot make a valid document id from '" + id + "'");
        }
        return clean;
    }

    /** Field names are [a-z][a-z0-9_]*. */
    private String fieldName(String name) throws BadSDFFieldException {
        if (name.matches("[a-z][a-z0-9_]*")) {
            return name;
        }
        if (!sanitizeFieldNames) {
            throw new BadSDFFieldException("Invalid field name '" + name + "'");
        }
        String clean = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        return clean.matches("[a-z].*") ? clean : "f_" + clean;
    }
}
