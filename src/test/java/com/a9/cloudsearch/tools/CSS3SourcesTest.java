/*
 * Exercises the 2011 tools with sources and outputs held in S3 and DynamoDB, using one domain that
 * createDomain makes once for the whole class. The public static helpers put and read S3 objects,
 * build a four-item DynamoDB table, hand out per-run key prefixes and read back local output
 * folders. s3Args rewrites two entries of the standard tool arguments so that every tool run here
 * uses the S3RVER key pair. Each test writes under a fresh prefix or table name, so tests sharing
 * the bucket never see one another's objects.
 */
package com.a9.cloudsearch.tools;

import static com.a9.cloudsearch.TestSupport.clearOutput;
import static com.a9.cloudsearch.TestSupport.newDomainName;
import static com.a9.cloudsearch.TestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.TestSupport;
import com.a9.cloudsearch.csimport.CSSourceNotFoundException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The API 2011 jobs that read s3:// sources, write s3:// output or scan a ddb:// table, against the S3 and
 * DynamoDB stand-ins of stubs/start-stand-ins (bucket cs-test). The static helpers serve the API 2013 tests too.
 */
public class CSS3SourcesTest {
    public static final String BUCKET = "cs-test";
    /**
     * A one-document batch with exactly two fields, title and year; configureFromSdfSampleInS3
     * expects two field configurations from it for that reason.
     */
    public static final String SDF = "[{\"type\":\"add\",\"id\":\"d1\",\"version\":1,\"lang\":\"en\","
            + "\"fields\":{\"title\":\"hello\",\"year\":\"2001\"}}]";
    /**
     * One client shared by every test and helper here, and by callers of the static helpers from
     * other test classes.
     */
    private static final AmazonS3Client S3 = new AmazonS3Client(new BasicAWSCredentials("S3RVER", "S3RVER"));
    /**
     * Set once by createDomain before any test runs; every test then posts to or configures this
     * same domain.
     */
    private static String domain;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The tool arguments behind the stand-in's endpoint and the key pair the S3 stand-in accepts. */
    public static String[] s3Args(String... toolArgs) {
        // Overwrites indexes 3 and 5 of the array TestSupport.args returns, so this helper is tied
        // to where that array puts the key pair; the toolArgs passed in stay as given.
        String[] all = TestSupport.args(toolArgs);
        all[3] = "S3RVER";
        all[5] = "S3RVER";
        return all;
    }

    /** A key prefix (ending in "/") no other test run uses. */
    public static String newPrefix() {
        // Reuses the unique name from newDomainName and appends a slash, so that keys put under it
        // form a folder of their own.
        return newDomainName("s3") + "/";
    }

    public static String put(String key, String text) {
        // The length is set in the metadata because the body is a stream; with it, the client can
        // send the size without reading the stream first to measure it.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(data.length);
        S3.putObject(BUCKET, key, new ByteArrayInputStream(data), metadata);
        return "s3://" + BUCKET + "/" + key;
    }

    public static String get(String key) throws IOException {
        // Reads the whole object back as UTF-8, the same encoding put writes with.
        return IOUtils.toString(S3.getObject(BUCKET, key).getObjectContent(), StandardCharsets.UTF_8);
    }

    /** Creates a table of four items (id, title, a string set) and returns the ids in scan order. */
    public static List<String> newTable(String table) {
        // Creates a new table each time, so every call needs a table name that has not been used
        // before, which is why callers pass names from newDomainName.
        AmazonDynamoDBClient ddb = new AmazonDynamoDBClient(new BasicAWSCredentials("any", "any"));
        ddb.setRegion(Region.getRegion(Regions.US_EAST_1));
        ddb.createTable(new CreateTableRequest().withTableName(table)
                .withKeySchema(new KeySchemaElement("id", KeyType.HASH))
                .withAttributeDefinitions(new AttributeDefinition("id", ScalarAttributeType.S))
                .withProvisionedThroughput(new ProvisionedThroughput(100L, 100L)));
        // The ids are m1 to m4, and each genres set holds "drama" plus g1 to g4; the DynamoDB
        // test's genres check relies on these values.
        for (int i = 1; i <= 4; i++) {
            Map<String, AttributeValue> item = new HashMap<String, AttributeValue>();
            item.put("id", new AttributeValue("m" + i));
            item.put("title", new AttributeValue("Movie " + i));
            item.put("genres", new AttributeValue().withSS("drama", "g" + i));
            ddb.putItem(table, item);
        }
        List<String> ids = new ArrayList<String>();
        // The ids are returned in the order a scan yields them, not the order they were put,
        // because the DynamoDB test picks its start key and expected rows by scan position.
        for (Map<String, AttributeValue> item : ddb.scan(new ScanRequest(table)).getItems()) {
            ids.add(item.get("id").getS());
        }
        return ids;
    }

