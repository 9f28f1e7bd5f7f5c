package com.a9.cloudsearch.csimport;

import com.a9.cloudsearch.service.util.ApiVersion;
import com.a9.cloudsearch.utils.CSImportConstants.CSVTreatment;
import com.amazonaws.auth.AWSCredentials;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Settings shared by every source and the rules that turn one file or object into documents: a
 * CSV file gives one document per row, any other item (or a CSV file read as text) gives one
 * document with its text as content and its name, type, size and modification time as metadata.
 */
public abstract class CSImportDataSourceConfigImplBase implements CSImportDataSourceConfig {
    protected static final Logger log = Logger.getLogger(CSImportDataSourceConfigImplBase.class);

    private ApiVersion apiVersion = ApiVersion.V2011;
    private boolean contentEnabled = true;
    private boolean metadataEnabled = true;
    private boolean filteringEnabled = false;
    private Date filterTimestamp;
    private CSVTreatment csvTreatment = CSVTreatment.CSV;
    /** null: no multi-valued fields; empty: all fields but docid and version; else the names. */
    private Set<String> multiValuedFields;
    private String docidPrefix = "";
    private Long version;
    private char csvFieldDelimiter = ',';
    private char csvEncaps = '"';
    private char csvCommentChar = '#';
    protected AWSCredentials credentials;

