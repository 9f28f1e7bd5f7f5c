package com.a9.cloudsearch.tools;

import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSInvalidStemmingFileException;
import com.a9.cloudsearch.exception.CSInvalidSynonymFileException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 2011 indexing jobs against the stand-in: fields, rank expressions, text options and describe --show-all.
 */
public class CSConfigureIndexingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String newDomain() throws Throwable {
        String domain = TestSupport.newDomainName("idx");
        ToolRunner.run(CSCreateDomain.class, args("-d", domain, "--wait"));
        clearOutput();
        return domain;
    }

    /** The line of the output that starts with the given name column. */
    private static String line(String name) {
        for (String l : output().split("\n")) {
            if (l.matches(Pattern.quote(name) + "\\s.*")) {
                return l;
            }
        }
        throw new AssertionError("No line for " + name + " in:\n" + output());
    }

    private static void refused(String... toolArgs) throws Throwable {
        try {
            ToolRunner.run(CSConfigureFields.class, args(toolArgs));
            fail("accepted " + String.join(" ", toolArgs));
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void configureFields() throws Throwable {
        String d = newDomain();
        ToolRunner.run(CSConfigureFields.class, args("-d", d, "--name", "title", "--type", "text",
                "--option", "facet", "result", "--text-processor", "cs_text_no_stemming"));
        assertTrue(line("title").matches(".*text\\s+\\(Facet Result\\).*"));
        ToolRunner.run(CSConfigureFields.class, args("-d", d, "--name", "genre", "--type", "literal",
                "--option", "search", "--option", "nofacet", "--source", "title:none"));
        assertTrue(line("genre").matches(".*literal\\s+\\(Search\\) Sources: \\[function:Copy,name:title,default:none\\].*"));
        ToolRunner.run(CSConfigureFields.class, args("-d", d, "--name", "year", "--type", "uint",
                "--default-value", "1999"));
        assertTrue(line("year").matches(".*uint\\s+\\(default:1999\\).*"));

        clearOutput();
        ToolRunner.run(CSConfigureFields.class, args("-d", d, "--name", "genre", "--type", "literal",
                "--option", "facet", "result"));
        assertTrue(line("genre").matches(".*literal\\s+\\(Facet Result\\)\\s*"));
        ToolRunner.run(CSConfigureFields.class, args("-d", d, "--name", "year", "--delete"));
        assertTrue(output().contains("Deleted 1 Index Field"));

        refused("-d", d, "--name", "x", "--type", "int");
        refused("-d", d, "--name", "x", "--type", "literal", "--option", "sort");
        refused("-d", d, "--name", "x", "--type", "uint", "--option", "facet");

        clearOutput();
        ToolRunner.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        assertTrue(line("genre").contains("(Facet Result)"));
        assertTrue(line("title").contains("text"));
        assertFalse(output().contains("year "));
    }

    @Test
    public void configureRanking() throws Throwable {
        String d = newDomain();
        ToolRunner.run(CSConfigureRanking.class, args("-d", d, "--name", "fresh", "--expression", "year*2"));
        assertTrue(line("fresh").endsWith("year*2 "));
        ToolRunner.run(CSConfigureRanking.class, args("-d", d, "--name", "pop", "--expression", "text_relevance"));
        ToolRunner.run(CSConfigureRanking.class, args("-d", d, "--name", "fresh", "--expression", "year+1"));
        ToolRunner.run(CSConfigureRanking.class, args("-d", d, "--name", "pop", "--delete"));
        assertTrue(output().contains("Deleted Rank Expression"));

        clearOutput();
        ToolRunner.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        assertTrue(line("fresh").endsWith("year+1 "));
        assertFalse(output().contains("text_relevance"));
    }

    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void configureTextOptions() throws Throwable {
        String d = newDomain();
        ToolRunner.run(CSConfigureTextOptions.class, args("-d", d,
                "--stopwords", file("stop.txt", "the, an\nof\n").getPath(),
                "--stems", file("stems.txt", "running, run\n").getPath(),
                "--synonyms", file("syn.txt", "cat, feline, kitten\n").getPath()));
        clearOutput();
        ToolRunner.run(CSConfigureTextOptions.class, args("-d", d, "--print-stopwords", "--print-stems",
                "--print-synonyms"));
        String out = output();
        assertTrue(out, out.matches("(?s).*Stop Words.*\nthe\nan\nof\n.*"));
        assertTrue(out, out.contains("\nrunning: run\n"));
        assertTrue(out, out.contains("\ncat: [feline, kitten]\n"));

        try {
            ToolRunner.run(CSConfigureTextOptions.class, args("-d", d, "--stems",
                    file("bad-stems.txt", "running, run, ran\n").getPath()));
            fail();
        } catch (CSInvalidStemmingFileException e) {
            assertTrue(e.getMessage().contains("exactly 2 entries"));
        }
        try {
            ToolRunner.run(CSConfigureTextOptions.class, args("-d", d, "--synonyms",
                    file("bad-syn.txt", "lonely\n").getPath()));
            fail();
        } catch (CSInvalidSynonymFileException e) {
            assertTrue(e.getMessage().contains("at least 2 entries"));
        }
    }

    @Test
    public void describeDomainShowAll() throws Throwable {
        String d = newDomain();
        ToolRunner.run(CSConfigureFields.class, args("-d", d, "--name", "title", "--type", "text"));
        ToolRunner.run(CSConfigureRanking.class, args("-d", d, "--name", "fresh", "--expression", "year*2"));
        clearOutput();
        ToolRunner.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        String out = output();
        assertTrue(out, out.contains("Domain Name: " + d));
        assertTrue(out, out.contains("Access Policies:"));
        assertTrue(line("title").contains("text"));
        assertTrue(line("fresh").contains("year*2"));
    }
}
