package com.a9.cloudsearch.arghandling;

import org.apache.commons.cli.OptionBuilder;

/**
 * User has specified the "cs-create-domain" command. Used by both API versions' tools.
 */
public class CSCreateDomainArgsHandler extends CSCommandLineArgsHandler {

    public CSCreateDomainArgsHandler() { super("cs-create-domain"); }

    /**
     * Add the options that the "cs-create-domain" command accepts.
     */
    @Override
    public final void addOptions() {
        super.addOptions(true);

        OptionBuilder.withDescription("Wait for domain creation to complete before returning.");
        OptionBuilder.withLongOpt("wait");
        options.addOption(OptionBuilder.create("w"));
        addToUsageString("--wait");
    }

    public final boolean isWait() { return haveOption("wait"); }
}
