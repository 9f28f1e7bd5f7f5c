package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.utils.CSServiceProviderImpl;

/**
 * Runs an API 2011 tool the way CSCLTool.main joins it (handler, init, service provider, run), but lets the
 * exception through instead of logging it and exiting.
 */
public final class ToolRunner {
    private ToolRunner() {
    }

    public static void run(Class<? extends CSCLTool> toolClass, String... args) throws Throwable {
        CSCLTool tool = toolClass.getDeclaredConstructor().newInstance();
        CSCommandLineArgsHandler ah = tool.getArgsHandler();
        tool.init(ah, args);
        tool.run(ah, new CSServiceProviderImpl(ah, CSCLTool.log));
    }
}
