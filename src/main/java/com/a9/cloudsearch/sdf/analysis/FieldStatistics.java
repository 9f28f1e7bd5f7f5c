package com.a9.cloudsearch.sdf.analysis;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the values of one field look like across all analyzed documents: how many documents and
 * values, the most values in one document, the longest value, whether any value holds whitespace,
 * and whether all values are unsigned 32-bit integers, 64-bit integers, decimal numbers, ISO-8601
 * UTC dates or "lat,lon" pairs.
 */
public class FieldStatistics {
    /** Longest value that still counts as a short token (a literal rather than text). */
    public static final int MAX_TOKEN_LENGTH = 64;

    private static final long MAX_UINT = 4294967295L;
    private static final Pattern INT = Pattern.compile("[-+]?\\d+");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?Z");
    private static final Pattern LATLON = Pattern.compile(
            "\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*,\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*");

    private long documentCount;
    private long valueCount;
    private int maxValuesPerDocument;
    private int maxLength;
    private boolean whitespace;
    private boolean allUInt = true;
    private boolean allInt = true;
    private boolean allDouble = true;
    private boolean allDate = true;
    private boolean allLatLon = true;

    /** Adds the values one document holds for this field. */
    public void addDocumentValues(List<String> values) {
        documentCount++;
        maxValuesPerDocument = Math.max(maxValuesPerDocument, values.size());
        for (String v : values) {
            addValue(v);
        }
    }

    private void addValue(String v) {
        valueCount++;
        maxLength = Math.max(maxLength, v.length());
        for (int i = 0; i < v.length() && !whitespace; i++) {
            whitespace = Character.isWhitespace(v.charAt(i));
        }
        boolean isInt = isLong(v);
        allInt &= isInt;
        allUInt &= isInt && v.charAt(0) != '-' && v.charAt(0) != '+' && Long.parseLong(v) <= MAX_UINT;
        allDouble &= DOUBLE.matcher(v).matches() && !Double.isInfinite(Double.parseDouble(v));
        allDate &= DATE.matcher(v).matches() && isInstant(v);
        Matcher m = LATLON.matcher(v);
        allLatLon &= m.matches() && Math.abs(Double.parseDouble(m.group(1))) <= 90
                && Math.abs(Double.parseDouble(m.group(2))) <= 180;
    }

    private static boolean isLong(String v) {
        if (!INT.matcher(v).matches()) {
            return false;
        }
        try {
            Long.parseLong(v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isInstant(String v) {
        try {
            Instant.parse(v);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** True when some document holds more than one value. */
    public boolean isMultiValued() {
        return maxValuesPerDocument > 1;
    }

    /** True when no value holds whitespace and none is longer than {@link #MAX_TOKEN_LENGTH}. */
    public boolean isShortToken() {
        return !whitespace && maxLength <= MAX_TOKEN_LENGTH;
    }

    public boolean isAllUInt() {
        return valueCount > 0 && allUInt;
    }

    public boolean isAllInt() {
        return valueCount > 0 && allInt;
    }

    public boolean isAllDouble() {
        return valueCount > 0 && allDouble;
    }

    public boolean isAllDate() {
        return valueCount > 0 && allDate;
    }

    public boolean isAllLatLon() {
        return valueCount > 0 && allLatLon;
    }

    @Override
    public String toString() {
        return " documents=" + documentCount + " values=" + valueCount + " maxValuesPerDocument="
                + maxValuesPerDocument + " maxLength=" + maxLength + " whitespace=" + whitespace + " uint="
                + isAllUInt() + " int=" + isAllInt() + " double=" + isAllDouble() + " date=" + isAllDate()
                + " latlon=" + isAllLatLon();
    }
}
