/*
 * Handles the arguments of cs-configure-ranking, which names a rank expression to define or
 * delete. Parsing registers the options once (the shared ones, then --name and --delete, then
 * --expression), stores the --expression value, and validate then checks which combinations are
 * allowed.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * User has specified the "cs-configure-ranking" command: define (add or replace) or delete the rank
 * expression named by --name.
 */
public class CSConfigureRankingArgsHandler extends CSFieldsBaseArgsHandler {

    private static final Logger log = Logger.getLogger(CSConfigureRankingArgsHandler.class);

    private String expression;

    public CSConfigureRankingArgsHandler() { super("cs-configure-ranking"); }

    @Override
    public final void addOptions() {
        // True makes validate refuse a missing domain name; this call also adds --name and
        // --delete, so they come before --expression in the usage line.
        super.addOptions(true);

        OptionBuilder.withDescription("The calculation to perform when evaluating a rank expression.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("expression");
        options.addOption(OptionBuilder.create("ex"));
        addToUsageString("[--expression <expr>]");
    }

    @Override
    public final void parse(final String[] args) throws ParseException, CSCredentialsException {
        // This must run first: it registers these options through the override above, fills
        // parsedCommandLine, and exits on --help or --version.
        super.parse(args);
        if (haveOption("expression")) {
            setExpression(parsedCommandLine.getOptionValue("expression"));
        }
    }

    /**
     * --name is always required; --expression is required unless deleting, and only warned about with --delete.
     */
    @Override
    public final void validate() {
        super.validate();
        if (!haveOption("name")) {
            throw new IllegalArgumentException("You must specify --name");
        }
        // With --delete, an --expression value is still stored by parse but not required.
        if (isDelete()) {
            if (haveOption("expression")) {
                log.warn("Ignoring --expression with --delete");
            }
        } else if (!haveOption("expression")) {
            throw new IllegalArgumentException("You must specify --name and --expression");
        }
    }

    private void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Null when --expression was not given.
     */
    public final String getExpression() {
        return expression;
    }
}
