/*
 * Declares the --expression option of the cs-configure-expressions command, stores its value
 * during parse, and during validate checks how --name, --expression and the delete mode from the
 * base handler's isDelete fit together. A name is always required. A delete needs no expression,
 * while any other run needs both --name and --expression.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSFieldsBaseArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Command line argument handler for the "cs-configure-expressions" command.
 * 
 */
public class CSConfigureExpressionsArgsHandler
        extends CSFieldsBaseArgsHandler
{
    private static final Logger log = Logger
            .getLogger(CSConfigureExpressionsArgsHandler.class);

    private String expression;

    public CSConfigureExpressionsArgsHandler()
    {
        super("cs-configure-expressions");
    }

    @Override
    @SuppressWarnings("static-access")
    public final void addOptions()
    {
        super.addOptions(true);

        OptionBuilder.withDescription("The expression to be computed when processing a search request.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("expression");
        options.addOption(OptionBuilder.create("ex"));
        addToUsageString("[--expression <expr>]");
    }

    @Override
    public final void parse(String[] args)
            throws ParseException, CSCredentialsException
    {
        super.parse(args);
        // Left null when --expression is absent, which validate rejects unless deleting.
        if (haveOption("expression"))
        {
            setExpression(parsedCommandLine.getOptionValue("expression"));
        }
    }

    @Override
    public final void validate()
    {
        super.validate();
        if (!haveOption("name"))
        {
            throw new IllegalArgumentException("You must specify --name");
        }
        // A delete still needs --name from the check above but no expression; a stray --expression
        // only produces a warning.
        if (isDelete())
        {
            // --expression is ignored when deleting.
            if (haveOption("expression"))
            {
                log.warn("Ignoring --expression with --delete");
            }

        }
        else
        {
            if (!haveOption("name") || !haveOption("expression"))
            {
                throw new IllegalArgumentException(
                        "You must specify --name and --expression");
            }
        }
    }

    // expression
    private void setExpression(String expression)
    {
        this.expression = expression;
    }

    public final String getExpression()
    {
        return expression;
    }
}
