package com.a9.cloudsearch.csimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.fs.FSSourceConfig;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.service.util.ApiVersion;
import com.a9.cloudsearch.utils.CSImportUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules under the import jobs: CSV reading, not-found inputs, the modified-after filter, SDF
 * operations per API version, id sanitizing, batch cutting and the timestamp format.
 */
public class CSImportRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<Object[]> read(CSImportDataSourceConfig source) throws Exception {
        final List<Object[]> docs = new ArrayList<Object[]>();
        source.read((id, version, fields) -> docs.add(new Object[] {id, version, fields}));
        return docs;
    }

    @Test
    public void csvRowsFollowEncapsulatorCommentAndMultiValuedSettings() throws Exception {
        String csv = TestSupport.file(tmp, "rows.csv", "DocId;Title;Tags;Version\n% skipped;x\n\n"
                + "x1;'It''s; here';'a; b';7\r\nx2;'two\nlines';c;\n");
        FSSourceConfig source = new FSSourceConfig(new String[] {csv});
        source.setCSVFieldDelimiter(';');
        source.setCSVEncaps('\'');
        source.setCSVCommentChar('%');
        source.setMultiValuedFields(new HashSet<String>(Arrays.asList("tags")));
        List<Object[]> docs = read(source);
        assertEquals(2, docs.size());
        assertEquals("x1", docs.get(0)[0]);
        assertEquals(7L, docs.get(0)[1]);
        assertEquals("{title=It's; here, tags=[a, b]}", docs.get(0)[2].toString());
        assertEquals("x2", docs.get(1)[0]);
        assertNull(docs.get(1)[1]);
        assertEquals("{title=two\nlines, tags=[c]}", docs.get(1)[2].toString());

        source.setMultiValuedFields(new HashSet<String>());
        assertEquals("{title=[It's, here], tags=[a, b]}", read(source).get(0)[2].toString());
    }

    @Test
    public void missingInputsAreNotFoundAndOldFilesAreFiltered() throws Exception {
        File dir = tmp.newFolder("in");
        FileUtils.writeStringToFile(new File(dir, "a.txt"), "alpha", StandardCharsets.UTF_8);
        for (String path : new String[] {new File(dir, "none.txt").getPath(), new File(dir, "*.csv").getPath()}) {
            try {
                read(new FSSourceConfig(new String[] {path}));
                fail(path + " was found");
            } catch (CSSourceNotFoundException e) {
                assertTrue(e.getMessage().contains(path));
            }
        }
        FSSourceConfig source = new FSSourceConfig(new String[] {new File(dir, "*.txt").getPath()});
        assertEquals("a.txt", read(source).get(0)[0]);
        source.setFilteringEnabled(true);
        source.setFilterTimestamp(new Date(System.currentTimeMillis() + 60000));
        assertEquals(0, read(source).size());
    }

    @Test
    public void operationsFollowTheApiVersionAndIdsAreSanitized() throws Exception {
        FSSourceConfig source = new FSSourceConfig(new String[0]);
        source.setDocidPrefix("P-");
        Map<String, Object> fields = Collections.<String, Object>singletonMap("My Title", "x\u0001y");
        CSTransformerConfig transformer = new CSTransformerConfig(true);
        assertEquals("{type=add, id=p_row_1, version=3, lang=en, fields={my_title=xy}}",
                transformer.toAddOperation(source, "Row 1", 3L, fields).toString());
        source.setVersion(9L);
        assertEquals(9L, transformer.toAddOperation(source, "Row 1", 3L, fields).get("version"));
        source.setApiVersion(ApiVersion.V2013);
        assertEquals("{type=add, id=P-Row_1, fields={my_title=xy}}",
                transformer.toAddOperation(source, "Row 1", null, fields).toString());
        try {
            new CSTransformerConfig(false).toAddOperation(source, "1", null, fields);
            fail("an invalid field name was accepted");
        } catch (BadSDFFieldException e) {
            assertTrue(e.getMessage().contains("My Title"));
        }

        assertEquals("dir_my_file_txt", CSTransformerConfig.sanitizeId("_Dir/My File.txt", ApiVersion.V2011));
        assertEquals("_Dir/My_File_txt", CSTransformerConfig.sanitizeId("_Dir/My File.txt", ApiVersion.V2013));
        char[] longId = new char[130];
        Arrays.fill(longId, 'a');
        longId[0] = 'b';
        assertEquals(new String(longId, 2, 128), CSTransformerConfig.sanitizeId(new String(longId), ApiVersion.V2011));
        try {
            CSTransformerConfig.sanitizeId("_.", ApiVersion.V2011);
            fail("an id without valid characters was accepted");
        } catch (BadSDFFieldException e) {
            // expected
        }
    }

    /** Keeps the batches a sink would write. */
    private static class CollectingSink extends CSImportDataSinkConfig {
        final List<byte[]> batches = new ArrayList<byte[]>();
        final List<Integer> docs = new ArrayList<Integer>();

        CollectingSink(long batchSizeMB, long batchDocs, SdfFormat format) {
            super(batchSizeMB, batchDocs, format);
        }

        @Override
        protected void writeBatch(int number, byte[] data, int count) {
            assertEquals(batches.size() + 1, number);
            batches.add(data);
            docs.add(count);
        }
    }

    @Test
    public void batchesAreCutByDocumentCountAndSize() throws Exception {
        FSSourceConfig source = new FSSourceConfig(new String[0]);
        CSTransformerConfig transformer = new CSTransformerConfig(true);
        CollectingSink byDocs = new CollectingSink(5, 2, SdfFormat.JSON_FORMAT);
        for (int i = 0; i < 5; i++) {
            byDocs.add(transformer.toAddOperation(source, "d" + i, null,
                    Collections.<String, Object>singletonMap("tags", Arrays.asList("a", "b"))));
        }
        byDocs.close();
        assertEquals(Arrays.asList(2, 2, 1), byDocs.docs);
        List<?> first = new ObjectMapper().readValue(byDocs.batches.get(0), List.class);
        assertEquals("{type=add, id=d0, version=1, lang=en, fields={tags=[a, b]}}", first.get(0).toString());

        char[] text = new char[400 * 1024];
        Arrays.fill(text, 'x');
        CollectingSink bySize = new CollectingSink(1, 1000, SdfFormat.XML_FORMAT);
        for (int i = 0; i < 3; i++) {
            bySize.add(transformer.toAddOperation(source, "d" + i, null,
                    Collections.<String, Object>singletonMap("content", new String(text))));
        }
        bySize.close();
        assertEquals(Arrays.asList(2, 1), bySize.docs);
        for (byte[] batch : bySize.batches) {
            assertTrue(batch.length <= 1024 * 1024);
            assertEquals(batch == bySize.batches.get(0) ? 2 : 1, DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(new ByteArrayInputStream(batch)).getElementsByTagName("add").getLength());
        }
    }

    @Test
    public void timestampsNeedTheDocumentedFormat() {
        assertEquals(Date.from(Instant.parse("2013-05-01T14:30:00Z")), CSImportUtils.getTimestamp("2013-05-01T14:30"));
        for (String bad : new String[] {"2013-05-01", "2013-13-01T14:30", "2013-05-01 14:30", "yesterday", null}) {
            try {
                CSImportUtils.getTimestamp(bad);
                fail(bad + " was accepted");
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }
}
