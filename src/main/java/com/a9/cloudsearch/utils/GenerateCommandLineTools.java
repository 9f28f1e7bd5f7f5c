/*
 * Writes one small launcher script per command-line tool, and each script forwards its arguments
 * to the shared cs-cmd runner along with the tool's class name. main picks a ToolGenerator from
 * the platform argument. generateTools then picks the v2 or the default tool list, joins the
 * generator's lines, fills the MessageFormat placeholders, writes each file and lets the generator
 * post-process it. Placeholder {0} becomes the class name and {1} the literal CS_HOME, so the
 * templates quote literal braces as '{' and '}' and apostrophes as ''.
 */
package com.a9.cloudsearch.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** Use this class to generate commands that sh like wrappers (really macros) for invoking CLT's.
 */
public class GenerateCommandLineTools {

    /**
     * Default set of twelve tools, used for any version other than v2 and also returned by
     * getTools; each name becomes a file name and each class name is passed to cs-cmd.
     */
    private static final List<ToolInfo> TOOLS = new ToolListCreator()
        .add(new ToolInfo("cs-configure-fields", "CSConfigureFields"))
        .add(new ToolInfo("cs-configure-ranking", "CSConfigureRanking"))
        .add(new ToolInfo("cs-configure-text-options", "CSConfigureTextOptions"))
        .add(new ToolInfo("cs-configure-access-policies", "CSConfigureAccessPolicies"))
        .add(new ToolInfo("cs-create-domain", "CSCreateDomain"))
        .add(new ToolInfo("cs-delete-domain", "CSDeleteDomain"))
        .add(new ToolInfo("cs-describe-domain", "CSDescribeDomain"))
        .add(new ToolInfo("cs-index-documents", "CSIndexDocuments"))
        .add(new ToolInfo("cs-configure-from-sdf", "CSConfigureFromSDF"))
        .add(new ToolInfo("cs-post-sdf", "CSPostSDF"))
        .add(new ToolInfo("cs-generate-sdf", "CSGenerateSDF"))
        .add(new ToolInfo("cs-configure-availability-options", "CSConfigureAvailabilityOptions"))
        .toList();

    /**
     * Used only when the version argument equals v2 ignoring case, and it replaces the default
     * list rather than adding to it.
     */
    private static final List<ToolInfo> TOOLS_V2 = new ToolListCreator()
        .add(new ToolInfo("cs-configure-from-batches", "CSConfigureFromBatches"))
        .add(new ToolInfo("cs-import-documents", "CSImportDocuments"))
        .toList();

    /** simple holder for tool name and class name
     */
    public static class ToolInfo {
        /**
         * Read directly by generateTools: the name sets the file name and the class name fills
         * placeholder {0}.
         */
        final String toolName;
        final String toolClassName;

        public ToolInfo(final String name, final String className) {
            this.toolName = name;
            this.toolClassName = className;
        }

        public String getToolName() {
            return this.toolName;
        }
    }

    /** helper for creating the list of currently supported tools.
     */
    private static class ToolListCreator {
        /**
         * toList hands out this same list, so the static lists above are these very instances.
         */
        final List<ToolInfo> list_ = new LinkedList<ToolInfo>();

        public ToolListCreator() {
        }

        /** add one to the list
         */
        public ToolListCreator add(final ToolInfo toolInfo) {
            // Returning this lets the static initializers chain add calls.
            this.list_.add(toolInfo);
            return this;
        }
        
        /** return internal list
         */
        public List<ToolInfo> toList() { return this.list_; }
    }
        
    /** Give subclasses a common strategy for actually generating a tool.
     */
    private interface ToolGenerator {
        /** you may need / want this if the output will be 
         *  edited after being read by a windows
         *  system (which uses \r\n as a new line). Return null to ignore.
         */
        public String getNewLine();

        /**
         * Each line is a MessageFormat pattern: generateTools joins the lines and then substitutes
         * {0} and {1}, so literal braces and apostrophes must be quoted.
         */
        public String[] getLines();
        
        /** should return the full name for the tool file
         */
        public String getFileName(final File dir, final String toolName);
        
        /** This will be called with the actual file after
         *  it is written.
         */
        public void postProcessFile(final File toolFile);
    }

    private static class WindowsToolGenerator implements ToolGenerator {
        
