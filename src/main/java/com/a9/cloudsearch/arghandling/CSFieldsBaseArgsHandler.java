package com.a9.cloudsearch.arghandling;

import org.apache.commons.cli.OptionBuilder;

/**
 * Base of the commands that configure or delete one named item of a domain, such as a field, a rank
 * expression, an expression or a suggester: it adds --name and --delete.
 */
public abstract class CSFieldsBaseArgsHandler extends CSCommandLineArgsHandler {

    protected CSFieldsBaseArgsHandler(String commandName) {
        super(commandName);
    }

    /**
     * Add the shared options, then --name and --delete.
     */
    @Override
    protected void addOptions(boolean domainRequired) {
        super.addOptions(domainRequired);

        OptionBuilder.withDescription("The name of the field or expression you are configuring or deleting.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("name");
        options.addOption(OptionBuilder.create("fn"));
        addToUsageString("--name <name>");

        OptionBuilder.withDescription("Deletes the field specified in the --name option.");
        OptionBuilder.withLongOpt("delete");
        options.addOption(OptionBuilder.create("del"));
        addToUsageString("[--delete]");
    }

    public boolean isDelete() {
        return haveOption("delete");
    }

    /**
     * @return the --name value, or null.
     */
    public String getFieldName() {
        return parsedCommandLine.getOptionValue("name");
    }
}
