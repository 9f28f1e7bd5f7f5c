package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.file;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSCLToolException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cs-post-batches against the stand-in: 2013 batches of both formats, stdin, a credential file and
 * an unrecognized file.
 */
public class CSPostBatchesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String add(String id) {
        return "{\"type\":\"add\",\"id\":\"" + id + "\",\"fields\":{\"title\":\"doc " + id + "\"}}";
    }

    @Test
    public void postsBatchesWithKeysCredentialFileAndStdin() throws Throwable {
        String domain = TestSupport.newDomain("batches", CSCreateDomain.class);
        String a = file(tmp, "a.json", "[" + add("a1") + "," + add("a2") + "," + add("a3") + "]");
        String b = file(tmp, "b.xml",
                "<batch><add id=\"b1\"><field name=\"title\">b</field></add><delete id=\"a3\"/></batch>");
        String notes = file(tmp, "notes.txt", "not a batch");
        TestSupport.clearOutput();
        try {
            TestSupport.run(CSPostBatches.class, TestSupport.args("-d", domain, "--source", a, notes, b));
            fail("exit 1 expected");
        } catch (CSCLToolException e) {
            String out = TestSupport.output();
            assertTrue(out, out.contains("adds: 3") && out.contains("adds: 1, deletes: 1"));
            assertTrue(out, out.contains("Unrecognized format for " + notes));
        }
        TestSupport.answer("[" + add("s1") + "," + add("s2") + "]");
        TestSupport.run(CSPostBatches.class, TestSupport.args("-d", domain));
        assertTrue(TestSupport.output(), TestSupport.output().contains("adds: 2"));

        String creds = file(tmp, "creds.properties", "accessKey=AKIDTEST\nsecretKey=SECRETTEST\n");
        String c = file(tmp, "c.json", "[" + add("c1") + "," + add("c2") + "," + add("c3") + "," + add("c4") + "]");
        TestSupport.run(CSPostBatches.class, "--endpoint", TestSupport.ENDPOINT, "-c", creds, "-d", domain,
                "--source", c);
        assertTrue(TestSupport.output(), TestSupport.output().contains("adds: 4"));
    }
}
