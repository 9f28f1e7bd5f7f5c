/*
 * Parses a whole batch in one pass and checks every operation, forwarding only adds. parse picks
 * parseJson or parseXml from the format fixed at construction. Both reduce each operation to its
 * 1-based position, type, id, whether a version was present, and its fields, then pass these to
 * handle. handle applies the same rules to both formats and calls the handler for each valid add.
 * The handler must be set through withDocumentHandler before parse; without one, the batch is only
 * validated.
 */
package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.sdf.analysis.SdfDocumentAnalyzer;
import com.a9.cloudsearch.service.util.ApiVersion;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streams through a JSON or XML document batch and hands each add (its id and the values of each
 * field) to the document handler. Deletes are checked but not handed on. Every operation needs a
 * type ("add" or "delete") and an id, an add needs fields, and in the 2011 dialect every operation
 * needs a version. Malformed input raises {@link CSSdfParseException}. Created by
 * {@link SdfParserFactory}.
 */
public class SdfParser {
    private final InputStream in;
    private final SdfFormat format;
    private final ApiVersion version;
    /**
     * Optional; when null, adds are validated but delivered nowhere.
     */
    private SdfDocumentAnalyzer handler;

    SdfParser(InputStream in, SdfFormat format, ApiVersion version) {
        this.in = in;
        this.format = format;
        this.version = version;
    }

    /**
     * Returns this so the call can be chained onto the factory result before parse.
     */
    public SdfParser withDocumentHandler(SdfDocumentAnalyzer documentHandler) {
        this.handler = documentHandler;
        return this;
    }

    public void parse() throws IOException, CSSdfParseException {
        if (format == SdfFormat.JSON_FORMAT) {
            parseJson();
        } else if (format == SdfFormat.XML_FORMAT) {
            parseXml();
        } else {
            // Reached for any other format value, such as INVALID_FORMAT, before a byte is parsed.
            throw new CSSdfParseException("The batch is neither JSON nor XML.");
        }
    }

