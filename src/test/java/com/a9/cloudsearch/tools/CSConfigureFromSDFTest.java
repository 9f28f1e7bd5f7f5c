/*
 * Runs CSConfigureFromSDF through TestSupport on sample batches written to a temporary folder: a
 * JSON batch with two documents and an XML batch with one, all with year, genre and plot. Without
 * -d the tool only prints proposed field types. With -d it compares each proposal with the
 * domain's fields, labels it new, unchanged or updated, and defines fields after a prompt or with
 * --force. A broken sample is reported while the other files still drive the proposal, and the run
 * ends with CSCLToolException.
 */
package com.a9.cloudsearch.tools;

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
 * cs-configure-from-sdf against the stand-in: proposing fields without a domain, defining new ones,
 * replacing existing ones and going on past a malformed sample.
 */
public class CSConfigureFromSDFTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Values are spliced in unescaped, so plots must not contain quotes or backslashes.
     */
    private static String add(String id, int year, String genre, String plot) {
        return "{\"type\":\"add\",\"id\":\"" + id + "\",\"version\":1,\"lang\":\"en\",\"fields\":{\"year\":" + year
                + ",\"genre\":\"" + genre + "\",\"plot\":\"" + plot + "\"}}";
    }

    /**
     * Mixing a JSON and an XML sample makes one run read both formats. file returns the path the
     * tool is given.
     */
    private String[] samples() throws IOException {
        return new String[] {file(tmp, "s1.json", "[" + add("1", 1999, "drama", "a man walks into a bar") + ","
                + add("2", 2004, "comedy", "two friends go fishing") + "]"),
            file(tmp, "s2.xml", "<batch><add id=\"3\" version=\"1\" lang=\"en\"><field name=\"year\">2010</field>"
                + "<field name=\"genre\">horror</field><field name=\"plot\">it was dark</field></add></batch>")};
    }

    /**
     * A proposal line holds the field name, whitespace, then the type. The word boundary keeps,
     * for example, "uint" from matching inside a longer word.
     */
    private static void assertProposed(String out, String field, String type) {
        assertTrue(out, Pattern.compile(field + "\\s+" + type + "\\b").matcher(out).find());
    }

    @Test
    public void proposesDefinesAndReplacesFields() throws Throwable {
        String[] s = samples();
        TestSupport.clearOutput();
        TestSupport.run(CSConfigureFromSDF.class, TestSupport.args("--source", s[0], s[1]));
        String out = TestSupport.output();
        // Years such as 1999 give uint, one-word genres give literal, and multi-word plots give
        // text.
        assertProposed(out, "year", "uint");
        assertProposed(out, "genre", "literal");
        assertProposed(out, "plot", "text");

        String domain = TestSupport.newDomain("fromsdf", CSCreateDomain.class);
        // genre is defined beforehand with the type the tool proposes, so the next run marks it
        // [NO CHANGE] and defines only year and plot, which makes 2.
        TestSupport.run(CSConfigureFields.class,
                TestSupport.args("-d", domain, "--name", "genre", "--type", "literal"));
        TestSupport.clearOutput();
        // Confirms the prompt the run shows before it defines fields.
        TestSupport.answer("y\n");
        TestSupport.run(CSConfigureFromSDF.class, TestSupport.args("-d", domain, "--source", s[0], s[1]));
        out = TestSupport.output();
        assertTrue(out, out.contains("[NO CHANGE]") && out.contains("[NEW]"));
        assertTrue(out, out.contains("Defined 2 field configurations."));

        TestSupport.clearOutput();
        // With --replace, genre is counted as an update as well, so all 3 fields are defined, and
        // --force skips the prompt.
        TestSupport.run(CSConfigureFromSDF.class,
                TestSupport.args("-d", domain, "--replace", "--force", "--source", s[0], s[1]));
        out = TestSupport.output();
        assertTrue(out, out.contains("[UPDATE]") && out.contains("Defined 3 field configurations."));
    }

    @Test
    public void reportsAMalformedSampleAndUsesTheRest() throws Throwable {
        String[] s = samples();
        // The second operation stops right after "type":, so parsing this file fails partway
        // through.
        String bad = file(tmp, "bad.json", "[" + add("9", 1, "x", "y") + ",{\"type\":");
        TestSupport.clearOutput();
        try {
            TestSupport.run(CSConfigureFromSDF.class, TestSupport.args("--source", s[0], bad));
            fail("exit 1 expected");
        } catch (CSCLToolException e) {
            // The exception carries an empty message; the details appear in the printed output
            // instead.
            assertEquals("", e.getMessage());
        }
        String out = TestSupport.output();
        assertTrue(out, out.contains("analysis exception for " + bad));
        assertProposed(out, "plot", "text");
    }
}
