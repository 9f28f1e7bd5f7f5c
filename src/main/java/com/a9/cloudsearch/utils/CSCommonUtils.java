package com.a9.cloudsearch.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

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
        String answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
        if (answer == null) {
            return false;
        }
        answer = answer.trim();
        return answer.equalsIgnoreCase("y") || answer.equalsIgnoreCase("yes");
    }
}
