/*
 * Feeds the source folder written by CSGenerateSDFTest.writeSources to the 2013 import tool, once
 * into local batch files and once posted to a new domain. The file test parses the first batch
 * with Jackson and checks its size, key order, first id and third document's fields. The post test
 * deletes its domain in a finally block so that a failed assertion does not leave the domain
 * behind.
 */
package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.tools.CSGenerateSDFTest;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cs-import-documents (API 2013): the sources of the generate test to batch files and to a domain.
 */
public class CSImportDocumentsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void writes2013BatchFiles() throws Throwable {
        File in = CSGenerateSDFTest.writeSources(tmp);
        File out = tmp.newFolder("out");
        // --batch-docs 3 caps each file at three documents, and the sources fill exactly two
        // files; --multivalued tags makes the tags field an array.
        TestSupport.run(CSImportDocuments.class, args("--source", in.getPath(), "--output", out.getPath(),
                "--batch-docs", "3", "--format", "json", "--multivalued", "tags"));
        assertEquals("[batch-1.json, batch-2.json]", CSGenerateSDFTest.sortedNames(out));
        List<Map<String, Object>> first = new ObjectMapper().readValue(new File(out, "batch-1.json"), List.class);
        assertEquals(3, first.size());
        // Jackson's default map keeps key order, so this checks that a 2013 document holds only
        // type, id and fields, in that order.
        assertEquals("[type, id, fields]", first.get(0).keySet().toString());
        assertEquals("in/a_txt", first.get(0).get("id"));
        // tags is an array here because it was named in --multivalued.
        assertEquals("{title=Hello, world, tags=[red, green]}", first.get(2).get("fields").toString());
    }

    @Test
    public void postsToADomain() throws Throwable {
        File in = CSGenerateSDFTest.writeSources(tmp);
        String domain = TestSupport.newDomain("importdocs", CSCreateDomain.class);
        try {
            clearOutput();
            TestSupport.run(CSImportDocuments.class, args("--source", in.getPath(), "-d", domain, "--batch-docs", "2"));
            // Only the output is checked: a two-document post, and the 2013 batch path in the URL
            // it went to.
            assertTrue(output(), output().contains("Posted 2 documents to https://localhost:"));
            assertTrue(output(), output().contains("/2013-01-01/documents/batch"));
        } finally {
            // --force deletes without a prompt, so no answer has to be queued before this run.
            TestSupport.run(CSDeleteDomain.class, args("-d", domain, "--force"));
        }
    }
}
