/*
 * Runs the configure-from-batches tool over one JSON and one XML sample and reads the proposed
 * field types from its printed table. The first test predefines genre as literal, accepts the
 * prompt with a queued "y", then reruns with --replace and --force so existing fields are updated.
 * The second test puts a malformed XML sample first. It checks that the tool still configures from
 * the good sample but ends with a CSCLToolException whose message is empty.
 */
package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSCLToolException;

import java.io.IOException;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cs-configure-from-batches against the stand-in: typed proposals (arrays, dates, lat,lon), defining
 * new fields, replacing existing ones and going on past a malformed sample.
 */
public class CSConfigureFromBatchesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The JSON sample holds one value of each kind the tests expect to be typed: a number, a word,
     * a sentence, an array, an ISO date and a lat,lon pair; the XML sample repeats four of those
     * fields.
     */
    private String[] samples() throws IOException {
        return new String[] {file(tmp, "s1.json", "[{\"type\":\"add\",\"id\":\"1\",\"fields\":{\"year\":1999,"
                + "\"genre\":\"drama\",\"plot\":\"a man walks into a bar\",\"tags\":[\"old\",\"classic\"],"
                + "\"released\":\"1999-05-01T00:00:00Z\",\"location\":\"47.61,-122.33\"}}]"),
            file(tmp, "s2.xml", "<batch><add id=\"2\"><field name=\"year\">2010</field>"
                + "<field name=\"genre\">horror</field><field name=\"plot\">it was dark</field>"
                + "<field name=\"tags\">new</field></add></batch>")};
    }

    private static void assertField(String out, String field, String type) {
        // Matches the field name, whitespace, the type and then a space, so a check for "literal"
        // does not pass on a "literal-array" line; the field name is used as a regex as it stands.
        assertTrue(out, Pattern.compile(field + "\\s+" + type + " ").matcher(out).find());
    }

    @Test
    public void proposesDefinesAndReplacesTypedFields() throws Throwable {
        String[] s = samples();
        String domain = TestSupport.newDomain("frombatches", CSCreateDomain.class);
        TestSupport.run(CSConfigureFields.class,
                TestSupport.args("-d", domain, "--name", "genre", "--type", "literal"));
        TestSupport.clearOutput();
        TestSupport.answer("y\n");
        TestSupport.run(CSConfigureFromBatches.class, TestSupport.args("-d", domain, "--source", s[0], s[1]));
        String out = TestSupport.output();
        assertField(out, "year", "int");
        assertField(out, "plot", "text");
        assertField(out, "tags", "literal-array");
        assertField(out, "released", "date");
        assertField(out, "location", "latlon");
        // The predefined genre field is why an unchanged entry is expected next to the new ones.
        assertTrue(out, out.contains("[NO CHANGE]") && out.contains("[NEW]"));
        assertTrue(out, out.contains("Defined 5 field configurations."));

        TestSupport.clearOutput();
        TestSupport.run(CSConfigureFromBatches.class,
                TestSupport.args("-d", domain, "--replace", "--force", "--source", s[0], s[1]));
        out = TestSupport.output();
        // With --replace the run reports existing fields as [UPDATE], and the count rises from
        // five to six.
        assertTrue(out, out.contains("[UPDATE]") && out.contains("Defined 6 field configurations."));
    }

    @Test
    public void reportsAMalformedSampleAndUsesTheRest() throws Throwable {
        String[] s = samples();
        // The year field is never closed, so this XML does not parse.
        String bad = file(tmp, "bad.xml", "<batch><add id=\"3\"><field name=\"year\">1</add></batch>");
        String domain = TestSupport.newDomain("frombatches", CSCreateDomain.class);
        TestSupport.clearOutput();
        try {
            TestSupport.run(CSConfigureFromBatches.class,
                    TestSupport.args("-d", domain, "--force", "--source", bad, s[1]));
            fail("exit 1 expected");
        } catch (CSCLToolException e) {
            // The exit carries an empty message; the cause appears only in the printed output.
            assertEquals("", e.getMessage());
        }
        String out = TestSupport.output();
        assertTrue(out, out.contains("analysis exception for " + bad));
        // The four configurations come from s2.xml alone: year, genre, plot and tags.
        assertTrue(out, out.contains("Defined 4 field configurations."));
    }
}
