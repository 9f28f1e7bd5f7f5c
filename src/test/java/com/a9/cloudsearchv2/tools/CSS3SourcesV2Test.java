package com.a9.cloudsearchv2.tools;

import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.newDomainName;
import static com.a9.cloudsearch.TestSupport.output;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.BUCKET;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.get;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.newPrefix;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.newTable;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.put;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.readAll;
import static com.a9.cloudsearch.tools.CSS3SourcesTest.s3Args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.exception.CSCLToolException;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The API 2013 jobs that read s3:// sources, write s3:// output or scan a ddb:// table, against the S3 and
 * DynamoDB stand-ins of stubs/start-stand-ins.
 */
public class CSS3SourcesV2Test {
    private static final String BATCH = "[{\"type\":\"add\",\"id\":\"d1\",\"fields\":{\"title\":\"hello\",\"year\":2001}}]";
    private static String domain;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void createDomain() throws Throwable {
        domain = newDomainName("s3src");
        TestSupport.run(CSCreateDomain.class, s3Args("-d", domain, "--wait"));
    }

    @Test
    public void postBatchesFromS3() throws Throwable {
        String source = put(newPrefix() + "batch.json", BATCH);
        clearOutput();
        TestSupport.run(CSPostBatches.class, s3Args("-d", domain, "--source", source));
        assertTrue(output(), output().contains("Detected source format for " + source + " as json"));
        assertTrue(output(), output().contains("Document service status: success, adds: 1"));
    }

    @Test
    public void configureFromBatchesSampleInS3() throws Throwable {
        String source = put(newPrefix() + "sample.json", BATCH);
        clearOutput();
        TestSupport.run(CSConfigureFromBatches.class, s3Args("-d", domain, "--source", source, "--force"));
        assertTrue(output(), output().contains("Analyzing " + source));
        assertTrue(output(), output().contains("Defined 2 field configurations."));
    }

    @Test
    public void analysisSchemeStopwordsFromS3() throws Throwable {
        String prefix = newPrefix();
        String source = put(prefix + "stopwords.json", "[\"a\",\"an\",\"the\"]\n");
        TestSupport.run(CSConfigureAnalysisScheme.class, s3Args("-d", domain, "--name", "s3scheme", "--lang", "en",
                "--stopwords", source));
        clearOutput();
        TestSupport.run(CSConfigureAnalysisScheme.class, s3Args("-d", domain, "--list"));
        assertTrue(output(), output().contains("Stopwords: [\"a\",\"an\",\"the\"]"));
        try {
            TestSupport.run(CSConfigureAnalysisScheme.class, s3Args("-d", domain, "--name", "s3none", "--lang", "en",
                    "--stopwords", "s3://" + BUCKET + "/" + prefix + "missing.json"));
            fail("a missing S3 stopword file was accepted");
        } catch (CSCLToolException e) {
            assertEquals("Source file not found.", e.getMessage());
        }
    }

    @Test
    public void importDocumentsFromS3PrefixToS3() throws Throwable {
        String prefix = newPrefix();
        put(prefix + "in/one.txt", "first text file");
        put(prefix + "in/two.csv", "id,title\nc1,Alpha\nc2,Beta\n");
        TestSupport.run(CSImportDocuments.class, s3Args("--source", "s3://" + BUCKET + "/" + prefix + "in/",
                "--output", "s3://" + BUCKET + "/" + prefix + "out/"));
        String batch = get(prefix + "out/batch-1.json");
        assertTrue(batch, batch.contains("\"content\":\"first text file\""));
        assertTrue(batch, batch.contains("\"title\":\"Alpha\"") && batch.contains("\"title\":\"Beta\""));
        assertFalse(batch, batch.contains("\"version\""));
    }

    @Test
    public void importDocumentsFromDynamoDBWithNumRowsAndStartKey() throws Throwable {
        String table = newDomainName("movies");
        List<String> ids = newTable(table);
        File out = tmp.newFolder();
        TestSupport.run(CSImportDocuments.class, s3Args("--source", "ddb://" + table, "--output", out.getPath(),
                "--num-rows", "1", "--start-hash-key", ids.get(1)));
        String batch = readAll(out);
        for (int i = 0; i < 4; i++) {
            assertEquals(batch, i == 2, batch.contains("\"id\":\"" + ids.get(i) + "\""));
        }
    }
}
