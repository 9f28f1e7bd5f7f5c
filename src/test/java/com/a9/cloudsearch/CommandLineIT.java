/*
 * Runs the command-line tools as child processes from the project folder, using CS_HOME,
 * bin/cs-cmd and lib/. Each test goes through the private run helper, which records the combined
 * output and exit code in fields that the assertions then read. The helper must be called before
 * output or exitCode is checked.
 */
package com.a9.cloudsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.utils.GenerateCommandLineTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the tools as a user does, through bin/cs-cmd and the wrappers that GenerateCommandLineTools writes, and
 * checks what they print and their exit codes. Runs after the package phase has laid out lib/.
 */
public class CommandLineIT {
    /**
     * The working directory of the test JVM is used as the tools' home, both for CS_HOME and for
     * locating bin/cs-cmd and lib.
     */
    private static final File HOME = new File(System.getProperty("user.dir"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int exitCode;
    private String output;
    /**
     * JUnit creates a new instance for each test, so this field stays null except in the test that
     * sets it.
     */
    private String javaHome;

    private void run(String... command) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(command));
        // The shared endpoint and key pair are appended after the command's own arguments.
        cmd.addAll(Arrays.asList(TestSupport.args()));
        // Merging stderr into stdout lets one string hold both error messages and normal output.
        // Running in the temporary folder keeps files the tools write out of the project.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(tmp.getRoot());
        pb.environment().put("CS_HOME", HOME.getAbsolutePath());
        if (javaHome != null) {
            pb.environment().put("JAVA_HOME", javaHome);
        }
        Process p = pb.start();
        // Closing stdin means a tool that prompts reads end of input instead of waiting forever.
        p.getOutputStream().close();
        // Reading all of the output before waitFor prevents the child from blocking on a full
        // pipe.
        output = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
        exitCode = p.waitFor();
    }

    @Test
    public void generatedWrappersRunTheToolsOfBothVersions() throws Exception {
        File v1 = tmp.newFolder("v1");
        File v2 = tmp.newFolder("v2");
        // Wrappers for both API versions are written into separate folders, so one test covers
        // both generated sets.
        GenerateCommandLineTools.main(new String[] { "bash", "v1", v1.getPath(), "x", "x" });
        GenerateCommandLineTools.main(new String[] { "bash", "v2", v2.getPath(), "x", "x" });

        run(new File(v1, "cs-describe-domain").getPath());
        assertEquals(output, 0, exitCode);
        assertTrue(output, output.contains("=== Domain Summary ==="));

        run(new File(v2, "cs-configure-from-batches").getPath(), "--help");
        assertEquals(output, 0, exitCode);
        assertTrue(output, output.contains("cs-configure-from-batches"));
    }

    @Test
    public void brazilWrappersFindJavaAndTheToolsThroughTheirEnvironment() throws Exception {
        File base = tmp.newFolder("base");
        File cmd = new File(base, "run/cs-cmd");
        // An executable copy of bin/cs-cmd is placed under base/run before the wrappers are
        // generated with base as an argument.
        FileUtils.copyFile(new File(HOME, "bin/cs-cmd"), cmd);
        assertTrue(cmd.setExecutable(true));
        File v1 = tmp.newFolder("v1");
        GenerateCommandLineTools.main(new String[] { "brazil", "v1", v1.getPath(), base.getPath(),
                new File(HOME, "lib").getAbsolutePath() + "/*" });
        // JAVA_HOME is taken from the running JVM, so the wrappers find Java through the
        // environment.
        javaHome = System.getProperty("java.home");
        String domain = TestSupport.newDomainName("brazil");

        run(new File(v1, "cs-create-domain").getPath(), "-d", domain);
        assertEquals(output, 0, exitCode);
        run(new File(v1, "cs-describe-domain").getPath(), "-d", domain);
        assertEquals(output, 0, exitCode);
        assertTrue(output, output.contains("Domain Name: " + domain));
        // --force is passed because standard input is closed and no confirmation could be
        // answered.
        run(new File(v1, "cs-delete-domain").getPath(), "-d", domain, "--force");
        assertEquals(output, 0, exitCode);
    }

    @Test
    public void refusalsExitWithOneAndSayWhy() throws Exception {
        // Leaving out the domain name must make the tool exit with code 1 and name the missing
        // argument.
        run(new File(HOME, "bin/cs-cmd").getPath(), "CSIndexDocuments");
        assertEquals(output, 1, exitCode);
        assertTrue(output, output.contains("domain-name"));

        // Here the arguments are valid, but the domain is unknown, so a contact failure must also
        // exit with code 1.
        run(new File(HOME, "bin/cs-cmd").getPath(), "com.a9.cloudsearch.tools.CSSearch", "-d", "no-such-domain");
        assertEquals(output, 1, exitCode);
        assertTrue(output, output.contains("There was a problem contacting your search domain"));
    }
}
