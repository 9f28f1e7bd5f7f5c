/*
 * Writes each option collection under its single key, and parses the reverse direction in three
 * steps. read checks that the text is a JSON object and picks the key's member. members turns that
 * member into an ordered name-to-node map, and text requires each leaf to be a JSON string. Blank
 * input or a missing key gives an empty list or map. Malformed JSON, a non-object root, a wrong
 * container type or a non-string leaf raises CSInvalidTypeException quoting the input.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts the text options of the 2011 configuration API between Java collections and the JSON the service
 * takes and returns: {"stopwords":["a","the"]}, {"stems":{"running":"run"}} and
 * {"synonyms":{"cat":["feline","kitten"]}}, where a synonym value may also be a single string.
 */
public final class TextOptionsHelper {

    /**
     * Configured once and never changed, so all the static methods share it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private TextOptionsHelper() {
    }

    public static String stopwordListToJson(List<String> stopwords) {
        // For example ["a","the"] becomes {"stopwords":["a","the"]}.
        return toJson("stopwords", stopwords);
    }

    public static String stemMapToJson(Map<String, String> stems) {
        return toJson("stems", stems);
    }

    /**
     * Each list is written as an array, even with one element, so the single-string form is only
     * ever read, never written.
     */
    public static String synonymMapToJson(Map<String, List<String>> synonyms) {
        return toJson("synonyms", synonyms);
    }

    public static List<String> stopwordListFromJson(String json) throws CSInvalidTypeException {
        JsonNode node = read(json, "stopwords");
        List<String> ret = new ArrayList<String>();
        // Null here means blank text or no stopwords member.
        if (node == null) {
            return ret;
        }
        // A single string such as {"stopwords":"a"} is rejected rather than taken as a one-word
        // list.
        if (!node.isArray()) {
            throw new CSInvalidTypeException("The stopwords must be a JSON array of strings: " + json);
        }
        for (JsonNode word : node) {
            ret.add(text(word, json));
        }
        return ret;
    }

    public static Map<String, String> stemMapFromJson(String json) throws CSInvalidTypeException {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        // The LinkedHashMap keeps the JSON member order.
        for (Map.Entry<String, JsonNode> e : members(read(json, "stems"), "stems", json).entrySet()) {
            ret.put(e.getKey(), text(e.getValue(), json));
        }
        return ret;
    }

    public static Map<String, List<String>> synonymMapFromJson(String json) throws CSInvalidTypeException {
        Map<String, List<String>> ret = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, JsonNode> e : members(read(json, "synonyms"), "synonyms", json).entrySet()) {
            List<String> syns = new ArrayList<String>();
            // A bare string becomes a one-element list: {"cat":"feline"} gives cat mapped to
            // [feline].
            if (e.getValue().isArray()) {
                for (JsonNode syn : e.getValue()) {
                    syns.add(text(syn, json));
                }
            } else {
                syns.add(text(e.getValue(), json));
            }
            ret.put(e.getKey(), syns);
        }
        return ret;
    }

    private static String toJson(String key, Object value) {
        try {
            return MAPPER.writeValueAsString(Collections.singletonMap(key, value));
        } catch (JsonProcessingException e) {
            // Lists and maps of strings always serialize.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the member named key of the JSON object, or null when the text is blank or has no such member.
     */
    private static JsonNode read(String json, String key) throws CSInvalidTypeException {
        // Null or whitespace-only text counts as no options at all.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonNode root;
        try {
            root = MAPPER.readTree(json);
        } catch (IOException e) {
            throw new CSInvalidTypeException("Invalid JSON for " + key + ": " + e.getMessage());
        }
        // A top-level array or scalar, such as ["a"], is rejected.
        if (root == null || !root.isObject()) {
            throw new CSInvalidTypeException("The " + key + " options must be a JSON object: " + json);
        }
        // A missing member gives null, but an explicit JSON null gives a null node, which the
        // callers then reject as the wrong type.
        return root.get(key);
    }

    private static Map<String, JsonNode> members(JsonNode node, String key, String json)
            throws CSInvalidTypeException {
        Map<String, JsonNode> ret = new LinkedHashMap<String, JsonNode>();
        if (node == null) {
            return ret;
        }
        if (!node.isObject()) {
            throw new CSInvalidTypeException("The " + key + " must be a JSON object: " + json);
        }
        // The fields are copied in document order; if a name repeats, the parser's result decides
        // which value remains.
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            ret.put(e.getKey(), e.getValue());
        }
        return ret;
    }

    private static String text(JsonNode node, String json) throws CSInvalidTypeException {
        // Numbers, booleans and nulls are rejected, for example 1 in {"stems":{"running":1}}.
        if (!node.isTextual()) {
            throw new CSInvalidTypeException("Expected a string but found " + node + " in: " + json);
        }
        return node.asText();
    }
}
