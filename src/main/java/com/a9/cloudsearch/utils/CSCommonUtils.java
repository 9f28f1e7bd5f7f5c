package com.a9.cloudsearch.utils;

import java.io.IOException;

/**
 * Helpers shared by the tools of both API versions.
 */
public final class CSCommonUtils {

    private CSCommonUtils() {
    }

    /**
     * Print the prompt and read one line of standard input.
     * @param prompt the question, ending in the expected answers, e.g. "y/N: ".
     * @return true only for the answer y or yes, in any case.
     * @throws IOException if standard input cannot be read.
     */
    public static boolean confirmAction(String prompt) throws IOException {
        System.out.print(prompt);
        System.out.flush();
        // Read byte by byte, so that no answer to a later prompt is buffered away.
        StringBuilder answer = new StringBuilder();
        for (int c = System.in.read(); c != -1 && c != '\n'; c = System.in.read()) {
            answer.append((char) c);
        }
        String reply = answer.toString().trim();
        return reply.equalsIgnoreCase("y") || reply.equalsIgnoreCase("yes");
    }
}
