/*
 * Joins medium, source type and read type with colons, e.g. "m:<sourceType>:<readType>". Null
 * arguments appear as "null".
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.csimport.CSImportDataSourceConfig;

public class CSCLTUtils {
	private static final String USERAGENT_DELIMITER =":";
	
	public static final String formUserAgent(String medium, CSImportDataSourceConfig.SourceType sourceType,
			CSImportDataSourceConfig.SourceReadType readType) {
		return medium+USERAGENT_DELIMITER+sourceType+USERAGENT_DELIMITER+readType;
	}
	
}
