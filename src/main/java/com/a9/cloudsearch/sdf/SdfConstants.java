package com.a9.cloudsearch.sdf;

import java.io.IOException;
import java.io.InputStream;

/**
 * Constants shared by the tools that read, write and post document batches (SDF).
 */
public final class SdfConstants {
    private SdfConstants() {
    }

    /**
     * Format of a document batch. {@link #toString()} gives the short name ("json" or "xml") that the
     * uploader turns into the content type.
     */
    public enum SdfFormat {
        JSON_FORMAT("json"), XML_FORMAT("xml"), INVALID_FORMAT("invalid");

        /** How far detection may look for the first non-blank character. */
        private static final int DETECT_LIMIT = 8192;

        private final String name;

        SdfFormat(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Maps a format option value ("json" or "xml", any case) to its format.
         *
         * @throws IllegalArgumentException for any other value
         */
        public static SdfFormat fromString(String value) {
            for (SdfFormat f : new SdfFormat[] {JSON_FORMAT, XML_FORMAT}) {
                if (value != null && f.name.equalsIgnoreCase(value.trim())) {
                    return f;
                }
            }
            throw new IllegalArgumentException("Unknown format: " + value + ", expected json or xml");
        }

        /**
         * Detects the format from the first non-blank character ('[' or '{' for JSON, '<' for XML),
         * skipping a UTF-8 byte order mark. The stream must support mark/reset; it is reset
         * afterwards, so nothing is consumed.
         */
        public static SdfFormat detect(InputStream in) throws IOException {
            in.mark(DETECT_LIMIT);
            try {
                for (int i = 0; i < DETECT_LIMIT; i++) {
                    int c = in.read();
                    if (c == -1) {
                        break;
                    }
                    if (c == 0xEF || c == 0xBB || c == 0xBF || Character.isWhitespace(c)) {
                        continue;
                    }
                    return (c == '[' || c == '{') ? JSON_FORMAT : (c == '<' ? XML_FORMAT : INVALID_FORMAT);
                }
                return INVALID_FORMAT;
            } finally {
                in.reset();
            }
        }
    }
}
