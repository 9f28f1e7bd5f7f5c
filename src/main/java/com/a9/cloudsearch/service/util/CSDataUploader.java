/*
 * Uploads a batch of documents to a document service over HTTP POST and turns the reply into a
 * result or an exception. sendWithRetry buffers the body and calls post for each attempt. When the
 * instance holds credentials, post signs the request through signedHeaders. The final reply goes
 * to checkResponse, which parses JSON or XML into a status, counts, errors and warnings, with
 * addTexts and addMessages collecting the messages. The only instance state is the credentials,
 * fixed at construction.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.util.AwsHostNameUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Posts document batches to a document service endpoint with java.net.HttpURLConnection, so a
 * JVM-wide HTTPS trust setting applies. Without credentials the request goes unsigned (API 2011);
 * with credentials it is signed with Signature Version 4 for the service "cloudsearch" in the region
 * named by the endpoint host (API 2013).
 */
public class CSDataUploader {
    private static final Logger log = Logger.getLogger(CSDataUploader.class);
    /**
     * Used both as the signed request's service name and to pick the region out of the host.
     */
    private static final String SERVICE_NAME = "cloudsearch";
    /**
     * Applied separately to connecting and to reading, so each of those steps may wait up to a
     * minute.
     */
    private static final int TIMEOUT_MILLIS = 60000;

    /**
     * Null means every post goes unsigned.
     */
    private final AWSCredentials credentials;

    /** An uploader that posts unsigned. */
    public CSDataUploader() {
        this(null);
    }

