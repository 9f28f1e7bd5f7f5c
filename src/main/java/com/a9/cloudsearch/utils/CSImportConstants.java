package com.a9.cloudsearch.utils;

/**
 * Constants shared by the document import tools.
 */
public class CSImportConstants {
    /**
     * How a CSV source is read: CSV gives one document per row, TEXT makes the whole file one
     * text document.
     */
    public static enum CSVTreatment {
        CSV, TEXT
    }
}