        /**
         * For cs-post-sdf, %{1}% becomes %CS_HOME% and the run line becomes
         * "%CS_HOME:"=%\bin\cs-cmd" CSPostSDF %*. Prefixing _ makes an unset or empty CS_HOME
         * compare equal to "_", and the :"= substitution strips quotes before the path test.
         */
        private static final String[] lines = new String[] {
            "@echo off",
            "",
            "setlocal",
            "set CHK_HOME=_%{1}%",
            "",
            "if \"%CHK_HOME:\"=%\" == \"_\" goto HOME_MISSING",
            "if not exist \"%{1}:\"=%\\bin\\cs-cmd.cmd\" goto WRONG_TOOLS",
            "",
            "\"%{1}:\"=%\\bin\\cs-cmd\" {0} %*",
            "goto DONE",
            ":HOME_MISSING",
            "echo {1} is not set, please set it to the directory that contains the cloud search tools.",
            "echo set CS_HOME=<your install dir>",
            "exit /b 1",
            ":WRONG_TOOLS",
            "echo CS_HOME is set to \"%{1}%\", should be set to a valid cloud search tool path. Looking for cs-cmd.cmd, but didn''t find it there.",
            "exit /b 1",
            "",
            ":DONE"
        };

        /**
         * Appended after every line, including the last.
         */
        public String getNewLine() { return "\r\n"; }

        @Override
        public String[] getLines() {
            return this.lines;
        }
        
        /**
         * Adds the .cmd suffix; the Bash family writes names without an extension.
         */
        public String getFileName(final File dir, final String toolName) {
            return dir.getAbsolutePath() + "/" + toolName + ".cmd";
        }
        
        @Override
        public void postProcessFile(final File toolFile) {
        }
    }


    private static class BashToolGenerator implements ToolGenerator {

        /**
         * After formatting, $'{'CS_HOME'}' becomes ${CS_HOME}, and for cs-post-sdf the last line
         * becomes "${CS_HOME}"/bin/cs-cmd CSPostSDF "$@"; the checks exit with status 1 when
         * CS_HOME is empty or holds no bin/cs-cmd.
         */
        private static final String[] lines = new String[] {
            "#!/usr/bin/env bash", 
            "if [ -z \"$'{'CS_HOME'}'\" ]; then", 
            "    echo",
            "    echo \" *ERROR* CS_HOME is not set, please set it to the directory that contains the cloud search tools.\"", 
            "    echo \"export CS_HOME=<your install dir>\"", 
            "    echo",
            "    exit 1",
            "fi", 
            "if [ ! -f \"$'{'CS_HOME'}'/bin/cs-cmd\" ]; then", 
            "    echo",
            "    echo \" *ERROR* CS_HOME is set to \"\\\"$CS_HOME\\\"\", should be set to a valid cloud search tool path. Looking for cs-cmd, but didn''t find it there.\" ",
            "    echo",
            "    exit 1", 
            "fi", 
            "\"$'{'{1}'}'\"/bin/cs-cmd {0} \"$@\"",
        };

        public String getNewLine() { return "\n"; }

        @Override
        public String[] getLines() {
            return this.lines;
        }

        public String getFileName(final File dir, final String toolName) {
            // getAbsoluteFile is concatenated through its toString, which yields the absolute
            // path.
            return dir.getAbsoluteFile() + "/" + toolName;
        }
        
        @Override
        public void postProcessFile(final File toolFile) {
            // Makes the written script executable; the Apollo and Brazil generators inherit this
            // step.
            GenerateCommandLineTools._chmodTool(toolFile);
        }
    }

    /**
     * Keeps the Bash file naming, newline and chmod step and replaces only the lines: CS_HOME is
     * exported from APOLLO_ENVIRONMENT_ROOT, and no existence checks run.
     */
    private static class ApolloToolGenerator extends BashToolGenerator {
        private ApolloToolGenerator() {
        }

        /**
         * This array hides the parent's static lines; static fields are not overridden, so only
         * the getLines override below puts it to use.
         */
        private static final String[] lines = new String[] {
            "#!/apollo/bin/env bash",
            "export CS_HOME=\"$'{'APOLLO_ENVIRONMENT_ROOT'}'\"",
            "\"$'{'{1}'}'\"/bin/cs-cmd {0} \"$@\"",
        };

        public String[] getLines() {
            return this.lines;
        }
    }

    private static class BrazilToolGenerator extends BashToolGenerator {

        private String baseDir_;
        private String classPath_;

