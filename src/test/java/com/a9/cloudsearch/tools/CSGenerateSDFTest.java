/*
 * Turns a folder with a CSV file and two text files, built by writeSources, into batch files or a
 * domain's documents with CSGenerateSDF. The JSON and XML runs both split four documents into
 * batches of two. The first batch holds the text files and the second the CSV rows, and the test
 * checks ids, versions, languages and field values. The posting test counts searchable documents
 * and always deletes its domain. The refusal test checks that rejected options leave the output
 * folder empty.
 */
package com.a9.cloudsearch.tools;

import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * cs-generate-sdf (API 2011): a directory of a CSV file and two text files to JSON and XML batch
 * files and to a domain on the stand-in, and the refused option values.
 */
public class CSGenerateSDFTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A directory "in" with a CSV file (multi-valued tags column) and two text files: four documents. */
    public static File writeSources(TemporaryFolder tmp) throws IOException {
        File in = tmp.newFolder("in");
        // The comment line is skipped. The quoted title keeps its comma, and "red,green" splits
        // into two tags because tags is multivalued. Two rows plus two text files give four
        // documents.
        FileUtils.writeStringToFile(new File(in, "items.csv"),
                "docid,title,tags\n# comment\nd1,\"Hello, world\",\"red,green\"\nd2,Plain,blue\n", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(in, "a.txt"), "alpha text", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(in, "b.txt"), "beta text", StandardCharsets.UTF_8);
        return in;
    }

    /**
     * File.list gives no fixed order, so the names are sorted before comparison. dir must exist,
     * or list returns null.
     */
    public static String sortedNames(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void writesJsonAndXmlBatchFiles() throws Throwable {
        File in = writeSources(tmp);
        File json = tmp.newFolder("json");
        TestSupport.run(CSGenerateSDF.class, args("--source", in.getPath(), "--output", json.getPath(),
                "--batch-docs", "2", "--multivalued", "tags"));
        assertEquals("[batch-1.json, batch-2.json]", sortedNames(json));
        List<Map<String, Object>> first = new ObjectMapper().readValue(new File(json, "batch-1.json"), List.class);
        // The id comes from the path in/a.txt with separators and the dot replaced by underscores,
        // giving in_a_txt.
        assertEquals("in_a_txt", first.get(0).get("id"));
        assertEquals(1, first.get(0).get("version"));
        assertEquals("en", first.get(0).get("lang"));
        Map<String, Object> fields = (Map<String, Object>) first.get(0).get("fields");
        assertEquals("alpha text", fields.get("content"));
        assertEquals("in/a.txt", fields.get("resourcename"));
        // The size is the 10 characters of "alpha text", written as a string.
        assertEquals("10", fields.get("size"));
        List<Map<String, Object>> second = new ObjectMapper().readValue(new File(json, "batch-2.json"), List.class);
        assertEquals("d1", second.get(0).get("id"));
        // The docid column becomes the document id rather than a field, leaving title and a
        // two-element tags list.
        assertEquals("{title=Hello, world, tags=[red, green]}", second.get(0).get("fields").toString());

        File xml = tmp.newFolder("xml");
        TestSupport.run(CSGenerateSDF.class, args("--source", in.getPath(), "--output", xml.getPath(),
                "--batch-docs", "2", "--sdf-format", "xml", "--multivalued", "tags"));
        assertEquals("[batch-1.xml, batch-2.xml]", sortedNames(xml));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xml, "batch-2.xml"));
        assertEquals(2, doc.getElementsByTagName("add").getLength());
        Element d1 = (Element) doc.getElementsByTagName("add").item(0);
        assertEquals("d1", d1.getAttribute("id"));
        assertEquals("1", d1.getAttribute("version"));
        // One title field plus one field for each of the two tags.
        assertEquals(3, d1.getElementsByTagName("field").getLength());
    }

    @Test
    public void postsToADomain() throws Throwable {
        File in = writeSources(tmp);
        String domain = TestSupport.newDomain("gensdf", CSCreateDomain.class);
        try {
            // Giving -d instead of --output posts the documents to the domain, and describe then
            // counts all four.
            TestSupport.run(CSGenerateSDF.class, args("--source", in.getPath(), "-d", domain, "--multivalued", "tags"));
            clearOutput();
            TestSupport.run(CSDescribeDomain.class, args("-d", domain));
            assertTrue(output(), output().contains("Searchable Documents: 4"));
        } finally {
            // The domain is removed even when the assertion fails; --force skips the confirmation.
            TestSupport.run(CSDeleteDomain.class, args("-d", domain, "--force"));
        }
    }

    @Test
    public void wrongBatchSizeAndBothExclusionsAreRefused() throws Throwable {
        File in = writeSources(tmp);
        File out = tmp.newFolder("out");
        // Each case gives the option, its second argument and a phrase the error must contain. A
        // batch size of 6 is refused, and so is excluding both content and metadata.
        String[][] cases = {{"--batch-size", "6", "batch size"}, {"--exclude-content", "--exclude-metadata", "exclude both"}};
        for (String[] c : cases) {
            try {
                TestSupport.run(CSGenerateSDF.class,
                        args("--source", in.getPath(), "--output", out.getPath(), c[0], c[1]));
                fail(Arrays.toString(c) + " was accepted");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
            }
        }
        // Both refusals happen before any batch file is written.
        assertEquals(0, out.list().length);
    }
}
