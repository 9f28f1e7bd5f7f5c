package com.a9.cloudsearch;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.utils.CSServiceProviderImpl;
import com.a9.cloudsearchv2.utils.CSServicev2ProviderImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.rules.TemporaryFolder;

/**
 * Shared by the tests: the endpoint of the search service stand-in (system property cs.endpoint, started by
 * .ci/run), the common tool arguments, running a tool of either API version, fresh domain names, input files,
 * the captured log output and answers to prompts.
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

    /**
     * Runs a tool of API 2011 or 2013 the way its CSCLTool.main joins it (handler, init, the service provider of
     * that version, run), but lets the exception through instead of logging it and exiting. getArgsHandler and
     * log are protected in both CSCLTool classes, so they are reached by reflection; init and run are public.
     */
    public static void run(Class<?> toolClass, String... args) throws Throwable {
        Object tool = toolClass.getDeclaredConstructor().newInstance();
        if (tool instanceof com.a9.cloudsearch.tools.CSCLTool) {
            com.a9.cloudsearch.tools.CSCLTool v1 = (com.a9.cloudsearch.tools.CSCLTool) tool;
            CSCommandLineArgsHandler ah = argsHandler(com.a9.cloudsearch.tools.CSCLTool.class, tool);
            v1.init(ah, args);
            v1.run(ah, new CSServiceProviderImpl(ah, log(com.a9.cloudsearch.tools.CSCLTool.class)));
        } else {
            com.a9.cloudsearchv2.tools.CSCLTool v2 = (com.a9.cloudsearchv2.tools.CSCLTool) tool;
            CSCommandLineArgsHandler ah = argsHandler(com.a9.cloudsearchv2.tools.CSCLTool.class, tool);
            v2.init(ah, args);
            v2.run(ah, new CSServicev2ProviderImpl(ah, log(com.a9.cloudsearchv2.tools.CSCLTool.class)));
        }
    }

    private static CSCommandLineArgsHandler argsHandler(Class<?> toolBase, Object tool) throws Exception {
        Method m = toolBase.getDeclaredMethod("getArgsHandler");
        m.setAccessible(true);
        return (CSCommandLineArgsHandler) m.invoke(tool);
    }

    /** The log field of that version's CSCLTool, which init has just set to the tool's own logger. */
    private static Logger log(Class<?> toolBase) throws Exception {
        Field f = toolBase.getDeclaredField("log");
        f.setAccessible(true);
        return (Logger) f.get(null);
    }

    /** A domain name that no other test run uses: lower case letters, digits and hyphens. */
    public static String newDomainName(String prefix) {
        return prefix + "-" + Long.toString(System.nanoTime() % 1000000000L, 36) + COUNTER.incrementAndGet();
    }

    /** Creates a new domain with the given CSCreateDomain tool, waits for it and clears the output. */
    public static String newDomain(String prefix, Class<?> createDomainTool) throws Throwable {
        String domain = newDomainName(prefix);
        run(createDomainTool, args("-d", domain, "--wait"));
        clearOutput();
        return domain;
    }

    /** Writes a UTF-8 file of the given name into the folder and returns its path. */
    public static String file(TemporaryFolder tmp, String name, String content) throws IOException {
        File f = tmp.newFile(name);
        FileUtils.writeStringToFile(f, content, StandardCharsets.UTF_8);
        return f.getPath();
    }

    /** Clears what the tools have logged so far. */
    public static void clearOutput() {
        OUTPUT.getBuffer().setLength(0);
    }

    /** Everything the tools have logged since the last clearOutput. */
    public static String output() {
        return OUTPUT.toString();
    }

    /** The line of the output that starts with the given name column. */
    public static String line(String name) {
        for (String l : output().split("\n")) {
            if (l.matches(Pattern.quote(name) + "\\s.*")) {
                return l;
            }
        }
        throw new AssertionError("No line for " + name + " in:\n" + output());
    }

    /** Sets what the tools read from standard input, e.g. "y\n" for a prompt. */
    public static void answer(String stdin) {
        InputStream in = new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8));
        System.setIn(in);
    }
}
