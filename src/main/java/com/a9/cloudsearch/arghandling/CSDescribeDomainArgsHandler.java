package com.a9.cloudsearch.arghandling;

import org.apache.commons.cli.OptionBuilder;

/**
 * User has specified the "cs-describe-domain" command. Without a domain name all domains are described. Used by
 * both API versions' tools.
 */
public class CSDescribeDomainArgsHandler extends CSCommandLineArgsHandler {

    public CSDescribeDomainArgsHandler() { super("cs-describe-domain"); }

    /**
     * Add the options that the "cs-describe-domain" command accepts.
     */
    @Override
    public final void addOptions() {
        super.addOptions(false);

        OptionBuilder.withDescription("see all details");
        OptionBuilder.withLongOpt("show-all");
        options.addOption(OptionBuilder.create("all"));
        addToUsageString("[--show-all]");
    }

    public final boolean isShowAll() { return haveOption("show-all"); }
}
