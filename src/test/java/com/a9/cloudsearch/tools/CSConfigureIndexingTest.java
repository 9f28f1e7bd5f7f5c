/*
 * Runs the 2011 indexing tools against fresh domains from TestSupport.newDomain and checks the
 * summary line printed for each name. Field tests cover options, text processors, copy sources,
 * defaults, redefinition, deletion and refusals. Rank expressions are defined, replaced and
 * deleted. Text options load stopword, stem and synonym files and refuse malformed ones. Each
 * domain test ends with describe --show-all, so only the latest definitions may remain.
 */
package com.a9.cloudsearch.tools;

import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.file;
import static com.a9.cloudsearch.TestSupport.line;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSInvalidStemmingFileException;
import com.a9.cloudsearch.exception.CSInvalidSynonymFileException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 2011 indexing jobs against the stand-in: fields, rank expressions, text options and describe --show-all.
 */
public class CSConfigureIndexingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only IllegalArgumentException counts as a refusal; any other exception fails the test.
     */
    private static void refused(String... toolArgs) throws Throwable {
        try {
            TestSupport.run(CSConfigureFields.class, args(toolArgs));
            fail("accepted " + String.join(" ", toolArgs));
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void configureFields() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "title", "--type", "text",
                "--option", "facet", "result", "--text-processor", "cs_text_no_stemming"));
        // Options are printed capitalised in parentheses after the type.
        assertTrue(line("title").matches(".*text\\s+\\(Facet Result\\).*"));
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "genre", "--type", "literal",
                "--option", "search", "--option", "nofacet", "--source", "title:none"));
        // --source title:none is shown as a Copy from title with default none.
        assertTrue(line("genre").matches(".*literal\\s+\\(Search\\) Sources: \\[function:Copy,name:title,default:none\\].*"));
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "year", "--type", "uint",
                "--default-value", "1999"));
        assertTrue(line("year").matches(".*uint\\s+\\(default:1999\\).*"));

        clearOutput();
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "genre", "--type", "literal",
                "--option", "facet", "result"));
        // The pattern allows nothing after (Facet Result), so redefining genre without --source
        // drops its copy source.
        assertTrue(line("genre").matches(".*literal\\s+\\(Facet Result\\)\\s*"));
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "year", "--delete"));
        assertTrue(output().contains("Deleted 1 Index Field"));

        // int is not accepted as a 2011 field type, and sort is not accepted as an option for
        // literal.
        refused("-d", d, "--name", "x", "--type", "int");
        refused("-d", d, "--name", "x", "--type", "literal", "--option", "sort");

        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        assertTrue(line("genre").contains("(Facet Result)"));
        assertTrue(line("title").contains("text"));
        // The trailing space keeps the check to a field line for year, which must be gone after
        // the delete.
        assertFalse(output().contains("year "));
    }

    @Test
    public void configureRanking() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        TestSupport.run(CSConfigureRanking.class, args("-d", d, "--name", "fresh", "--expression", "year*2"));
        // The expression is printed last on the line, followed by one space.
        assertTrue(line("fresh").endsWith("year*2 "));
        TestSupport.run(CSConfigureRanking.class, args("-d", d, "--name", "pop", "--expression", "text_relevance"));
        // Defining fresh again replaces its expression, which describe later shows as year+1.
        TestSupport.run(CSConfigureRanking.class, args("-d", d, "--name", "fresh", "--expression", "year+1"));
        TestSupport.run(CSConfigureRanking.class, args("-d", d, "--name", "pop", "--delete"));
        assertTrue(output().contains("Deleted Rank Expression"));

        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        assertTrue(line("fresh").endsWith("year+1 "));
        // The deleted pop expression is the only one holding text_relevance, so its absence shows
        // the delete took effect.
        assertFalse(output().contains("text_relevance"));
    }

    @Test
    public void configureTextOptions() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        // The stopwords file mixes commas and newlines yet gives the three words in order. The
        // stems line maps running to run, and the synonyms line maps cat to the other two words.
        TestSupport.run(CSConfigureTextOptions.class, args("-d", d,
                "--stopwords", file(tmp, "stop.txt", "the, an\nof\n"),
                "--stems", file(tmp, "stems.txt", "running, run\n"),
                "--synonyms", file(tmp, "syn.txt", "cat, feline, kitten\n")));
        clearOutput();
        TestSupport.run(CSConfigureTextOptions.class, args("-d", d, "--print-stopwords", "--print-stems",
                "--print-synonyms"));
        String out = output();
        assertTrue(out, out.matches("(?s).*Stop Words.*\nthe\nan\nof\n.*"));
        assertTrue(out, out.contains("\nrunning: run\n"));
        assertTrue(out, out.contains("\ncat: [feline, kitten]\n"));

        try {
            // A stems line needs exactly two entries, so three are refused.
            TestSupport.run(CSConfigureTextOptions.class, args("-d", d, "--stems",
                    file(tmp, "bad-stems.txt", "running, run, ran\n")));
            fail();
        } catch (CSInvalidStemmingFileException e) {
            assertTrue(e.getMessage().contains("exactly 2 entries"));
        }
        try {
            // A synonyms line needs at least two entries, so one is refused.
            TestSupport.run(CSConfigureTextOptions.class, args("-d", d, "--synonyms",
                    file(tmp, "bad-syn.txt", "lonely\n")));
            fail();
        } catch (CSInvalidSynonymFileException e) {
            assertTrue(e.getMessage().contains("at least 2 entries"));
        }
    }
}
