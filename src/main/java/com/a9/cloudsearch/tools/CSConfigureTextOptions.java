package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureTextOptionsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSInvalidStemmingFileException;
import com.a9.cloudsearch.exception.CSInvalidSynonymFileException;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.service.util.TextOptionsHelper;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.UpdateStemmingOptionsRequest;
import com.amazonaws.services.cloudsearch.model.UpdateStopwordOptionsRequest;
import com.amazonaws.services.cloudsearch.model.UpdateSynonymOptionsRequest;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Cloudsearch tool for configuring a domain based on options provided on the command-line
 * or files.
 * 
 */
public class CSConfigureTextOptions extends CSCLTool {

	/**
	 * Words may be separated by newlines, commas or both. Each one is trimmed and blanks are
	 * dropped, while duplicates and order are kept. For example, "a, b\n\n c,," gives [a, b, c].
	 */
	private static List<String> prepareWordsList(String unparsedWords) {
		// Splitting only on "\n" still handles CRLF files, because trim strips the trailing "\r"
		// from each word.
		String[] lineAr = StringUtils.split(unparsedWords, "\n");
		ArrayList<String> wordColl = new ArrayList<String>();
		for (String line: lineAr) {
			// skip empty lines 
			if (line.trim().length() == 0)
				continue;
			String[] stops = StringUtils.split(line, ","); 
			for (String stop: stops) {
				stop = stop.trim();
				if (stop.length() > 0)
					wordColl.add(stop);
			}
		}
		log.debug("Read the stopwords file.");
		return wordColl;
	}
	
    /**
     * Parse stems from the passed-in text file.
     * @param stemsFile the contents of the stems file
     * @return stems dictionary
     * @throws CSInvalidStemmingFileException thrown for unparsable files
     */
    private static Map<String,String> prepareStems(String stemsFile)
    	throws CSInvalidStemmingFileException {
    	
		String[] lineAr = StringUtils.split(stemsFile, "\n");
		HashMap<String,String> stemDictionary =
			new HashMap<String, String>();

		for (String line: lineAr) {
			// skip empty lines
			if (line.trim().length() == 0)
				continue;
			// parse the stem lines
			String[] tokenStemPair = splitTokens(line);
			// A line needs exactly one term and one stem. "running, run" maps running to run,
			// while "a, ,b" trims to three tokens and is rejected.
			if ((tokenStemPair.length == 2) &&
				(tokenStemPair[0].length() != 0) &&
				(tokenStemPair[1].length() != 0)) {
				// A term repeated on a later line replaces the earlier stem.
				stemDictionary.put(tokenStemPair[0], tokenStemPair[1]);
			} else {
			    // The first bad line rejects the whole file. Since parsing comes before the
			    // request, nothing is sent.
			    throw new CSInvalidStemmingFileException(
			    	"The line containing \"" + line + "\" must have" +
			    	" exactly 2 entries. Use lines formatted as" +
		    		" <term>, <stem>.");
			}
		}

		log.info("Read the stems file.");
		return stemDictionary;
    }
	
    /**
     * Parse synonyms from the passed-in text file.
     * @param synonymsFile the contents of the synonyms file
     * @return synonyms dictionary
     * @throws CSInvalidSynonymFileException thrown for unparsable files
     */
    private static Map<String, List<String>> prepareSynonyms(String synonymsFile)
    	throws CSInvalidSynonymFileException {
    	
		String[] lineAr = StringUtils.split(synonymsFile, "\n");
		HashMap<String, List<String>> synonymsDictionary =
			new HashMap<String, List<String>>();

		for (String line: lineAr) {
			// skip empty lines
			if (line.trim().length() == 0)
				continue;
			// parse the synonyms
			String[] tokenSynonyms = splitTokens(line);
			// Only the term and the first synonym are checked for being non-empty. Later tokens
			// are added as they are after trimming.
			if ((tokenSynonyms.length >= 2) &&
				(tokenSynonyms[0].length() != 0) &&
				(tokenSynonyms[1].length() != 0)) {
				List<String> synList =
					new ArrayList<String>(tokenSynonyms.length - 1);
				for (int i = 1; i < tokenSynonyms.length; i++) {
					synList.add(tokenSynonyms[i]);
				}
				// A term repeated on a later line replaces its whole earlier synonym list. The
				// lists are not merged.
				synonymsDictionary.put(tokenSynonyms[0], synList);
			} else {
			    throw new CSInvalidSynonymFileException(
			    	"The line containing \"" + line + "\" must have at least" +
			    	" 2 entries. Use lines formatted as " +
			    	" <term>,<synonym>[,<synonym>]*.");
			}
		}

		log.info("Read the synonyms file.");
		return synonymsDictionary;
    }
	
