/*
 * Feeds local files to the base class's readItem, one path argument after another. Each path is
 * first expanded into a name-to-file map: a file, every file below a directory, or the wildcard
 * matches in the path's parent directory. Files within one path are read in the sorted order of
 * those names. Files that fail the modification-time filter are skipped, and a path that expands
 * to nothing stops the read with CSSourceNotFoundException.
 */
package com.a9.cloudsearch.fs;

import com.a9.cloudsearch.csimport.BadSDFFieldException;
import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfigImplBase;
import com.a9.cloudsearch.csimport.CSProcessSourceException;
import com.a9.cloudsearch.csimport.CSSourceNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Reads local files: each path is a file, a directory (read recursively) or a wildcard pattern
 * (* and ?) in its last part.
 */
public class FSSourceConfig extends CSImportDataSourceConfigImplBase {
    private final String[] paths;

    public FSSourceConfig(String[] paths) {
        this.paths = paths;
    }

    @Override
    public void read(DocumentConsumer consumer) throws IOException, BadSDFFieldException,
            CSImportConnectionException, CSProcessSourceException, CSSourceNotFoundException {
        for (String path : paths) {
            Map<String, File> items = list(path);
            // The check is made before the time filter, so a path whose files were all skipped as
            // unchanged does not raise an error.
            if (items.isEmpty()) {
                throw new CSSourceNotFoundException("No input files found at " + path);
            }
            for (Map.Entry<String, File> item : items.entrySet()) {
                File file = item.getValue();
                Date lastModified = new Date(file.lastModified());
                if (!passesFilter(lastModified)) {
                    log.debug("Skipped " + file + ", not modified after the given time");
                    continue;
                }
                InputStream in;
                // A file that cannot be opened becomes CSProcessSourceException, which carries the
                // file name.
                try {
                    in = new FileInputStream(file);
                } catch (IOException e) {
                    throw new CSProcessSourceException("Cannot read " + file + ": " + e.getMessage(), e);
                }
                try {
                    // The stream is closed in the finally block even when readItem throws.
                    readItem(item.getKey(), null, file.length(), lastModified, in, consumer);
                } finally {
                    in.close();
                }
            }
        }
    }

    /** The files a path stands for, by name: a file's own name, or dir/relative-path below a directory. */
    private static Map<String, File> list(String path) {
        // A TreeMap keeps the names sorted, which fixes the order in which read processes the
        // files.
        Map<String, File> items = new TreeMap<String, File>();
        final File file = new File(path).getAbsoluteFile();
        if (file.exists()) {
            add(file, items);
        } else if (file.getName().contains("*") || file.getName().contains("?")) {
            File[] matches = file.getParentFile() == null ? null
                    : file.getParentFile().listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return FilenameUtils.wildcardMatch(name, file.getName());
                        }
                    });
            // listFiles gives null when the parent is not a readable directory, and that case is
            // treated as no matches.
            for (File match : matches == null ? new File[0] : matches) {
                add(match, items);
            }
        }
        return items;
    }

    private static void add(File file, Map<String, File> items) {
        if (!file.isDirectory()) {
            items.put(file.getName(), file);
            return;
        }
        for (File f : FileUtils.listFiles(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE)) {
            // Files below a directory are keyed by the directory's name plus their relative path,
            // with backslashes turned into slashes, so data/sub/a.json has the same name on every
            // platform.
            items.put(file.getName() + "/" + file.toPath().relativize(f.toPath()).toString().replace('\\', '/'), f);
        }
    }
}
