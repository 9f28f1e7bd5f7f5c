package com.a9.cloudsearch.utils;

/**
 * Names the logger under which the tools' configuration files, such as lib/cs-clt.properties, are reported.
 */
public final class CSConfFile {

    private CSConfFile() {
    }
}
