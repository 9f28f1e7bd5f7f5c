package com.a9.cloudsearch.arghandling;

import org.apache.commons.cli.OptionBuilder;

/**
 * User has specified the "cs-delete-domain" command. Used by both API versions' tools.
 */
public class CSDeleteDomainArgsHandler extends CSCommandLineArgsHandler {

    public CSDeleteDomainArgsHandler() { super("cs-delete-domain"); }

    /**
     * Add the options that the "cs-delete-domain" command accepts.
     */
    @Override
    public final void addOptions() {
        super.addOptions(true);

        OptionBuilder.withDescription("Deletes the domain without prompting for confirmation.");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");
    }

    public final boolean isForce() { return haveOption("force"); }
}
