package com.a9.cloudsearch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Shared by the tests: the endpoint of the search service stand-in (system property cs.endpoint, started by
 * .ci/run), the common tool arguments, fresh domain names, the captured log output and answers to prompts.
 */
public final class TestSupport {
    public static final String ENDPOINT = System.getProperty("cs.endpoint", "http://localhost:8400");

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final StringWriter OUTPUT = new StringWriter();

    static {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new WriterAppender(new PatternLayout("%m%n"), OUTPUT));
        root.setLevel(Level.INFO);
        Logger.getLogger("com.amazonaws").setLevel(Level.FATAL);
    }

    private TestSupport() {
    }

    /** The given tool arguments behind the stand-in's endpoint and a key pair. */
    public static String[] args(String... toolArgs) {
        List<String> all = new ArrayList<String>(Arrays.asList("--endpoint", ENDPOINT, "-a", "AKIDTEST", "-k",
                "SECRETTEST"));
        all.addAll(Arrays.asList(toolArgs));
        return all.toArray(new String[all.size()]);
    }

    /** A domain name that no other test run uses: lower case letters, digits and hyphens. */
    public static String newDomainName(String prefix) {
        return prefix + "-" + Long.toString(System.nanoTime() % 1000000000L, 36) + COUNTER.incrementAndGet();
    }

    /** Clears what the tools have logged so far. */
    public static void clearOutput() {
        OUTPUT.getBuffer().setLength(0);
    }

    /** Everything the tools have logged since the last clearOutput. */
    public static String output() {
        return OUTPUT.toString();
    }

    /** Sets what the tools read from standard input, e.g. "y\n" for a prompt. */
    public static void answer(String stdin) {
        InputStream in = new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8));
        System.setIn(in);
    }
}
