/*
 * Drives the 2013 indexing tools against new domains and checks each result by reading back one
 * printed line through TestSupport.line, or by searching the whole captured output.
 * configureFields takes one row per field type through configure, a delete, a set of refused type
 * and option pairs, and a final describe --show-all. The other tests do the same for expressions,
 * suggesters and analysis schemes, and describeDomainShowAll checks a domain holding one of each.
 * Each test creates its own domain, so none depends on the state another leaves.
 */
package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.args;
import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.file;
import static com.a9.cloudsearch.TestSupport.line;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSCLToolException;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 2013 indexing jobs against the stand-in: fields, expressions, suggesters, analysis schemes and
 * describe --show-all.
 */
public class CSConfigureIndexingV2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins two arrays with head first; for example, with({"-d", d}, "--x") gives {"-d", d,
     * "--x"}, and neither input is changed.
     */
    private static String[] with(String[] head, String... tail) {
        String[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void configureFields() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        // name, type, expected option list, then the options
        String[][] fields = {
            {"f_text", "text", "(Sort, Return, Default Value:hi, Analysis Scheme:_en_default_)",
                "--disable-highlight", "--default-value", "hi"},
            {"f_literal", "literal", "(Sort, Search, Return, Default Value:x)", "--disable-facet", "--default-value", "x"},
            {"f_int", "int", "(Search, Facet, Return, Default Value:5)", "--disable-sort", "--default-value", "5"},
            {"f_double", "double", "(Sort, Search, Facet, Default Value:1.5)", "--disable-return", "--default-value", "1.5"},
            {"f_date", "date", "(Sort, Facet, Return, Default Value:2013-01-01T00:00:00Z)", "--disable-search",
                "--default-value", "2013-01-01T00:00:00Z"},
            {"f_latlon", "latlon", "(Sort, Search, Return, Default Value:10,20)", "--disable-facet",
                "--default-value", "10,20"},
            {"f_literals", "literal-array", "(Search, Facet, Source Field:f_literal)", "--disable-return",
                "--source-field", "f_literal"},
            {"f_texts", "text-array", "(Analysis Scheme:_en_default_, Return)", "--disable-highlight"},
            {"f_ints", "int-array", "(Search, Return, Default Value:7)", "--disable-facet", "--default-value", "7"},
            {"f_doubles", "double-array", "(Facet, Return)", "--disable-search"},
            {"f_dates", "date-array", "(Search, Facet)", "--disable-return"}};
        // Each row holds the name, the type, the option list describe prints, then the options to
        // pass; the columns from index 3 on go after --type. The expected list lacks the disabled
        // option; for example, f_int with --disable-sort prints (Search, Facet, Return, Default
        // Value:5).
        for (String[] f : fields) {
            TestSupport.run(CSConfigureFields.class, args(with(new String[] {"-d", d, "--name", f[0], "--type", f[1]},
                    Arrays.copyOfRange(f, 3, f.length))));
            // The line must end with the type, one space and the exact option list; Pattern.quote
            // keeps the parentheses, dots and colons literal.
            assertTrue(line(f[0]), line(f[0]).matches(".*\\s" + Pattern.quote(f[1] + " " + f[2])));
        }
        // f_dates is deleted here so that the final describe can show it is gone.
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "f_dates", "--delete"));
        assertTrue(output().contains("Deleted 1 Index Field"));

        // Each row follows --type: an unknown type first, then type and option pairs the tool must
        // refuse, such as faceting a text field or highlighting an int.
        String[][] refused = {{"bogus"}, {"text", "--disable-facet"}, {"int", "--disable-highlight"},
            {"int-array", "--disable-sort"}, {"text-array", "--disable-search"}};
        for (String[] r : refused) {
            try {
                TestSupport.run(CSConfigureFields.class,
                        args(with(new String[] {"-d", d, "--name", "x", "--type"}, r)));
                // Reached only if the tool accepted the row; a refusal has to surface as
                // IllegalArgumentException, and any other exception fails the test.
                fail("accepted " + Arrays.toString(r));
            } catch (IllegalArgumentException expected) {
            }
        }
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        // f_ints keeps its options through the refused runs, all of which targeted field x.
        assertTrue(line("f_ints").contains("(Search, Return, Default Value:7)"));
        assertFalse(output().contains("f_dates"));
    }

    @Test
    public void configureExpressions() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        TestSupport.run(CSConfigureExpressions.class, args("-d", d, "--name", "boost", "--expression", "_score*2"));
        // The expected ending includes the space after the expression.
        assertTrue(line("boost").endsWith(" _score*2 "));
        TestSupport.run(CSConfigureExpressions.class, args("-d", d, "--name", "pop", "--expression", "log10(likes)"));
        // Configuring an existing name replaces its expression, which the later describe checks as
        // _score*3.
        TestSupport.run(CSConfigureExpressions.class, args("-d", d, "--name", "boost", "--expression", "_score*3"));
        TestSupport.run(CSConfigureExpressions.class, args("-d", d, "--name", "pop", "--delete"));
        assertTrue(output().contains("Deleted Expression"));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        assertTrue(line("boost").endsWith(" _score*3 "));
        // "likes" appeared only in the deleted pop expression, so its absence shows the delete
        // took effect.
        assertFalse(output().contains("likes"));
    }

    @Test
    public void configureSuggesters() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        TestSupport.run(CSConfigureSuggesters.class, args("-d", d, "--name", "sugg", "--source-field", "title",
                "--fuzzy-matching", "low", "--sort-expression", "_score"));
        assertTrue(line("sugg").endsWith("(SourceField:title, SortExpression:_score, FuzzyMatching:low)"));
        TestSupport.run(CSConfigureSuggesters.class, args("-d", d, "--name", "sugg", "--delete"));
        assertTrue(output().contains("Deleted Suggester:"));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        assertTrue(output().contains("No suggesters are configured"));
    }

    @Test
    public void configureAnalysisScheme() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        // The stopwords, synonyms and stemming dictionary are each passed as the path of a JSON
        // file that the tool reads.
        TestSupport.run(CSConfigureAnalysisScheme.class, args("-d", d, "--name", "myscheme", "--lang", "en",
                "--stem-algo", "light", "--stopwords", file(tmp, "stop.json", "[\"a\",\"the\"]\n"),
                "--synonyms", file(tmp, "syn.json", "{\"groups\":[[\"cat\",\"feline\"]]}"),
                "--stemdict", file(tmp, "stems.json", "{\"running\":\"run\"}")));
        clearOutput();
        TestSupport.run(CSConfigureAnalysisScheme.class, args("-d", d, "--name", "myscheme", "--list"));
        // --list prints each file's content as given, in this fixed order, with the stemming
        // algorithm last.
        assertTrue(output(), output().contains("Name: myscheme\nLanguage: en\nSynonyms: {\"groups\":[[\"cat\",\"feline\"]]}\n"
                + "Stopwords: [\"a\",\"the\"]\nStemming Dictionary: {\"running\":\"run\"}\n"
                + "Algorithmic Stemming: light\n"));
        TestSupport.run(CSConfigureAnalysisScheme.class, args("-d", d, "--name", "myscheme", "--delete"));
        clearOutput();
        TestSupport.run(CSConfigureAnalysisScheme.class, args("-d", d, "--list"));
        assertTrue(output().contains("No analysis schemes are defined"));
        try {
            TestSupport.run(CSConfigureAnalysisScheme.class, args("-d", d, "--name", "other", "--lang", "en",
                    "--stopwords", new File(tmp.getRoot(), "missing.json").getPath()));
            fail();
        } catch (CSCLToolException e) {
            assertEquals("Source file not found.", e.getMessage());
        }
    }

    @Test
    public void describeDomainShowAll() throws Throwable {
        String d = TestSupport.newDomain("idx", CSCreateDomain.class);
        // Order matters: the scheme must exist before title names it, and title before the
        // suggester uses it as its source field.
        TestSupport.run(CSConfigureAnalysisScheme.class, args("-d", d, "--name", "myscheme", "--lang", "fr"));
        TestSupport.run(CSConfigureFields.class, args("-d", d, "--name", "title", "--type", "text",
                "--analysis-scheme", "myscheme"));
        TestSupport.run(CSConfigureExpressions.class, args("-d", d, "--name", "boost", "--expression", "_score*2"));
        TestSupport.run(CSConfigureSuggesters.class, args("-d", d, "--name", "sugg", "--source-field", "title"));
        clearOutput();
        TestSupport.run(CSDescribeDomain.class, args("-d", d, "--show-all"));
        String out = output();
        assertTrue(out, out.contains("Domain Name: " + d));
        // "Access Policies:" is 16 characters long and underlined with 16 equals signs, followed
        // by a State line.
        assertTrue(out, out.contains("Access Policies:\n================\nState: "));
        assertTrue(out, out.contains("Name: myscheme\nLanguage: fr\n"));
        assertTrue(line("title").contains("Analysis Scheme:myscheme"));
        assertTrue(line("boost").contains("_score*2"));
        assertTrue(line("sugg").contains("SourceField:title"));
    }
}
