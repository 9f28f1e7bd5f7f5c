/*
 * Extends the shared argument handling with the options of the access-policy command: it registers
 * them, reads their values after the base parse, and checks how they combine. parse must run
 * before validate and the getters, because parse fills the arrays that validate compares and the
 * getters return. Exactly one of retrieve, policy-file or update must be given. An update also
 * needs services and at least one of allow, deny or delete, with no address in two of those lists
 * and each one a valid IP or CIDR. A value of "all" is rewritten during parse.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.a9.cloudsearch.utils.CSCLArgConstants;
import com.a9.cloudsearchv2.utils.CSIPAddressValidator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * This class handles the parsing of the additional command line parameters to the API 2011-02-01
 * cs-configure-access-policies command. The services are doc and search; "all" stands for both, and for
 * --allow, --deny and --delete it stands for every IPv4 address.
 */
public class CSConfigureAccessPoliciesArgsHandler extends CSCommandLineArgsHandler {

    /**
     * Address values match this after lowercasing and trimming, but service values match it only
     * exactly, so "ALL" as a service stays as given and validate rejects it.
     */
    private static final String ALL = "all";
    /**
     * The CIDR block that covers every IPv4 address. It replaces "all" before validation, so
     * containsAny and validateIps see this text, not "all".
     */
    private static final String ALL_AS_IP = "0.0.0.0/0";

    /**
     * Each array stays null until parse sees its option; containsAny and validateIps treat null as
     * absent.
     */
    private String[] allows = null;
    private String[] denys = null;
    private String[] services = null;
    private String[] deletes = null;
    private String policyFile = null;
    /**
     * Set on every parse from haveOption; validate checks the options directly, so these only
     * serve the getters.
     */
    private boolean isRetrievePolicy = false;
    private boolean isUpdate = false;
    private boolean isForceUpdate = false;

    public CSConfigureAccessPoliciesArgsHandler() {
        super("cs-configure-access-policies");
    }

    @Override
    public void addOptions() {
        // Passing true makes the base validate refuse a command line without --domain-name, and
        // puts the shared options first in the usage line.
        super.addOptions(true);

        OptionBuilder.withDescription(CSCLArgConstants.UPDATE_DESC);
        OptionBuilder.withLongOpt(CSCLArgConstants.UPDATE);
        options.addOption(OptionBuilder.create(CSCLArgConstants.UPDATE_SHORT));
        addToUsageString(CSCLArgConstants.UPDATE_USAGE);

        OptionBuilder.withDescription(CSCLArgConstants.ALLOW_DESC);
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt(CSCLArgConstants.ALLOW);
        options.addOption(OptionBuilder.create(CSCLArgConstants.ALLOW_SHORT));
        addToUsageString(CSCLArgConstants.ALLOW_USAGE);

        OptionBuilder.withDescription(CSCLArgConstants.DENY_DESC);
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt(CSCLArgConstants.DENY);
        options.addOption(OptionBuilder.create(CSCLArgConstants.DENY_SHORT));
        addToUsageString(CSCLArgConstants.DENY_USAGE);

        // parse and validate look options up by the literal long names "allow", "deny", "delete",
        // "service", "policy-file", "retrieve", "force" and "update", so every option declared
        // here must be registered under those long names.
        OptionBuilder.withDescription("Removes a specific IP address or CIDR block from the policy, whether "
                + "it is allowed or denied");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("delete");
        options.addOption(OptionBuilder.create("del"));
        addToUsageString("[--delete ip/cidr]");

        OptionBuilder.withDescription(CSCLArgConstants.SERVICE_DESC);
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt(CSCLArgConstants.SERVICE);
        options.addOption(OptionBuilder.create(CSCLArgConstants.SERVICE_SHORT));
        addToUsageString(CSCLArgConstants.SERVICE_USAGE);

        OptionBuilder.withDescription(CSCLArgConstants.POLICY_FILE_DESC);
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt(CSCLArgConstants.POLICY_FILE);
        options.addOption(OptionBuilder.create(CSCLArgConstants.POLICY_FILE_SHORT));
        addToUsageString(CSCLArgConstants.POLICY_FILE_USAGE);

        OptionBuilder.withDescription(CSCLArgConstants.RETRIEVE_POLICY_DESC);
        OptionBuilder.withLongOpt(CSCLArgConstants.RETRIEVE_POLICY);
        options.addOption(OptionBuilder.create(CSCLArgConstants.RETRIEVE_POLICY_SHORT));
        addToUsageString(CSCLArgConstants.RETRIEVE_POLICY_USAGE);

        OptionBuilder.withDescription(CSCLArgConstants.FORCE_UPDATE_POLICY_DESC);
        OptionBuilder.withLongOpt(CSCLArgConstants.FORCE);
        options.addOption(OptionBuilder.create(CSCLArgConstants.FORCE_SHORT));
        addToUsageString(CSCLArgConstants.FORCE_USAGE);
    }