    /** An uploader that signs each post with the given credentials. */
    public CSDataUploader(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Posts the whole stream to the URL. Connection failures, 5xx and 429 replies are retried up to
     * maxRetries times, sleeping baseSleep * 100 ms before the first retry and twice as long before
     * each next one.
     *
     * @param format "json" or "xml" (SdfFormat.toString())
     * @return the service's reply
     * @throws CSHttpResponseParseException when the reply cannot be read, or reports an error
     */
    public String sendWithRetry(String url, InputStream body, String format, int maxRetries, int baseSleep,
            String userAgent) throws CSHttpResponseParseException, InterruptedException, IOException {
        // The body is read into memory once, so every retry reposts identical bytes, the exact
        // length can be declared and the signer can hash the payload.
        byte[] data = IOUtils.toByteArray(body);
        // Any format containing xml, in any case, is sent as XML; everything else, an unknown
        // format included, is sent as JSON.
        String contentType = format.toLowerCase().contains("xml") ? "application/xml" : "application/json";
        // With maxRetries 2 the loop posts at most three times, since attempts 0, 1 and 2 run
        // before attempt reaches the limit.
        for (int attempt = 0;; attempt++) {
            try {
                HttpURLConnection conn = post(new URL(url), data, contentType, userAgent);
                int status = conn.getResponseCode();
                // Replies of 400 and above come through the error stream, which may be null when
                // there is no body; that case becomes an empty reply.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String response = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
                // Below 500, other than 429, the reply is final; a 5xx or 429 is retried until
                // attempts run out, and the last one is still checked, which raises for any status
                // of 400 or more.
                if ((status < 500 && status != 429) || attempt >= maxRetries) {
                    checkResponse(status, response);
                    return response;
                }
                log.info("The document service answered HTTP " + status + ", retrying.");
            } catch (IOException e) {
                // On the last attempt the connection failure itself propagates unwrapped.
                if (attempt >= maxRetries) {
                    throw e;
                }
                log.info("Posting to " + url + " failed (" + e.getMessage() + "), retrying.");
            }
            // The wait doubles per attempt: with baseSleep 5 the waits are 500, 1000 and 2000 ms;
            // multiplying in long keeps a large baseSleep from overflowing int.
            Thread.sleep((baseSleep * 100L) << attempt);
        }
    }

    private HttpURLConnection post(URL url, byte[] data, String contentType, String userAgent) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        // Declaring the exact length sends Content-Length up front and streams the body without
        // buffering it again.
        conn.setFixedLengthStreamingMode(data.length);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("User-Agent", userAgent);
        if (credentials != null) {
            for (Map.Entry<String, String> h : signedHeaders(url, data, contentType).entrySet()) {
                // Every other signed header, such as Authorization and X-Amz-Date, is copied onto
                // the connection.
                if (!"Host".equalsIgnoreCase(h.getKey())) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
        }
        // The body must be written and the stream closed before getResponseCode, which completes
        // the request and waits for the reply.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return conn;
    }

    /** The headers of a SigV4-signed POST; HttpURLConnection sends the same Host by itself. */
    private Map<String, String> signedHeaders(URL url, byte[] data, String contentType) {
        DefaultRequest<Void> request = new DefaultRequest<Void>(SERVICE_NAME);
        request.setHttpMethod(HttpMethodName.POST);
        // The signer gets the scheme and authority as the endpoint and the path separately,
        // matching the URL that is posted.
        request.setEndpoint(URI.create(url.getProtocol() + "://" + url.getAuthority()));
        request.setResourcePath(url.getPath());
        request.addHeader("Content-Type", contentType);
        // The signer hashes this content into the signature.
        request.setContent(new ByteArrayInputStream(data));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(SERVICE_NAME);
        // The region is parsed from the URL's host name.
        signer.setRegionName(AwsHostNameUtils.parseRegionName(url.getHost(), SERVICE_NAME));
        signer.sign(request, credentials);
        // Signing adds its headers to the request itself, so they are read back from it.
        return request.getHeaders();
    }

    /**
     * Reads the JSON ({"status":..,"adds":..,"deletes":..,"errors":[{"message":..}],"warnings":[..]})
     * or XML (&lt;response status=".." adds=".." deletes=".."&gt; with &lt;error&gt; and &lt;warning&gt;
     * elements) reply; logs warnings, and logs and raises errors.
     */
    private static void checkResponse(int httpStatus, String response) throws CSHttpResponseParseException {
        String status;
        String adds;
        String deletes;
        List<String> errors = new ArrayList<String>();
        List<String> warnings = new ArrayList<String>();
        try {
            // A reply beginning with < after whitespace is read as XML and anything else as JSON;
            // an empty reply fails either way, through a parse error or through the missing
            // status.
            if (response.trim().startsWith("<")) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)))
                        .getDocumentElement();
                // Missing attributes read as empty strings, as missing JSON members do, so both
                // formats reach the empty-status check the same way.
                status = root.getAttribute("status");
                adds = root.getAttribute("adds");
                deletes = root.getAttribute("deletes");
                addTexts(root.getElementsByTagName("error"), errors);
                addTexts(root.getElementsByTagName("warning"), warnings);
            } else {
                JsonNode root = new ObjectMapper().readTree(response);
                status = root.path("status").asText();
                adds = root.path("adds").asText();
                deletes = root.path("deletes").asText();
                addMessages(root.path("errors"), errors);
                addMessages(root.path("warnings"), warnings);
            }
        } catch (Exception e) {
            // Any parse failure, whatever its type, is wrapped with the HTTP status and at most
            // the first 200 characters of the reply.
            throw new CSHttpResponseParseException("Unable to read the document service reply (HTTP " + httpStatus
                    + "): " + StringUtils.abbreviate(response, 200), e);
        }
        if (status.isEmpty()) {
            throw new CSHttpResponseParseException("The document service reply (HTTP " + httpStatus
                    + ") has no status: " + StringUtils.abbreviate(response, 200));
        }
        for (String w : warnings) {
            log.warn("Warning from the document service: " + w);
        }
        // A batch fails on an HTTP error, or on status error even under HTTP 200; warnings are
        // logged before this check, so they appear in both cases.
        if (httpStatus >= 400 || "error".equalsIgnoreCase(status)) {
            for (String e : errors) {
                log.error("Error from the document service: " + e);
            }
            // With errors "a" and "b" the message ends in ": a; b".
            throw new CSHttpResponseParseException("The document service rejected the batch (HTTP " + httpStatus
                    + ")" + (errors.isEmpty() ? "" : ": " + StringUtils.join(errors, "; ")));
        }
        log.info("Document service status: " + status + ", adds: " + adds + ", deletes: " + deletes);
    }

    private static void addTexts(NodeList nodes, List<String> out) {
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text of nested elements is included, and surrounding whitespace is trimmed.
            out.add(nodes.item(i).getTextContent().trim());
        }
    }

    private static void addMessages(JsonNode array, List<String> out) {
        // Iterating a missing member yields nothing, so absent errors or warnings add no entries.
        for (JsonNode n : array) {
            // Entries may be objects with a message or bare values; any other entry contributes
            // its asText.
            out.add(n.has("message") ? n.get("message").asText() : n.asText());
        }
    }
}
