package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSCLTProperties;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Base of every command's argument handler: it registers the options that all commands share (help, verbose,
 * version, domain name, credentials and endpoint), parses the command line, and gives the shared values to the
 * tools. A command with no options of its own, such as "cs-index-documents", uses it directly.
 */
public class CSCommandLineArgsHandler {
    private static final Logger log = Logger.getLogger(CSCommandLineArgsHandler.class);

    protected Options options = new Options();
    protected CommandLine parsedCommandLine;

    private final String commandName;
    private final StringBuilder usage = new StringBuilder();
    private boolean optionsAdded = false;
    private boolean domainRequired = true;

    private String domainName;
    private String endpoint;
    private String awsAccessKey;
    private String awsSecretKey;
    private String credentialFile;

    public CSCommandLineArgsHandler(String commandName) {
        this.commandName = commandName;
    }

    /**
     * Add the options that the command accepts. Commands that need no domain call addOptions(false).
     */
    public void addOptions() {
        addOptions(true);
    }

    /**
     * Add the options shared by all commands, first in the usage string.
     * @param domainRequired whether validate refuses a command line without --domain-name.
     */
    protected void addOptions(boolean domainRequired) {
        this.domainRequired = domainRequired;

        OptionBuilder.withDescription("Display this help message.");
        OptionBuilder.withLongOpt("help");
        options.addOption(OptionBuilder.create("h"));

        OptionBuilder.withDescription("Print verbose log messages.");
        OptionBuilder.withLongOpt("verbose");
        options.addOption(OptionBuilder.create("ve"));

        OptionBuilder.withDescription("Print the version number of the command-line tools.");
        OptionBuilder.withLongOpt("version");
        options.addOption(OptionBuilder.create("v"));
        addToUsageString("[--version]");

        OptionBuilder.withDescription("The name of the domain that you are querying or updating.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("domain-name");
        options.addOption(OptionBuilder.create("d"));
        addToUsageString(domainRequired ? "-d | --domain-name <domain name>" : "[-d | --domain-name <domain name>]");

        OptionBuilder.withDescription("Your AWS access key.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("access-key");
        options.addOption(OptionBuilder.create("a"));

        OptionBuilder.withDescription("Your AWS secret key.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("secret-key");
        options.addOption(OptionBuilder.create("k"));

        OptionBuilder.withDescription("The path to the file that contains your AWS credentials.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("aws-credential-file");
        options.addOption(OptionBuilder.create("c"));
        addToUsageString("[--access-key <key>] [--secret-key <key>] [--aws-credential-file < file>]");

        OptionBuilder.withDescription("The endpoint for the configuration service, for example "
                + "cloudsearch.us-east-1.amazonaws.com.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("endpoint");
        options.addOption(OptionBuilder.create("e"));
        addToUsageString("[--endpoint <fully-qualified dns name or ip address>]");
    }

    /**
     * Append a fragment, such as "[--force]", to the command's usage line.
     */
    protected void addToUsageString(String fragment) {
        usage.append(' ').append(fragment);
    }

    /**
     * Parse the arguments. --help prints the usage and --version the tools' version, then the tool exits.
     * @throws ParseException if the command line holds an unknown option or misses a value.
     * @throws CSCredentialsException if the credential file cannot be read.
     */
    public void parse(String[] args) throws ParseException, CSCredentialsException {
        if (!optionsAdded) {
            optionsAdded = true;
            addOptions();
        }
        parsedCommandLine = new GnuParser().parse(options, args);
        if (haveOption("help")) {
            new HelpFormatter().printHelp(120, commandName + usage, null, options, null);
            System.exit(0);
        }
        if (haveOption("version")) {
            log.info(CSCLTProperties.getInstance().getCltVersion());
            System.exit(0);
        }
        domainName = parsedCommandLine.getOptionValue("domain-name");
        endpoint = parsedCommandLine.getOptionValue("endpoint");
        awsAccessKey = parsedCommandLine.getOptionValue("access-key");
        awsSecretKey = parsedCommandLine.getOptionValue("secret-key");
        credentialFile = parsedCommandLine.getOptionValue("aws-credential-file");
        if (credentialFile != null && (awsAccessKey == null || awsSecretKey == null)) {
            Properties creds = new Properties();
            InputStream is = getCredentialsStream();
            try {
                creds.load(is);
                is.close();
            } catch (IOException e) {
                throw new CSCredentialsException("Failed to read the credentials file " + credentialFile, e);
            }
            awsAccessKey = awsAccessKey != null ? awsAccessKey : creds.getProperty("accessKey");
            awsSecretKey = awsSecretKey != null ? awsSecretKey : creds.getProperty("secretKey");
        }
    }

    /**
     * Validate the command line arguments.
     * @throws IllegalArgumentException if a required domain name is missing.
     */
    public void validate() {
        if (domainRequired && domainName == null) {
            throw new IllegalArgumentException("You must specify a domain name with -d | --domain-name");
        }
    }

    /**
     * @param longName the long name of an option.
     * @return whether the option was given.
     */
    public boolean haveOption(String longName) {
        return parsedCommandLine != null && parsedCommandLine.hasOption(longName);
    }

    public boolean isVerbose() {
        return haveOption("verbose");
    }

    /**
     * @return the --endpoint value as given, or null.
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * @return the --domain-name value, or null when none was given.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @return the domain name in the form used in messages.
     */
    public String getPrintableDomainName() {
        return "[" + domainName + "]";
    }

    public String getAwsAccessKey() {
        return awsAccessKey;
    }

    public String getAwsSecretKey() {
        return awsSecretKey;
    }

    /**
     * Every call returns a new stream, since reading credentials consumes it.
     * @return the credentials as properties with the keys accessKey and secretKey: the key pair given on the
     *         command line or read from the credential file, else the credential file itself.
     * @throws CSCredentialsException if no credentials were given or the file cannot be read.
     */
    public InputStream getCredentialsStream() throws CSCredentialsException {
        if (awsAccessKey != null && awsSecretKey != null) {
            String creds = "accessKey=" + awsAccessKey + "\nsecretKey=" + awsSecretKey + "\n";
            return new ByteArrayInputStream(creds.getBytes(StandardCharsets.ISO_8859_1));
        }
        if (credentialFile == null) {
            throw new CSCredentialsException("No credentials given: use --access-key and --secret-key, "
                    + "or --aws-credential-file");
        }
        try {
            return new FileInputStream(credentialFile);
        } catch (IOException e) {
            throw new CSCredentialsException("Failed to read the credentials file " + credentialFile, e);
        }
    }
}