    /** Everything written into the directory. */
    public static String readAll(File dir) throws IOException {
        StringBuilder all = new StringBuilder();
        // Concatenates the files without separators, in whatever order listFiles gives, so callers
        // can only check what the text contains, not its order.
        for (File f : dir.listFiles()) {
            all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }

    @BeforeClass
    public static void createDomain() throws Throwable {
        // One domain for the whole class; --wait makes the create call return only once the domain
        // is ready for the tests to use.
        domain = newDomainName("s3src");
        TestSupport.run(CSCreateDomain.class, s3Args("-d", domain, "--wait"));
    }

    @Test
    public void postSdfFromS3() throws Throwable {
        String source = put(newPrefix() + "batch.json", SDF);
        clearOutput();
        TestSupport.run(CSPostSDF.class, s3Args("-d", domain, "--source", source));
        assertTrue(output(), output().contains("Detected source format for " + source + " as json"));
        assertTrue(output(), output().contains("Document service status: success, adds: 1"));
    }

    @Test
    public void configureFromSdfSampleInS3() throws Throwable {
        String source = put(newPrefix() + "sample.json", SDF);
        clearOutput();
        // The sample is read straight from S3; the two configurations are the sample's title and
        // year fields.
        TestSupport.run(CSConfigureFromSDF.class, s3Args("-d", domain, "--source", source, "--force"));
        assertTrue(output(), output().contains("Analyzing " + source));
        assertTrue(output(), output().contains("Defined 2 field configurations."));
    }

    @Test
    public void textOptionsStopwordsFromS3() throws Throwable {
        String source = put(newPrefix() + "stopwords.txt", "a\nan\nthe\n");
        // The stopwords come from an S3 text file with one word per line, and a second run reads
        // them back with --print-stopwords.
        TestSupport.run(CSConfigureTextOptions.class, s3Args("-d", domain, "--stopwords", source));
        clearOutput();
        TestSupport.run(CSConfigureTextOptions.class, s3Args("-d", domain, "--print-stopwords"));
        // The leading newline makes "a" match as a whole line, not as the tail of some other
        // printed word.
        assertTrue(output(), output().contains("\na\nan\nthe\n"));
    }

    @Test
    public void generateSdfFromS3PrefixToS3() throws Throwable {
        String prefix = newPrefix();
        put(prefix + "in/one.txt", "first text file");
        put(prefix + "in/two.csv", "id,title\nc1,Alpha\nc2,Beta\n");
        // The source is a prefix ending in a slash, so both objects under in/ are read, and the
        // output prefix receives the batch files.
        TestSupport.run(CSGenerateSDF.class, s3Args("--source", "s3://" + BUCKET + "/" + prefix + "in/",
                "--output", "s3://" + BUCKET + "/" + prefix + "out"));
        String batch = get(prefix + "out/batch-1.json");
        // The .txt file becomes a content field and each CSV data row becomes a document with a
        // title; every document carries version 1.
        assertTrue(batch, batch.contains("\"content\":\"first text file\""));
        assertTrue(batch, batch.contains("\"title\":\"Alpha\"") && batch.contains("\"title\":\"Beta\""));
        assertTrue(batch, batch.contains("\"version\":1"));
    }

    @Test
    public void generateSdfFromDynamoDBWithNumRowsAndStartKey() throws Throwable {
        String table = newDomainName("movies");
        List<String> ids = newTable(table);
        File out = tmp.newFolder();
        // With two rows starting at the first scanned id, the expected rows are scan positions 1
        // and 2: the loop below expects position 0, the start key itself, and position 3 to be
        // absent.
        TestSupport.run(CSGenerateSDF.class, s3Args("--source", "ddb://" + table, "--output", out.getPath(),
                "--num-rows", "2", "--start-hash-key", ids.get(0)));
        String batch = readAll(out);
        for (int i = 0; i < 4; i++) {
            assertEquals(batch, i == 1 || i == 2, batch.contains("\"id\":\"" + ids.get(i) + "\""));
        }
        // A string set becomes a JSON array that the check expects to begin with "drama"; the
        // second member differs per item, so only its "g" is matched.
        assertTrue(batch, batch.contains("\"genres\":[\"drama\",\"g"));
    }

    @Test
    public void missingS3PrefixOrTableIsReported() throws Throwable {
        File out = tmp.newFolder();
        // Each row pairs a source that does not exist (an empty new prefix, an unknown table) with
        // the start of the message its exception must carry.
        String[][] sources = {{"s3://" + BUCKET + "/" + newPrefix(), "No S3 objects found under"},
            {"ddb://" + newDomainName("nosuch"), "DynamoDB table not found"}};
        for (String[] source : sources) {
            try {
                TestSupport.run(CSGenerateSDF.class, s3Args("--source", source[0], "--output", out.getPath()));
                fail(source[0] + " was accepted");
            } catch (CSSourceNotFoundException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(source[1]));
            }
        }
        // Neither failed run may leave a batch file behind in the shared output folder.
        assertFalse(new File(out, "batch-1.json").exists());
    }
}
