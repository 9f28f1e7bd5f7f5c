package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.service.util.ApiVersion;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates an {@link SdfParser} for a batch stream, detecting JSON or XML from its content.
 */
public final class SdfParserFactory {
    private SdfParserFactory() {
    }

    /** A parser for the 2011-02-01 dialect. */
    public static SdfParser createSdfReader(InputStream in) throws IOException {
        return createSdfReader(in, ApiVersion.V2011);
    }

    public static SdfParser createSdfReader(InputStream in, ApiVersion version) throws IOException {
        InputStream markable = in.markSupported() ? in : new BufferedInputStream(in);
        return new SdfParser(markable, SdfFormat.detect(markable), version);
    }
}
