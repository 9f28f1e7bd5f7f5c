/*
 * Exercises the SDF input layer from three sides. CSDataSource inspects the first bytes of a
 * stream to pick a format, and the stream must still read back from its start. SdfParserFactory
 * readers must throw CSSdfParseException on malformed batches for a given ApiVersion.
 * SdfDocumentAnalyzer gathers per-field statistics, which both StatsToIndexFieldUtil variants turn
 * into index field types. Every reader gets its input through in as UTF-8 bytes. The inference
 * test walks its expected table in step with the analyzer's iterator, so the fields must come out
 * in name order.
 */
package com.a9.cloudsearch.sdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.a9.cloudsearch.sdf.analysis.SdfDocumentAnalyzer;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.StatsToIndexFieldUtil;
import com.a9.cloudsearch.sdf.util.StatsToIndexFieldUtilV2;
import com.a9.cloudsearch.service.util.ApiVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Format detection, parser refusal of malformed batches and field type inference.
 */
public class SdfRulesTest {
    /**
     * UTF-8 turns the byte order mark in one of the detection cases into three bytes, so detection
     * sees real encoded input.
     */
    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void detectsTheFormatWithoutConsumingTheStream() throws IOException {
        // Each pair is an input and the SdfFormat name it must give. Whitespace before "<" still
        // gives XML, a byte order mark before "[" still gives JSON, and an empty stream gives
        // INVALID_FORMAT.
        String[][] cases = {{" \n<batch/>", "XML_FORMAT"}, {"\uFEFF[]", "JSON_FORMAT"}, {"", "INVALID_FORMAT"}};
        for (String[] c : cases) {
            CSDataSource ds = new CSDataSource("t", in(c[0]), c[0].length());
            assertEquals(c[0], SdfFormat.valueOf(c[1]), ds.getFormat());
            // Reading the whole stream back and comparing it with the input shows that detection
            // looked ahead without losing bytes, including the byte order mark.
            assertEquals(c[0], IOUtils.toString(ds.getInputStream(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusesMalformedBatches() throws Exception {
        // Each 2013 input breaks one rule: an unclosed array, an object instead of an array, an
        // add without fields, an update operation, an add without id, a field value that is an
        // object, an unclosed add element, bare text in batch, an unknown element inside add, and
        // a wrong root element.
        String[] v2013 = {"[{\"type\":\"add\",\"id\":\"1\",\"fields\":{}}", "{\"type\":\"add\"}",
            "[{\"type\":\"add\",\"id\":\"1\"}]", "[{\"type\":\"update\",\"id\":\"1\"}]",
            "[{\"type\":\"add\",\"fields\":{\"a\":\"b\"}}]", "[{\"type\":\"add\",\"id\":\"1\",\"fields\":{\"a\":{}}}]",
            "<batch><add id=\"1\"><field name=\"a\">x</field></batch>", "<batch>text</batch>",
            "<batch><add id=\"1\"><other/></add></batch>", "<docs/>"};
        for (String s : v2013) {
            assertRefused(s, ApiVersion.V2013);
        }
        // The same delete without a version is refused under V2011. The overload without an
        // ApiVersion and without a document handler must then accept a delete that carries version
        // 2, since any exception there fails the test.
        assertRefused("[{\"type\":\"delete\",\"id\":\"1\"}]", ApiVersion.V2011);
        SdfParserFactory.createSdfReader(in("[{\"type\":\"delete\",\"id\":\"1\",\"version\":2}]")).parse();
    }

    /**
     * Only CSSdfParseException counts as a refusal. The AssertionError from fail and any
     * IOException are not caught, so both fail the calling test.
     */
    private static void assertRefused(String batch, ApiVersion version) throws IOException {
        try {
            SdfParserFactory.createSdfReader(in(batch), version).withDocumentHandler(new SdfDocumentAnalyzer()).parse();
            fail("accepted " + batch);
        } catch (CSSdfParseException e) {
            // expected
        }
    }

    @Test
    public void infersFieldTypes() throws Exception {
        SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
        // "d" is 1.5 in the first document and 2 in the second, so its statistics mix a fraction
        // with a whole number. "big" is 2^32, one past the unsigned 32-bit range. "bad" has month
        // 13, so it cannot be a date.
        SdfParserFactory.createSdfReader(in("[{\"type\":\"add\",\"id\":\"1\",\"fields\":{\"u\":7,\"i\":-3,"
                + "\"big\":\"4294967296\",\"d\":1.5,\"dt\":\"2013-01-01T10:00:00Z\",\"ll\":\"47.6,-122.3\","
                + "\"lit\":\"red\",\"txt\":\"two words\",\"tags\":[\"a\",\"b\"],"
                + "\"notes\":[\"one two\",\"three\"],\"pts\":[\"1,2\",\"3,4\"],"
                + "\"bad\":\"2013-13-01T10:00:00Z\"}},{\"type\":\"add\",\"id\":\"2\",\"fields\":{\"d\":2}}]"),
                ApiVersion.V2013).withDocumentHandler(analyzer).parse();
        // Rows give the field, the V2 type and the older type, sorted by name to match the
        // iterator. The older mapping yields only uint, text and literal here: "u" (7) is uint,
        // but "i" (-3) is literal because it is negative; multi-word values become text.
        String[][] expected = {{"bad", "literal", "literal"}, {"big", "int", "literal"}, {"d", "double", "literal"},
            {"dt", "date", "literal"}, {"i", "int", "literal"}, {"lit", "literal", "literal"},
            {"ll", "latlon", "literal"}, {"notes", "text-array", "text"},
            {"pts", "literal-array", "literal"}, {"tags", "literal-array", "literal"},
            {"txt", "text", "text"}, {"u", "int", "uint"}};
        Map<String, FieldStatistics> stats = new HashMap<String, FieldStatistics>();
        Iterator<Map.Entry<String, FieldStatistics>> it = analyzer.getFieldsIterator();
        for (String[] e : expected) {
            Map.Entry<String, FieldStatistics> entry = it.next();
            assertEquals(e[0], entry.getKey());
            stats.put(e[0], entry.getValue());
            assertEquals(e[0], e[1], StatsToIndexFieldUtilV2.createIndexField(e[0], entry.getValue()).getIndexFieldType());
            assertEquals(e[0], e[2], StatsToIndexFieldUtil.createIndexField(e[0], entry.getValue()).getIndexFieldType());
        }
        // No field beyond the twelve expected ones may have been recorded.
        assertFalse(it.hasNext());
        // The statistics saved in stats let the V2 text field for "txt" be rebuilt to check the
        // analysis scheme it is given.
        assertEquals("_en_default_",
                StatsToIndexFieldUtilV2.createIndexField("txt", stats.get("txt")).getTextOptions().getAnalysisScheme());
    }
}
