/*
 * Loads the tools' version once. The first getInstance call builds the singleton, whose
 * constructor reads the "version" property from cs-clt.properties, found through
 * CSPropertiesReader under "lib", and prefixes it with "cloud-search-tools-". Because getInstance
 * is synchronized, concurrent first calls create only one instance. A load failure surfaces from
 * getInstance as IllegalArgumentException and leaves instance null, so a later call tries again.
 */
package com.a9.cloudsearch.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CSCLTProperties {
	private static Logger log = Logger.getLogger(CSConfFile.class);
	
	private static CSCLTProperties instance;
	
	private static final String DIR_NAME  = "lib";
	private static final String PROP_FILE = "cs-clt.properties";
	private static final String CLT_VERSION_PREFIX = "cloud-search-tools-";
	private static final String CLT_VERSION_PROPERTY = "version";
	
	private String cltVersion;
	
	private CSCLTProperties() {
		init();
	}
	
	public static synchronized CSCLTProperties getInstance() {
		if (instance == null) {
			instance = new CSCLTProperties();
		}
		
		return instance;
	}
	
	public String getCltVersion() {
		return cltVersion;
	}
	
	private void init() {
		InputStream is = null;

		try {
			is = CSPropertiesReader.getInputStream(DIR_NAME, PROP_FILE);
			Properties prop = new Properties();
            prop.load(is);
            // If the property is missing, getProperty returns null and the version becomes
            // "cloud-search-tools-null".
            cltVersion = CLT_VERSION_PREFIX + prop.getProperty(CLT_VERSION_PROPERTY);
		}
		catch(FileNotFoundException e) {
			throw new IllegalArgumentException("Error loading configuration file " + DIR_NAME +
				File.separator + PROP_FILE + " : File not found");
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Error loading configuration file " + PROP_FILE + " : " + e.getMessage());
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.warn("Exception trying to close the inputstream while reading configuration file " + PROP_FILE
						+ " : " + e.getMessage());
				}
			}
		}
	}
}
