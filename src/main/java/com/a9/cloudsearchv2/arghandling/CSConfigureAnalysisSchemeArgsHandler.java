/*
 * Declares the options of the cs-configure-analysis-scheme command, copies their values from the
 * parsed command line into fields, and checks that a scheme name was given. addOptions registers
 * the options in the shared options set, parse reads them back through haveOption and
 * parsedCommandLine from CSFieldsBaseArgsHandler, and validate applies the name rule. The getters
 * only reflect the command line after parse has run. Valued options such as --stopwords or
 * --stem-algo are kept as the raw strings given, while --list and --delete are plain flags that
 * only record presence.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSFieldsBaseArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Command line argument handler for the "cs-configure-analysis-scheme" command.
 * 
 */
public class CSConfigureAnalysisSchemeArgsHandler extends CSFieldsBaseArgsHandler
{
    private static Logger log =  Logger.getLogger(CSConfigureAnalysisSchemeArgsHandler.class);
    /**
     * Raw option strings, each left null when its option is absent from the command line; nothing
     * here checks their contents.
     */
    private String name = null;
    private String stemAlgo = null;
    private String lang = null;
    private String stopWordsFile = null;
    private String stemsFile = null;
    private String synonymsFile = null;
    /**
     * Presence flags set only by parse; without --list or --delete they stay false.
     */
    private boolean listAnalysisSchemes = false;
    private boolean deleteAnalysisScheme = false;

    public CSConfigureAnalysisSchemeArgsHandler()
    {
        super("cs-configure-analysis-scheme");
    }

    @Override
    @SuppressWarnings("static-access")
    public final void addOptions()
    {
        // Registers the base handler's options in the shared options set before this command adds
        // its own below.
        super.addOptions(true);

        
        // OptionBuilder keeps its settings in static state that create consumes and resets, so
        // each group of description, argument and long-name calls must end in its create before
        // the next group begins.
        OptionBuilder.withDescription("The path or S3 URI for a stopwords dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stopwords");
        // The short name sw and the long name stopwords name the same option; parse looks it up by
        // the long name.
        options.addOption(OptionBuilder.create("sw"));
        addToUsageString("[--stopwords < file or S3 URI>]");
        
        OptionBuilder.withDescription("The path or S3 URI for a synonyms dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("synonyms");
        options.addOption(OptionBuilder.create("sy"));
        addToUsageString("[--synonyms < file or S3 URI>]");
        
        OptionBuilder.withDescription("The path or S3 URI for a stemming dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stemdict");
        options.addOption(OptionBuilder.create("sd"));
        addToUsageString("[--stemdict < file or S3 URI>]");

        OptionBuilder.withDescription("The name of the analysis scheme you are configuring or deleting. Required.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("name");
        options.addOption(OptionBuilder.create("n"));
        addToUsageString("--name <name>");

        OptionBuilder.withDescription("The language of the analysis scheme you are configuring. Required.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("lang");
        options.addOption(OptionBuilder.create("la"));
        addToUsageString("--lang <name>");
                
        
        // The choices shown in the usage text are not enforced here: parse stores whatever string
        // follows --stem-algo.
        OptionBuilder.withDescription("Expected Stemming Algorithm.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stem-algo");
        options.addOption(OptionBuilder.create("sa"));
        addToUsageString("--stem-algo [none | minimal | light | full] ");
        
        // No hasArg call here, so --list takes no value and only its presence counts; the same
        // holds for --delete.
        OptionBuilder.withDescription("List the Analysis Scheme");       
        OptionBuilder.withLongOpt("list");
        options.addOption(OptionBuilder.create("l"));
        addToUsageString("--list--name <name>");

        OptionBuilder.withDescription("Deletes the field specified in the --name option.");
        OptionBuilder.withLongOpt("delete");
        options.addOption(OptionBuilder.create("del"));
        addToUsageString("[--delete]");
    }

    @Override
    public final void parse(String[] args) throws ParseException, CSCredentialsException
    {
        super.parse(args);

        // Each valued option is copied only when present, so a getter returns null for an option
        // left off the command line.
        if (haveOption("stopwords"))
        {
            setStopWordsFile(parsedCommandLine.getOptionValue("stopwords"));
        }
        if (haveOption("synonyms"))
        {
           setSynonymsFile(parsedCommandLine.getOptionValue("synonyms"));
        }
        if (haveOption("stemdict"))
        {
            setStemsFile(parsedCommandLine.getOptionValue("stemdict"));
        }
        if (haveOption("name"))
        {
            setName(parsedCommandLine.getOptionValue("name"));
        }
        if (haveOption("lang"))
        {
            setLang(parsedCommandLine.getOptionValue("lang"));
        }
        if (haveOption("stem-algo"))
        {
            setStemAlgo(parsedCommandLine.getOptionValue("stem-algo"));
        }
        // Flags only move from false to true here; nothing on the command line clears them.
        if (haveOption("list"))
        {
            setListAnalysisSchemes(true);
        }
        if (haveOption("delete"))
        {
            setDeleteAnalysisScheme(true);
        }
    }

    @Override
    public final void validate()
    {
        super.validate();

        // If we are listing the analysis schemes, the name arg isn't
        // required. Otherwise it is.
        if (!haveOption("list") && !haveOption("name"))
        {
            throw new IllegalArgumentException("You must specify a name for this command with -n or --name");
        }
    }
    
 // names
    private final void setName(String name)
    {
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }
    
    // lang
    private final void setLang(String lang)
    {
        this.lang = lang;
    }

    public final String getLang()
    {
        return lang;
    }
    
    // stem-algo
    /**
     * @param stemAlgo the stemming algorithm to set
     */
    private final void setStemAlgo(String stemAlgo)
    {
        this.stemAlgo = stemAlgo;
    }

    /**
     * @return the stemming algorithm
     */
    public final String getStemAlgo()
    {
        return stemAlgo;
    }
    
    private final void setStopWordsFile(String stopWordsFile)
    {
        this.stopWordsFile = stopWordsFile;
    }

    public final String getStopWordsFile()
    {
        return stopWordsFile;
    }
    
    private final void setStemsFile(String stemsFile)
    {
        this.stemsFile = stemsFile;
    }

    public final String getStemsFile()
    {
        return stemsFile;
    }
    
    private final void setSynonymsFile(String synonymsFile)
    {
        this.synonymsFile = synonymsFile;
    }

    public final String getSynonymsFile()
    {
        return synonymsFile;
    }
    
    private final void setListAnalysisSchemes(boolean listAnalysisSchemes)
    {
        this.listAnalysisSchemes = listAnalysisSchemes;
    }

    public final boolean shouldListAnalysisSchemes()
    {
        return listAnalysisSchemes;
    }

    private final void setDeleteAnalysisScheme(boolean deleteAnalysisScheme)
    {
        this.deleteAnalysisScheme = deleteAnalysisScheme;
    }

    public final boolean shouldDeleteAnalysisScheme()
    {
        return deleteAnalysisScheme;
    }
}
