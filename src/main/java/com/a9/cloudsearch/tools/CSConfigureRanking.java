/*
 * Adds, updates or deletes a domain's rank expression based on command-line arguments.
 * getArgsHandler supplies the handler type that run expects, and run either deletes the named
 * expression or defines one built from the same arguments.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureRankingArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSRankExpressionAPIWrapper;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;

import java.io.IOException;

/**
 * Cloudsearch tool for configuring ranking, including the addition and deletion of rank expressions.
 * 
 */
public class CSConfigureRanking extends CSCLTool {
	@Override
	protected CSCommandLineArgsHandler getArgsHandler()
	{
		return new CSConfigureRankingArgsHandler();
	}

	@Override
	public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs)
		throws CSCredentialsException, IOException
	{
		// The cast relies on the handler coming from getArgsHandler; any other handler type throws
		// ClassCastException.
		CSConfigureRankingArgsHandler ah = (CSConfigureRankingArgsHandler) ch;
		
		AmazonCloudSearch configService = cs.getConfigServiceClient();
		
		if (ah.isDelete()) {
			// On delete, no expression is built from the remaining arguments.
			CSRankExpressionAPIWrapper.deleteRankExpression(
				configService, ah.getDomainName(), ah.getFieldName());
		} else {
			// Add or update
		    CSRankExpressionAPIWrapper.defineRankExpression(
		    	configService, ah.getDomainName(),
		    	CSRankExpressionAPIWrapper.createRankExpression(ah));			
		}
	}
}