    /**
     * Utility method to split tokens according to comma and trim them.
     * @param line line to split
     * @return array of split tokens
     */
    private static String[] splitTokens(String line) {
		// Adjacent commas collapse and leading or trailing commas produce no token, so ",a,,b,"
		// gives [a, b]. Only whitespace-only tokens become empty strings after trimming.
		String[] tokens = StringUtils.split(line, ",");
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokens[i].trim();
		}
		return tokens;
    }
	
	private static void respondToStopWords(
			AmazonCloudSearch configService,
			CSConfigureTextOptionsArgsHandler ah)
		throws IOException, CSCredentialsException {

		AmazonS3Client s3Client = new AmazonS3Client(
			new PropertiesCredentials(ah.getCredentialsStream()));
		// With a single source the iterator yields at most one file. If it yields none, the option
		// is silently not updated.
		String[] sourceAr = new String[1];
		sourceAr[0] = ah.getStopWordsFile();
		CSDataSourceIterator sourceIterator =
			new CSDataSourceIterator(sourceAr, s3Client);
		
		if (sourceIterator.hasNext()) {
			// Create the JSON representation
			log.info("\nUpdating stopwords options.");
			List<String> wordList = parseStopwords(sourceIterator);
			String json = TextOptionsHelper.stopwordListToJson(wordList);
			UpdateStopwordOptionsRequest req =
				new UpdateStopwordOptionsRequest();
			req.setDomainName(ah.getDomainName());
			req.setStopwords(json);
			configService.updateStopwordOptions(req);
			
			log.info("Sent " + wordList.size() + " stopwords.");
		}
	}
	
	private static void respondToStems(
			AmazonCloudSearch configService,
			CSConfigureTextOptionsArgsHandler ah)
		throws IOException, CSCredentialsException, CSInvalidStemmingFileException {

		AmazonS3Client s3Client = new AmazonS3Client(
			new PropertiesCredentials(ah.getCredentialsStream()));
		String[] sourceAr = new String[1];
		sourceAr[0] = ah.getStemsFile();
		CSDataSourceIterator sourceIterator =
			new CSDataSourceIterator(sourceAr, s3Client);
		
		if (sourceIterator.hasNext()) {
			// Create the JSON representation
			log.info("\nUpdating stemming options.");
			Map<String, String> stemDictionary = parseStems(sourceIterator);
			String json = TextOptionsHelper.stemMapToJson(stemDictionary);
			UpdateStemmingOptionsRequest req =
				new UpdateStemmingOptionsRequest();
			req.setDomainName(ah.getDomainName());
			req.setStems(json);
			log.debug("Request: " + req.toString());
			configService.updateStemmingOptions(req);
			
			log.info("Sent stems for " + stemDictionary.size() + " words.");
		}
	}
	
	private static void respondToSynonyms(
			AmazonCloudSearch configService,
			CSConfigureTextOptionsArgsHandler ah)
		throws IOException, CSCredentialsException,
			CSInvalidSynonymFileException {

		AmazonS3Client s3Client = new AmazonS3Client(
			new PropertiesCredentials(ah.getCredentialsStream()));
		String[] sourceAr = new String[1];
		sourceAr[0] = ah.getSynonymsFile();
		CSDataSourceIterator sourceIterator =
			new CSDataSourceIterator(sourceAr, s3Client);
		
		if (sourceIterator.hasNext()) {
			// Create the JSON representation
			log.info("\nUpdating synonyms options.");
			Map<String, List<String>> synonymsDictionary =
				parseSynonyms(sourceIterator);
			String json =
				TextOptionsHelper.synonymMapToJson(synonymsDictionary);
			UpdateSynonymOptionsRequest req =
				new UpdateSynonymOptionsRequest();
			req.setDomainName(ah.getDomainName());
			req.setSynonyms(json);
			configService.updateSynonymOptions(req);
			
			log.info("Sent synonyms for " + synonymsDictionary.size() +
				" words.");
		}
	}
	
	/**
	 * Parse stopwords from the file referenced by the source iterator.
	 * @param sourceIterator source of the stopwords file
	 * @throws IOException if the file cannot be read
	 */
	public static List<String> parseStopwords(CSDataSourceIterator sourceIterator)
		throws IOException {
		
		// This advances the iterator without checking it. Callers must confirm hasNext first, as
		// the respondTo methods do.
		CSDataSource src = sourceIterator.next();
		List<String> wordColl = prepareWordsList(
			StreamToStringUtil.streamToString(src.getInputStream()));
		src.getInputStream().close();
		return wordColl;
	}
	
	/**
	 * Parse stems from the file referenced by the source iterator.
	 * @param sourceIterator source of the stems file
	 * @throws CSInvalidStemmingFileException thrown for unparsable files
	 * @throws IOException if the file cannot be read
	 */
	public static Map<String, String> parseStems(
			CSDataSourceIterator sourceIterator)
		throws CSInvalidStemmingFileException, IOException {
		
		CSDataSource src = sourceIterator.next();
		String stemsFile = StreamToStringUtil.streamToString(src.getInputStream());
		src.getInputStream().close();
		Map<String, String> stemDictionary = prepareStems(stemsFile);
		
		return stemDictionary;
	}

	/**
	 * Parse synonyms from the file referenced by the source iterator.
	 * @param sourceIterator source of the synonyms file
	 * @throws IOException if the file cannot be read
	 * @throws CSInvalidSynonymFileException thrown for unparsable files
	 */
	public static Map<String, List<String>> parseSynonyms(
			CSDataSourceIterator sourceIterator)
		throws IOException, CSInvalidSynonymFileException {
		
		CSDataSource src = sourceIterator.next();
		String synonymsFile = StreamToStringUtil.streamToString(src.getInputStream());
		src.getInputStream().close();
		Map<String, List<String>> synonymsDictionary = prepareSynonyms(synonymsFile);
		
		return synonymsDictionary;
	}
	
	@Override
	protected CSCommandLineArgsHandler getArgsHandler()
	{
		return new CSConfigureTextOptionsArgsHandler();
	}

	@Override
	public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs)
		throws CSCredentialsException, IOException,
			CSInvalidSynonymFileException,
			CSInvalidStemmingFileException {
		
		CSConfigureTextOptionsArgsHandler ah =
			(CSConfigureTextOptionsArgsHandler)ch;
		
		AmazonCloudSearch configService = cs.getConfigServiceClient();
		
		// Updates run in the order stopwords, synonyms, stems, all before any printing. If an
		// update throws, the earlier ones have already been sent and the later ones are not.
		if (ah.haveOption("stopwords")) {
			respondToStopWords(configService, ah);
		}
		
		if (ah.haveOption("synonyms")) {
			respondToSynonyms(configService, ah);
		}
		
		if (ah.haveOption("stems")) {
			respondToStems(configService, ah);
		}
				
		// Print options if asked to do so
		if (ah.haveOption("print-stopwords")) {
			CSPrintUtils.printStopWords(configService, ah.getDomainName());
		}
		
		if (ah.haveOption("print-stems")) {
			CSPrintUtils.printStems(configService, ah.getDomainName());
		}
		
		if (ah.haveOption("print-synonyms")) {
			CSPrintUtils.printSynonyms(configService, ah.getDomainName());
		}
	}
}