    private void parseJson() throws IOException, CSSdfParseException {
        JsonParser p = new JsonFactory().createParser(in);
        try {
            // Empty input gives a null token and fails here as well.
            if (p.nextToken() != JsonToken.START_ARRAY) {
                throw new CSSdfParseException("A JSON batch must be an array of operations.");
            }
            // Counts operations from 1 and is used only in error messages.
            int n = 0;
            JsonToken t;
            while ((t = p.nextToken()) != JsonToken.END_ARRAY) {
                n++;
                if (t != JsonToken.START_OBJECT) {
                    throw new CSSdfParseException("Operation " + n + " is not a JSON object.");
                }
                String type = null;
                String id = null;
                boolean hasVersion = false;
                // Stays null when the operation has no "fields" key, which handle rejects for an
                // add; "fields": {} gives an empty map and passes.
                Map<String, List<String>> fields = null;
                // Consumes keys until the object's END_OBJECT. A repeated key overwrites the
                // earlier value.
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    String key = p.getCurrentName();
                    JsonToken v = p.nextToken();
                    if ("type".equals(key)) {
                        type = scalar(p, v, key);
                    } else if ("id".equals(key)) {
                        id = scalar(p, v, key);
                    } else if ("version".equals(key)) {
                        // "version": null counts as absent, while any scalar, even an empty
                        // string, counts as present.
                        hasVersion = scalar(p, v, key) != null;
                    } else if ("fields".equals(key)) {
                        fields = jsonFields(p, v, n);
                    } else {
                        // Skips a whole nested object or array, and does nothing for a scalar, so
                        // unknown keys of any shape are ignored.
                        p.skipChildren();
                    }
                }
                handle(n, type, id, hasVersion, fields);
            }
            // Rejects a second top-level value, e.g. "[] []".
            if (p.nextToken() != null) {
                throw new CSSdfParseException("Unexpected content after the end of the batch.");
            }
        } catch (JsonProcessingException e) {
            throw new CSSdfParseException("Malformed JSON batch: " + e.getOriginalMessage(), e);
        } finally {
            p.close();
        }
    }

    /**
     * Turns a scalar token into its text, so 42 gives "42" and true gives "true"; JSON null gives
     * null, and an object or array is rejected.
     */
    private static String scalar(JsonParser p, JsonToken t, String key) throws IOException, CSSdfParseException {
        if (t == JsonToken.VALUE_NULL) {
            return null;
        }
        if (!t.isScalarValue()) {
            throw new CSSdfParseException("The value of \"" + key + "\" must be a string or a number.");
        }
        return p.getText();
    }

    /**
     * Maps each field name to its values in document order; a lone value becomes a one-element
     * list and nulls are dropped. For example, {"a":[1,null,"x"],"b":null} gives a=["1","x"],
     * b=[]. A nested array is not scalar and fails. A repeated field name replaces the earlier
     * list.
     */
    private static Map<String, List<String>> jsonFields(JsonParser p, JsonToken t, int n)
            throws IOException, CSSdfParseException {
        if (t != JsonToken.START_OBJECT) {
            throw new CSSdfParseException("The fields of operation " + n + " must be a JSON object.");
        }
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String name = p.getCurrentName();
            List<String> values = new ArrayList<String>();
            JsonToken v = p.nextToken();
            if (v == JsonToken.START_ARRAY) {
                while ((v = p.nextToken()) != JsonToken.END_ARRAY) {
                    addValue(values, scalar(p, v, name));
                }
            } else {
                addValue(values, scalar(p, v, name));
            }
            fields.put(name, values);
        }
        return fields;
    }

    private static void addValue(List<String> values, String value) {
        if (value != null) {
            values.add(value);
        }
    }

    /**
     * Each child of <batch> is one operation named by its element, with id and version as
     * attributes and <field name> children as values.
     */
    private void parseXml() throws CSSdfParseException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTDs are turned off, so a DOCTYPE is neither read nor used to expand entities.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            // Coalescing joins adjacent text and CDATA, so getElementText returns a field's whole
            // value.
            factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            XMLStreamReader r = factory.createXMLStreamReader(in);
            // nextTag skips whitespace, comments and processing instructions, and throws on any
            // other text.
            if (r.nextTag() != XMLStreamConstants.START_ELEMENT || !"batch".equals(r.getLocalName())) {
                throw new CSSdfParseException("An XML batch must have a <batch> root element.");
            }
            int n = 0;
            // Ends at </batch>, where nextTag returns END_ELEMENT.
            while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
                n++;
                String type = r.getLocalName();
                String id = r.getAttributeValue(null, "id");
                boolean hasVersion = r.getAttributeValue(null, "version") != null;
                // Never null in XML, so an <add> with no children reaches the handler with an
                // empty map.
                Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
                while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
                    String name = r.getAttributeValue(null, "name");
                    // A <delete> must be empty; a child of an add must be a <field> carrying a
                    // name attribute.
                    if (!"add".equals(type) || !"field".equals(r.getLocalName()) || name == null) {
                        throw new CSSdfParseException("Unexpected <" + r.getLocalName() + "> in operation " + n
                                + "; an add holds only <field name=\"...\"> elements.");
                    }
                    // Repeated names accumulate, so two <field name="tag"> elements with a and b
                    // give tag=["a","b"]; an empty element adds "".
                    List<String> values = fields.get(name);
                    if (values == null) {
                        values = new ArrayList<String>();
                        fields.put(name, values);
                    }
                    values.add(r.getElementText());
                }
                handle(n, type, id, hasVersion, fields);
            }
            // Reads to the end of the document so malformed content after </batch> still raises an
            // error.
            while (r.hasNext()) {
                r.next();
            }
            r.close();
        } catch (XMLStreamException e) {
            throw new CSSdfParseException("Malformed XML batch: " + e.getMessage(), e);
        }
    }

    /**
     * Checks the id, then the version, then the type, so an operation lacking both an id and a
     * valid type reports the id. An empty id counts as missing. A version is required only for
     * V2011. A delete passes after these checks but is not forwarded.
     */
    private void handle(int n, String type, String id, boolean hasVersion, Map<String, List<String>> fields)
            throws CSSdfParseException {
        if (id == null || id.isEmpty()) {
            throw new CSSdfParseException("Operation " + n + " has no id.");
        }
        if (version == ApiVersion.V2011 && !hasVersion) {
            throw new CSSdfParseException("Operation " + n + " (id " + id + ") has no version.");
        }
        if ("add".equals(type)) {
            if (fields == null) {
                throw new CSSdfParseException("The add of id " + id + " has no fields.");
            }
            if (handler != null) {
                handler.addDocument(id, fields);
            }
        } else if (!"delete".equals(type)) {
            throw new CSSdfParseException("Operation " + n + " (id " + id + ") has type " + type
                    + ", expected add or delete.");
        }
    }
}
