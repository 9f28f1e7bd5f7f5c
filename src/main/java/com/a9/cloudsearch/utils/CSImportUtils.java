package com.a9.cloudsearch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers for the document import tools.
 */
public class CSImportUtils {

    /**
     * Parses a --modified-after value of the form yyyy-mm-ddTnn:nn (UTC), e.g. 2013-05-01T14:30.
     * Throws IllegalArgumentException for anything else, including impossible dates.
     */
    public static Date getTimestamp(String modifiedAfter) {
        if (modifiedAfter != null && modifiedAfter.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(modifiedAfter);
            } catch (ParseException e) {
                // falls through to the error below
            }
        }
        throw new IllegalArgumentException("Invalid modified-after time: " + modifiedAfter
                + ", expected yyyy-mm-ddTnn:nn, e.g. 2013-05-01T14:30");
    }
}
