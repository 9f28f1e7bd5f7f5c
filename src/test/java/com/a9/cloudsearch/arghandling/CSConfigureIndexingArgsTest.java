/*
 * Checks that each handler accepts an argument set at parse time but rejects it in validate. Each
 * rejection must be an IllegalArgumentException whose message contains the expected fragment.
 */
package com.a9.cloudsearch.arghandling;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The argument rules of the 2011 indexing commands: the validate refusals.
 */
public class CSConfigureIndexingArgsTest {

    /**
     * "-d dom" is placed first, so the domain requirement is always met and only the rule under
     * test can fail.
     */
    private static void refused(CSCommandLineArgsHandler h, String message, String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "-d";
        all[1] = "dom";
        System.arraycopy(args, 0, all, 2, args.length);
        // If parse throws, the test errors out instead of counting the case as refused.
        h.parse(all);
        try {
            h.validate();
            fail("accepted " + String.join(" ", args));
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void validateRefusals() throws Exception {
        refused(new CSConfigureFieldsArgsHandler(), "--name and --type", "--name", "f");
        refused(new CSConfigureFieldsArgsHandler(), "search enabled", "--name", "f", "--type", "text", "--option", "nosearch");
        refused(new CSConfigureFieldsArgsHandler(), "type uint", "--name", "f", "--type", "uint", "--option", "result");
        refused(new CSConfigureFieldsArgsHandler(), "requires --type uint", "--name", "f", "--type", "literal",
                "--default-value", "3");
        refused(new CSConfigureFieldsArgsHandler(), "text-processor", "--name", "f", "--type", "literal",
                "--text-processor", "cs_text_no_stemming");
        refused(new CSConfigureRankingArgsHandler(), "--expression", "--name", "r");
        refused(new CSConfigureRankingArgsHandler(), "--name", "--expression", "x");
    }
}
