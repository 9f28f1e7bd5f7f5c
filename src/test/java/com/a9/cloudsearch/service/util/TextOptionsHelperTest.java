package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The JSON shapes of the 2011 text options, and the refusal of malformed ones.
 */
public class TextOptionsHelperTest {

    @Test
    public void shapesAndRoundTrips() throws Exception {
        assertEquals("{\"stopwords\":[\"a\",\"the\"]}", TextOptionsHelper.stopwordListToJson(Arrays.asList("a", "the")));
        assertEquals("{\"stems\":{\"running\":\"run\"}}",
                TextOptionsHelper.stemMapToJson(Collections.singletonMap("running", "run")));
        String syn = TextOptionsHelper.synonymMapToJson(Collections.singletonMap("cat", Arrays.asList("feline", "kitten")));
        assertEquals("{\"synonyms\":{\"cat\":[\"feline\",\"kitten\"]}}", syn);
        assertEquals(Arrays.asList("feline", "kitten"), TextOptionsHelper.synonymMapFromJson(syn).get("cat"));
        // a synonym may be a single string
        assertEquals(Collections.singletonMap("cat", Arrays.asList("feline")),
                TextOptionsHelper.synonymMapFromJson("{\"synonyms\":{\"cat\":\"feline\"}}"));
        assertEquals(Collections.singletonMap("running", "run"),
                TextOptionsHelper.stemMapFromJson("{\"stems\":{\"running\":\"run\"}}"));
        assertEquals(Arrays.asList("a", "the"), TextOptionsHelper.stopwordListFromJson("{\"stopwords\":[\"a\",\"the\"]}"));
    }

    @Test
    public void malformedJsonIsRefused() {
        String[] stopwords = {"{\"stopwords\":", "[\"a\"]", "{\"stopwords\":\"a\"}", "{\"stopwords\":[1]}"};
        for (String json : stopwords) {
            try {
                List<String> got = TextOptionsHelper.stopwordListFromJson(json);
                fail(json + " gave " + got);
            } catch (CSInvalidTypeException expected) {
            }
        }
        String[] maps = {"{\"stems\":[\"a\"]}", "{\"stems\":{\"a\":[\"b\"]}}", "{\"synonyms\":{\"a\":{}}}",
            "{\"synonyms\":{\"a\":[2]}}"};
        for (String json : maps) {
            try {
                Object got = json.contains("stems") ? TextOptionsHelper.stemMapFromJson(json)
                        : TextOptionsHelper.synonymMapFromJson(json);
                fail(json + " gave " + got);
            } catch (CSInvalidTypeException expected) {
            }
        }
    }
}