        /**
         * Returns a new array with first followed by second, typed like first; for example,
         * lengths 2 and 3 give a length-5 array.
         */
        public static <T> T[] concat(T[] first, T[] second) {
            T[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }



        /**
         * Both values are spliced into the script text each time getLines runs.
         */
        public BrazilToolGenerator(final String baseDir, final String classPath) {
            this.baseDir_ = baseDir;
            this.classPath_ = classPath;
        }

        public String[] getLines() {
            // baseDir_ and classPath_ are joined into the pattern before MessageFormat runs, so an
            // apostrophe or brace in them is read as format syntax. With baseDir /x, CS_HOME
            // becomes "/x"/run and the runner is called as "${CS_HOME}"/cs-cmd, without bin. An
            // empty JAVA_HOME is detected by comparing _ plus its value with _.
            final String[] lines = {
                "#!/usr/bin/env bash",
                "JAVA_HOME_TST=_\"$'{'JAVA_HOME'}'\"",
                "if [[ $'{'JAVA_HOME_TST'}' == '_' ]]",
                "then",
                "    echo \"JAVA_HOME is not set, defaulting to SDETools/jdk1.6.0\"",
                "    export JAVA_HOME=\"/apollo/env/SDETools/jdk1.6.0\"",
                "fi",
                "export CS_HOME=\"" + baseDir_ + "\"" + "/run",
                "export CLASSPATH=\"$'{'CLASSPATH'}':" + classPath_ + "\"",
                "\"$'{'{1}'}'\"/cs-cmd {0} \"$@\""
            };
            return lines;
        }
    }

    /**
     * Creates or truncates the file and writes the text as UTF-8; an IOException from opening,
     * writing or closing becomes a RuntimeException naming the file.
     */
    private static File _writeToolFile(final String output, final String fileName) {
        Writer writer = null;
        File file;

        try {
            file = new File(fileName);
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(output);
        }
        catch (IOException ex) {
            throw new RuntimeException("Error generating tool: " + fileName, ex);
        }
        finally {
            // writer stays null when opening the stream failed, so there is then nothing to close.
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException ex) {
                    throw new RuntimeException("Failed to close writer for tool: " + fileName, ex);
                }
            }
        }
        return file;
    }

    private static void _chmodTool(final File file) {
        try {
            // Runs the system chmod with mode 755 (owner read/write/execute, others read/execute);
            // only an IOException from starting the process is reported.
            Runtime.getRuntime().exec(new String[] {"/bin/chmod", "755", file.getAbsolutePath()});
        }
        catch (IOException ex) {
            throw new RuntimeException("Unable to chmod tool: " + file.getName(), ex);
        }
    }

    private static File _createDirectory(final String path) {
        final File dir = new File(path);
        // mkdirs also creates missing parents; its result is not checked, because the isDirectory
        // test below rejects both a failed creation and an existing plain file.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            throw new RuntimeException(path + " exists and is not a directory");
        }

        return dir;
    }

    /**
     * Writes one file per tool in list order and overwrites any file of the same name; the first
     * failure ends the loop and leaves the earlier files in place.
     */
    public static void generateTools(final String cltVersion, final String outPath, final ToolGenerator toolGen) {
        final File outDir = _createDirectory(outPath);
        final String newLine = toolGen.getNewLine();
        // Any version other than v2 in any letter case, such as v1, selects TOOLS.
        final List<ToolInfo> tools = (cltVersion.equalsIgnoreCase("v2")) ? TOOLS_V2 : TOOLS;

        for (final ToolInfo toolInfo: tools) {
            final StringBuilder builder = new StringBuilder();
            for (final String line : toolGen.getLines()) {
                builder.append(line);
                // A null newline would join the lines with nothing between them.
                if (newLine != null) {
                    builder.append(newLine);
                }
            }

            // The joined text is formatted in one pass; for example, didn''t becomes didn't and
            // $'{'{1}'}' becomes ${CS_HOME}.
            final String output = MessageFormat.format(builder.toString(), toolInfo.toolClassName, "CS_HOME");
            final String fileName = toolGen.getFileName(outDir, toolInfo.toolName);
            final File toolFile = _writeToolFile(output, fileName);
            // Runs after the writer is closed, so post-processing sees the complete file.
            toolGen.postProcessFile(toolFile);
        }        
    }

    /**
     * Returns the shared default list itself and never the v2 list.
     */
    public static List<ToolInfo> getTools() {
        return TOOLS;
    }
    

    public static void main(final String[] args) {
        // Exactly five arguments are required even though only the brazil branch reads BASEDIR and
        // CLASSPATH.
        if (args.length != 5) {
            throw new RuntimeException("Usage: GenerateCommandLineTools PLATFORM CLT_VERSION OUT_PATH BASEDIR CLASSPATH");
        }
        // Platform names are matched case-sensitively, unlike the version argument.
        if (args[0].equals("apollo")) {
            generateTools(args[1], args[2], new ApolloToolGenerator());
        }
        else if (args[0].equals("bash")) {
            generateTools(args[1], args[2], new BashToolGenerator());
        }
        else if (args[0].equals("windows")) {
            generateTools(args[1], args[2], new WindowsToolGenerator());
        }
        else if (args[0].equals("brazil")) {
            generateTools(args[1], args[2], new BrazilToolGenerator(args[3], args[4]));
        }
        else {
            throw new RuntimeException("Unknown platform: " + args[0]);
        }
    }
}
