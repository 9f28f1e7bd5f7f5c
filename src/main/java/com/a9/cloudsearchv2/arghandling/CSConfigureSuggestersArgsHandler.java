/*
 * Declares the command-line options for configuring a suggester, copies their values into fields
 * and checks which combinations are allowed. addOptions registers source-field, sort-expression
 * and fuzzy-matching, and each of them takes one argument. parse calls the base parse first and
 * then stores each of the three that was given. validate requires --name in every case. When
 * isDelete() is true it forbids all three value options, and otherwise it requires --source-field.
 * Callers read the results through the getters.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSFieldsBaseArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Handles configure-suggesters arguments. Each value stays null unless its option was given.
 */
public class CSConfigureSuggestersArgsHandler extends CSFieldsBaseArgsHandler {
    private static final Logger log = Logger.getLogger(CSConfigureSuggestersArgsHandler.class);

    private String sourceField;
    private String sortExpression;
    private String fuzzyMatching;

    public CSConfigureSuggestersArgsHandler() {
        super("cs-configure-suggesters");
    }

    @Override
    public final void addOptions() {
        super.addOptions(true);

        // OptionBuilder holds its settings in static state until create is called, so each group
        // of description, hasArg and withLongOpt calls must come directly before its own create,
        // or the settings would attach to the wrong option.
        OptionBuilder.withDescription(
                "The text field to generate suggestions from when processing a suggest request.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("source-field");
        options.addOption(OptionBuilder.create("sf"));
        addToUsageString("[--source-field <name>]");

        OptionBuilder.withDescription(
                "The expression to be used to sort the suggestions when processing a suggest request.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("sort-expression");
        options.addOption(OptionBuilder.create("se"));
        addToUsageString("[--sort-expression <expr>]");

        OptionBuilder.withDescription(
                "The level of typo allowed in the query when processing a suggest request.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("fuzzy-matching");
        options.addOption(OptionBuilder.create("fm"));
        // The usage text lists none, low and high, but parse stores whatever string is given
        // without comparing it to those levels.
        addToUsageString("[--fuzzy-matching [none | low | high] ]");
    }

    @Override
    public final void parse(String[] args) throws ParseException, CSCredentialsException {
        // The base parse runs first, and the checks below then read parsedCommandLine.
        // getOptionValue returns the first argument given for an option.
        super.parse(args);

        if (haveOption("source-field")) {
            setSourceField(parsedCommandLine.getOptionValue("source-field"));
        }

        if (haveOption("sort-expression")) {
            setSortExpression(parsedCommandLine.getOptionValue("sort-expression"));
        }

        if (haveOption("fuzzy-matching")) {
            setFuzzyMatching(parsedCommandLine.getOptionValue("fuzzy-matching"));
        }
    }

    @Override
    public final void validate() {
        super.validate();

        if (!haveOption("name")) {
            throw new IllegalArgumentException("You must specify --name");
        }

        // A delete request takes only the name, so any value option given with --delete is an
        // error; for example, --name s1 --delete --source-field title fails with the source-field
        // message.
        if (isDelete()) {
            if (haveOption("source-field")) {
                throw new IllegalArgumentException("You cannot use --source-field with --delete");
            }
            if (haveOption("sort-expression")) {
                throw new IllegalArgumentException("You cannot use --sort-expression with --delete");
            }
            if (haveOption("fuzzy-matching")) {
                throw new IllegalArgumentException("You cannot use --fuzzy-matching with --delete");
            }
        } else {
            // Outside delete mode a source field is needed: --name s1 alone fails here, while
            // --name s1 --source-field title passes without sort-expression or fuzzy-matching.
            if (!haveOption("name") || !haveOption("source-field")) {
                throw new IllegalArgumentException("You must specify --name and --source-field");
            }
        }
    }

    private void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public final String getSourceField() {
        return sourceField;
    }

    private void setSortExpression(String sortExpression) {
        this.sortExpression = sortExpression;
    }

    public final String getSortExpression() {
        return this.sortExpression;
    }

    private void setFuzzyMatching(String fuzzyMatching) {
        this.fuzzyMatching = fuzzyMatching;
    }

    public final String getFuzzyMatching() {
        return this.fuzzyMatching;
    }
}