    /**
     * Fills the fields from the parsed command line; validate() reads them.
     */
    @Override
    public void parse(String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);
        // translateAllToIp writes into the array that getOptionValues returns, so the stored array
        // already holds the rewritten values.
        if (haveOption("allow")) {
            allows = translateAllToIp(parsedCommandLine.getOptionValues("allow"));
        }
        if (haveOption("deny")) {
            denys = translateAllToIp(parsedCommandLine.getOptionValues("deny"));
        }
        if (haveOption("delete")) {
            deletes = translateAllToIp(parsedCommandLine.getOptionValues("delete"));
        }
        if (haveOption("service")) {
            services = parsedCommandLine.getOptionValues("service");
            // Any exact "all" replaces the whole list with every service.
            if (Arrays.asList(services).contains(ALL)) {
                // The replacement is always doc then search. For example, "--service doc --service
                // all" yields {doc, search} rather than three entries.
                services = new String[] { ArnHelper.Service.doc.toString(), ArnHelper.Service.search.toString() };
            }
        }
        if (haveOption("policy-file")) {
            policyFile = parsedCommandLine.getOptionValue("policy-file");
        }
        isForceUpdate = haveOption("force");
        isUpdate = haveOption("update");
        isRetrievePolicy = haveOption("retrieve");
    }

    /** Any case variant of "all" becomes the catch-all CIDR block; the array is changed in place. */
    private static String[] translateAllToIp(String[] values) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i].toLowerCase().trim().equals(ALL)) {
                values[i] = ALL_AS_IP;
            }
        }
        return values;
    }

    private static boolean containsAny(String[] ar1, String[] ar2) {
        return ar1 != null && ar2 != null && !Collections.disjoint(Arrays.asList(ar1), Arrays.asList(ar2));
    }

    /** Collects every invalid entry, one per line, before throwing. */
    private static void validateIps(String[] ips) {
        if (ips == null) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        for (String s : ips) {
            // A value passes if either check accepts it, so both plain addresses and CIDR blocks
            // are allowed.
            if (!(CSIPAddressValidator.isValidIp(s) || CSIPAddressValidator.isValidCidr(s))) {
                msg.append(String.format("%s is not a valid IP or CIDR\n", s));
            }
        }
        if (msg.length() > 0) {
            throw new IllegalArgumentException(msg.toString());
        }
    }

    @Override
    public void validate() {
        super.validate();

        String[] exclusiveOptions = { "retrieve", "policy-file", "update" };
        int numExclusiveOptions = 0;
        for (String s : exclusiveOptions) {
            if (haveOption(s)) {
                numExclusiveOptions++;
            }
        }
        // Zero options fails, and so does more than one: "--retrieve --update" counts 2 and
        // throws.
        if (numExclusiveOptions != 1) {
            throw new IllegalArgumentException("You must specify one of: " + Arrays.toString(exclusiveOptions));
        }

        if (haveOption("update")) {
            if (!haveOption("service")) {
                throw new IllegalArgumentException("You must specify at least one --service option. "
                        + "Valid values are " + CSCLArgConstants.VALID_SERVICE_VALUES_STRING);
            }
            if (!(haveOption("allow") || haveOption("deny") || haveOption("delete"))) {
                throw new IllegalArgumentException("You must specify at least one of --allow, --deny, or --delete");
            }
            if (containsAny(allows, denys) || containsAny(allows, deletes) || containsAny(denys, deletes)) {
                throw new IllegalArgumentException("The same IP can be specified only once for "
                        + "either --allow, --deny, and --delete");
            }
            // The overlap check runs first. Each call reports all bad entries of its own array,
            // but the first array with a bad entry throws before the later arrays are checked.
            validateIps(allows);
            validateIps(denys);
            validateIps(deletes);

            // Exact names: the tool looks each one up with ArnHelper.Service.valueOf.
            for (String s : services) {
                // services is non-null here, because an update without --service has already
                // thrown above.
                if (!(s.equals(ArnHelper.Service.doc.toString()) || s.equals(ArnHelper.Service.search.toString()))) {
                    throw new IllegalArgumentException(s + " is not a valid service name. Valid values are "
                            + CSCLArgConstants.VALID_SERVICE_VALUES_STRING);
                }
            }
        }

        if (haveOption("policy-file")) {
            // policyFile is null only if the option carried no value; exists() also returns true
            // for a directory.
            if (policyFile == null || !new File(policyFile).exists()) {
                throw new IllegalArgumentException("You must specify a valid file for the --policy-file argument.");
            }
            // Only --delete is barred here; --allow and --deny are not checked against
            // --policy-file.
            if (haveOption("delete")) {
                throw new IllegalArgumentException("You may not specify --delete with the --policy-file argument.");
            }
        }

        if (haveOption("retrieve") && haveOption("delete")) {
            throw new IllegalArgumentException("You may not specify --delete with the --retrieve argument.");
        }
    }

    /**
     * The getters return the stored arrays themselves, not copies, or null when the option was
     * absent.
     */
    public final String[] getAllows() {
        return allows;
    }

    public final String[] getDenys() {
        return denys;
    }

    public final String[] getDeletes() {
        return deletes;
    }

    public final String[] getServices() {
        return services;
    }

    public final String getPolicyFile() {
        return policyFile;
    }

    public final boolean isRetrievePolicy() {
        return isRetrievePolicy;
    }

    public final boolean isUpdate() {
        return isUpdate;
    }

    public final boolean isForceUpdate() {
        return isForceUpdate;
    }
}
