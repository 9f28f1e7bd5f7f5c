/*
 * Runs the post-SDF tool against a freshly created domain, then checks the tool's printed output
 * and the document count the domain reports. The first test posts two JSON files and one XML file
 * in one run. It then posts a batch fed through the answer hook with no --source, and expects five
 * searchable documents in all. The second test checks that an unreadable file is reported while
 * the good file is still posted. It also checks that a body which is not a batch makes the tool
 * raise a parse exception. Both tests clear the captured output before the run they inspect.
 */
package com.a9.cloudsearch.tools;

import static com.a9.cloudsearch.TestSupport.file;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSCLToolException;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cs-post-sdf against the stand-in: files of both formats, stdin, and the failures it reports.
 */
public class CSPostSDFTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one SDF add operation as JSON text and puts the id into the title field too; for
     * example, add("a1") gives a document titled "doc a1".
     */
    private static String add(String id) {
        return "{\"type\":\"add\",\"id\":\"" + id + "\",\"version\":1,\"lang\":\"en\",\"fields\":{\"title\":\"doc "
                + id + "\"}}";
    }

    @Test
    public void postsFilesOfBothFormatsAndStdin() throws Throwable {
        String domain = TestSupport.newDomain("post", CSCreateDomain.class);
        String a = file(tmp, "a.json", "[" + add("a1") + "," + add("a2") + "]");
        String b = file(tmp, "b.json", "[" + add("b1") + "]");
        String c = file(tmp, "c.xml", "<batch><add id=\"c1\" version=\"1\" lang=\"en\">"
                + "<field name=\"title\">c</field></add></batch>");
        TestSupport.clearOutput();
        TestSupport.run(CSPostSDF.class, TestSupport.args("-d", domain, "--source", a, b, c));
        // With no --source the tool reads its batch from the text queued here, so the text has to
        // be queued before the next run starts.
        TestSupport.answer("[" + add("s1") + "]");
        TestSupport.run(CSPostSDF.class, TestSupport.args("-d", domain));
        String out = TestSupport.output();
        assertTrue(out, out.contains("Detected source format for " + c + " as xml"));
        // "adds: 2" can only come from a.json; "adds: 1" may come from b.json, c.xml or the queued
        // batch, since contains cannot tell which of them printed it.
        assertTrue(out, out.contains("adds: 2") && out.contains("adds: 1"));
        TestSupport.run(CSDescribeDomain.class, TestSupport.args("-d", domain));
        // Five is the sum over both runs: a1, a2, b1, c1 and s1.
        assertTrue(TestSupport.output(), TestSupport.output().contains("Searchable Documents: 5"));
    }

    @Test
    public void reportsUnrecognizedFilesAndRejectedBatches() throws Throwable {
        String domain = TestSupport.newDomain("post", CSCreateDomain.class);
        String notes = file(tmp, "notes.txt", "just some notes");
        String good = file(tmp, "good.json", "[" + add("g1") + "]");
        TestSupport.clearOutput();
        try {
            TestSupport.run(CSPostSDF.class, TestSupport.args("-d", domain, "--source", notes, good));
            fail("exit 1 expected");
        } catch (CSCLToolException e) {
            String out = TestSupport.output();
            // The unrecognized file does not stop the run: good.json is still posted, and only
            // afterwards does the tool end with CSCLToolException.
            assertTrue(out, out.contains("Unrecognized format for " + notes) && out.contains("adds: 1"));
        }
        // A JSON object instead of an array; the tool prints the service's error and then surfaces
        // the failure as CSHttpResponseParseException.
        String rejected = file(tmp, "rejected.json", "{\"not\":\"a batch\"}");
        try {
            TestSupport.run(CSPostSDF.class, TestSupport.args("-d", domain, "--source", rejected));
            fail("rejection expected");
        } catch (CSHttpResponseParseException e) {
            assertTrue(TestSupport.output(), TestSupport.output().contains("Error from the document service: "));
        }
    }
}
