package com.a9.cloudsearch.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens the tools' own files under the tools' home, the folder that the CS_HOME environment variable names.
 */
public final class CSPropertiesReader {

    private CSPropertiesReader() {
    }

    /**
     * @return a stream of CS_HOME/dirName/fileName.
     * @throws FileNotFoundException if CS_HOME is not set or the file does not exist.
     */
    public static InputStream getInputStream(String dirName, String fileName) throws FileNotFoundException {
        String home = System.getenv("CS_HOME");
        if (home == null) {
            throw new FileNotFoundException("CS_HOME is not set");
        }
        return new FileInputStream(new File(new File(home, dirName), fileName));
    }
}