    public void setApiVersion(ApiVersion apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setContentEnabled(boolean contentEnabled) {
        this.contentEnabled = contentEnabled;
    }

    public void setMetadataEnabled(boolean metadataEnabled) {
        this.metadataEnabled = metadataEnabled;
    }

    public void setFilteringEnabled(boolean filteringEnabled) {
        this.filteringEnabled = filteringEnabled;
    }

    public void setFilterTimestamp(Date filterTimestamp) {
        this.filterTimestamp = filterTimestamp;
    }

    public void setCsvTreatment(CSVTreatment csvTreatment) {
        this.csvTreatment = csvTreatment;
    }

    public void setMultiValuedFields(Set<String> multiValuedFields) {
        this.multiValuedFields = multiValuedFields;
    }

    public void setDocidPrefix(String docidPrefix) {
        this.docidPrefix = docidPrefix == null ? "" : docidPrefix;
    }

    /** The version for every document; null means each document's own version, else 1. */
    public void setVersion(Long version) {
        this.version = version;
    }

    public void setCSVFieldDelimiter(char delimiter) {
        this.csvFieldDelimiter = delimiter;
    }

    public void setCSVEncaps(char encaps) {
        this.csvEncaps = encaps;
    }

    public void setCSVCommentChar(char commentChar) {
        this.csvCommentChar = commentChar;
    }

    /** The credentials for the S3 and DynamoDB sources. */
    public void setCredentials(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public ApiVersion getApiVersion() {
        return apiVersion;
    }

    @Override
    public String getDocidPrefix() {
        return docidPrefix;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    /** False when --modified-after is set and the item was not modified after that time. */
    protected boolean passesFilter(Date lastModified) {
        return !filteringEnabled || (lastModified != null && lastModified.after(filterTimestamp));
    }

    /**
     * Turns one file or object into documents and hands them to the consumer.
     *
     * @param name the item's name, also the id of its document (or the base id of its rows)
     * @param contentType the item's content type, or null to guess it from the name
     */
    protected void readItem(String name, String contentType, long size, Date lastModified, InputStream in,
            DocumentConsumer consumer) throws IOException, BadSDFFieldException, CSImportConnectionException,
            CSProcessSourceException {
        boolean csv = name.toLowerCase().endsWith(".csv") || "text/csv".equals(contentType);
        if (csv && csvTreatment == CSVTreatment.CSV) {
            readCsv(name, in, consumer);
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        if (metadataEnabled) {
            if (contentType == null) {
                contentType = csv ? "text/csv" : URLConnection.guessContentTypeFromName(name);
            }
            fields.put("resourcename", name);
            fields.put("content_type", contentType == null ? "application/octet-stream" : contentType);
            fields.put("size", String.valueOf(size));
            if (lastModified != null) {
                fields.put("last_modified", lastModified.toInstant().truncatedTo(ChronoUnit.SECONDS).toString());
            }
        }
        if (contentEnabled) {
            fields.put("content", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        consumer.accept(name, null, fields);
    }

    /**
     * One document per row; the header row names the fields. A docid column gives the id (else
     * the item name and row number), a version column the version (API 2011 only).
     */
    private void readCsv(String name, InputStream in, DocumentConsumer consumer) throws IOException,
            BadSDFFieldException, CSImportConnectionException, CSProcessSourceException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<String> header = readCsvRow(reader, name);
        if (header == null) {
            log.warn("No header row in " + name + ", skipped");
            return;
        }
        for (int i = 0; i < header.size(); i++) {
            header.set(i, header.get(i).replace("\uFEFF", "").trim().toLowerCase());
        }
        int rowNumber = 0;
        for (List<String> row = readCsvRow(reader, name); row != null; row = readCsvRow(reader, name)) {
            rowNumber++;
            String id = name + "_" + rowNumber;
            Long rowVersion = null;
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            for (int i = 0; i < row.size() && i < header.size(); i++) {
                String field = header.get(i);
                String value = row.get(i);
                if (value.isEmpty()) {
                    continue;
                }
                if (field.equals("docid")) {
                    id = value;
                } else if (field.equals("version") && apiVersion == ApiVersion.V2011) {
                    try {
                        rowVersion = Long.valueOf(value.trim());
                    } catch (NumberFormatException e) {
                        throw new CSProcessSourceException("Invalid version '" + value + "' in row " + rowNumber
                                + " of " + name);
                    }
                } else if (multiValuedFields != null
                        && (multiValuedFields.contains(field) || (multiValuedFields.isEmpty() && !field.equals("version")))) {
                    @SuppressWarnings("unchecked")
                    List<String> values = fields.get(field) instanceof List
                            ? (List<String>) fields.get(field) : new ArrayList<String>();
                    for (String v : value.split(java.util.regex.Pattern.quote(String.valueOf(csvFieldDelimiter)))) {
                        if (!v.trim().isEmpty()) {
                            values.add(v.trim());
                        }
                    }
                    if (!values.isEmpty()) {
                        fields.put(field, values);
                    }
                } else {
                    fields.put(field, value);
                }
            }
            consumer.accept(id, rowVersion, fields);
        }
    }

    /**
     * Reads one CSV row, skipping blank lines and lines starting with the comment character. A
     * value may be enclosed in the encapsulator, inside which delimiters and line breaks are kept
     * and a doubled encapsulator stands for one. Returns null at the end of the input.
     */
    private List<String> readCsvRow(BufferedReader in, String name) throws IOException, CSProcessSourceException {
        int c = in.read();
        while (c == '\n' || c == '\r' || c == csvCommentChar) {
            if (c == csvCommentChar) {
                while (c != -1 && c != '\n' && c != '\r') {
                    c = in.read();
                }
            } else {
                c = in.read();
            }
        }
        if (c == -1) {
            return null;
        }
        List<String> row = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        while (true) {
            if (quoted) {
                if (c == -1) {
                    throw new CSProcessSourceException("Unterminated " + csvEncaps + " in " + name);
                }
                if (c == csvEncaps) {
                    in.mark(1);
                    if (in.read() == csvEncaps) {
                        value.append(csvEncaps);
                    } else {
                        in.reset();
                        quoted = false;
                    }
                } else {
                    value.append((char) c);
                }
            } else if (c == csvEncaps) {
                quoted = true;
            } else if (c == csvFieldDelimiter) {
                row.add(value.toString());
                value.setLength(0);
            } else if (c == -1 || c == '\n' || c == '\r') {
                row.add(value.toString());
                if (c == '\r') {
                    in.mark(1);
                    if (in.read() != '\n') {
                        in.reset();
                    }
                }
                return row;
            } else {
                value.append((char) c);
            }
            c = in.read();
        }
    }
}
