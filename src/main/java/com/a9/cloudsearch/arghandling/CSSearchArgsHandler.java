package com.a9.cloudsearch.arghandling;

import com.amazonaws.cssearchservice.CSSearchBuilder;

/**
 * User has specified the "cs-search" command: the shared options with the domain required. It hands the tool
 * the search builder that the domain's search endpoint is set on.
 */
public class CSSearchArgsHandler extends CSCommandLineArgsHandler {
    private final CSSearchBuilder builder = new CSSearchBuilder();

    public CSSearchArgsHandler() { super("cs-search"); }

    public final CSSearchBuilder getBuilder() { return builder; }
}
