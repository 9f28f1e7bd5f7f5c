package com.a9.cloudsearch.csimport;

import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Output of the import pipeline: collects SDF add operations into JSON or XML batches, cuts a
 * batch before it would exceed the size limit or when it reaches the document limit, and hands
 * each finished batch to the concrete sink.
 */
public abstract class CSImportDataSinkConfig {
    protected static final Logger log = Logger.getLogger(CSImportDataSinkConfig.class);
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final byte[] XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<batch>"
            .getBytes(StandardCharsets.UTF_8);
    private static final byte[] XML_FOOTER = "</batch>".getBytes(StandardCharsets.UTF_8);
    private static final XMLOutputFactory XML_OUTPUT = XMLOutputFactory.newInstance();

    private final long maxBatchBytes;
    private final long maxBatchDocs;
    private final SdfFormat format;
    private final byte[] header;
    private final byte[] footer;
    private final ByteArrayOutputStream batch = new ByteArrayOutputStream();
    private int docsInBatch = 0;
    private int batchNumber = 0;

    /**
     * @param batchSizeMB the largest batch in MB
     * @param batchDocs the most documents in a batch
     */
    protected CSImportDataSinkConfig(long batchSizeMB, long batchDocs, SdfFormat format) {
        this.maxBatchBytes = batchSizeMB * 1024 * 1024;
        this.maxBatchDocs = batchDocs;
        this.format = format;
        this.header = isXml() ? XML_HEADER : new byte[] {'['};
        this.footer = isXml() ? XML_FOOTER : new byte[] {']'};
    }

    public SdfFormat getFormat() {
        return format;
    }

    protected boolean isXml() {
        return format == SdfFormat.XML_FORMAT;
    }

    /** The file name extension of a batch, ".json" or ".xml". */
    protected String getExtension() {
        return isXml() ? ".xml" : ".json";
    }

    /**
     * Adds one add operation (type, id, optional version and lang, fields), first sending the
     * current batch if the operation would make it too large. A single operation larger than the
     * limit goes alone.
     */
    public void add(Map<String, Object> operation) throws IOException, CSImportConnectionException {
        byte[] doc = isXml() ? toXml(operation) : JSON.writeValueAsBytes(operation);
        if (docsInBatch > 0 && batch.size() + 1 + doc.length + footer.length > maxBatchBytes) {
            flush();
        }
        if (docsInBatch == 0) {
            batch.write(header);
        } else if (!isXml()) {
            batch.write(',');
        }
        batch.write(doc);
        docsInBatch++;
        if (docsInBatch >= maxBatchDocs) {
            flush();
        }
    }

    /** Sends the last, partly filled batch. */
    public void close() throws IOException, CSImportConnectionException {
        if (docsInBatch > 0) {
            flush();
        }
    }

    private void flush() throws IOException, CSImportConnectionException {
        batch.write(footer);
        writeBatch(++batchNumber, batch.toByteArray(), docsInBatch);
        batch.reset();
        docsInBatch = 0;
    }

    /**
     * Writes or sends one complete batch.
     *
     * @param number the batch number, starting at 1
     */
    protected abstract void writeBatch(int number, byte[] data, int docs)
            throws IOException, CSImportConnectionException;

    /** One &lt;add&gt; element with a &lt;field&gt; element per value. */
    private static byte[] toXml(Map<String, Object> operation) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XMLStreamWriter xml = XML_OUTPUT.createXMLStreamWriter(out, "UTF-8");
            xml.writeStartElement("add");
            for (Map.Entry<String, Object> e : operation.entrySet()) {
                if (!e.getKey().equals("type") && !e.getKey().equals("fields")) {
                    xml.writeAttribute(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) operation.get("fields");
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                Iterable<?> values = field.getValue() instanceof List
                        ? (List<?>) field.getValue() : java.util.Collections.singletonList(field.getValue());
                for (Object value : values) {
                    xml.writeStartElement("field");
                    xml.writeAttribute("name", field.getKey());
                    xml.writeCharacters(String.valueOf(value));
                    xml.writeEndElement();
                }
            }
            xml.writeEndElement();
            xml.close();
        } catch (XMLStreamException e) {
            throw new IOException("Failed to write a document as XML", e);
        }
        return out.toByteArray();
    }
}
