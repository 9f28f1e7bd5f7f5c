/*
 * Stand-in for the search service, for local runs and tests (not the service itself): it serves the
 * configuration API that the tools reach through the SDK clients and, per domain, a document endpoint.
 * Started by stubs/search-service/start. State lives in memory for the life of the process.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the search service's configuration API (query protocol, both API versions on one HTTP
 * listener, told apart by the Version field). Requests are bound by reflection onto the SDK 1.10.77 request
 * classes and replies are written from the SDK result classes, element names being the getter names, as the
 * SDK's unmarshallers read them.
 */
public final class SearchServiceStandIn {
    static final String V1 = "2011-02-01", V2 = "2013-01-01";
    static final String ACCOUNT = "123456789012", REGION = "us-east-1";
    static final Object LOCK = new Object();
    static final ExecutorService POOL = Executors.newCachedThreadPool();
    static final ObjectMapper MAPPER = new ObjectMapper();
    static SSLContext ssl;

    /** Domains per API version's model; each version sees only its own. */
    private static final Map<String, Map<String, Domain>> DOMAINS = Map.of(V1, new TreeMap<>(), V2, new TreeMap<>());
    /** Actions of the SDK that the tools never call. */
    private static final Set<String> NOT_SERVED = Set.of("DescribeDefaultSearchField", "UpdateDefaultSearchField",
            "BuildSuggesters", "ListDomainNames", "DescribeScalingParameters", "UpdateScalingParameters");
    /** Named options: kind -> {request list of names for Describe<kind>s, name property of the options}. */
    private static final Map<String, String[]> KINDS = Map.of("IndexField", new String[] {"FieldNames", "IndexFieldName"},
            "Expression", new String[] {"ExpressionNames", "ExpressionName"},
            "RankExpression", new String[] {"RankNames", "RankName"},
            "Suggester", new String[] {"SuggesterNames", "SuggesterName"},
            "AnalysisScheme", new String[] {"AnalysisSchemeNames", "AnalysisSchemeName"});
    /** Single options: action suffix -> {result/request property, request property, default}. */
    private static final Map<String, String[]> SINGLE = Map.of(
            "ServiceAccessPolicies", new String[] {"AccessPolicies", "AccessPolicies", ""},
            "AvailabilityOptions", new String[] {"AvailabilityOptions", "MultiAZ", "false"},
            "StopwordOptions", new String[] {"Stopwords", "Stopwords", "{\"stopwords\":[]}"},
            "StemmingOptions", new String[] {"Stems", "Stems", "{\"stems\":{}}"},
            "SynonymOptions", new String[] {"Synonyms", "Synonyms", "{\"synonyms\":{}}"});
    private static final Set<String> LANGUAGES = Set.of("ar", "bg", "ca", "cs", "da", "de", "el", "en", "es", "eu",
            "fa", "fi", "fr", "ga", "gl", "he", "hi", "hu", "hy", "id", "it", "ja", "ko", "lv", "mul", "nl", "no", "pt",
            "ro", "ru", "sv", "th", "tr", "zh-Hans", "zh-Hant");
    private static final String NAME = "[a-z][a-z0-9_]{0,63}";

    private SearchServiceStandIn() {
    }

    public static void main(String[] args) throws Exception {
        int port = 8400;
        String keystore = "target/standin.p12";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--keystore") && i + 1 < args.length) {
                keystore = args[++i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Plain HTTP on the loopback address only, unlike the service, whose configuration
        // endpoints are public and use HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SearchServiceStandIn::serve);
        server.setExecutor(POOL);
        server.start();
        System.out.println("search service stand-in listening on http://localhost:" + port);
    }

    /** A service error: HTTP status, error code and message. */
    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fault(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Fault fault(String code, String message) {
        return new Fault(code.equals("ValidationError") || code.equals("InvalidAction") ? 400 : 409, code, message);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) {
            form = ex.getRequestURI().getRawQuery() + "&" + form;
        }
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String action = p.get("Action"), version = p.get("Version"), id = UUID.randomUUID().toString();
        int status = 200;
        StringBuilder xml = new StringBuilder();
        try {
            Object result;
            synchronized (LOCK) {
                result = act(version, String.valueOf(action), p);
            }
            xml.append('<').append(action).append("Response><").append(action).append("Result>");
            write(xml, result);
            xml.append("</").append(action).append("Result><ResponseMetadata><RequestId>").append(id)
                    .append("</RequestId></ResponseMetadata></").append(action).append("Response>");
        } catch (Exception e) {
            Fault f = e instanceof Fault ? (Fault) e : new Fault(500, "InternalFailure", String.valueOf(e));
            status = f.status;
            xml.setLength(0);
            xml.append("<ErrorResponse><Error><Type>").append(status >= 500 ? "Receiver" : "Sender").append("</Type><Code>")
                    .append(f.code).append("</Code><Message>").append(esc(f.getMessage())).append("</Message></Error><RequestId>")
                    .append(id).append("</RequestId></ErrorResponse>");
        }
        System.out.println(version + " " + action + " " + p.getOrDefault("DomainName", "") + " -> " + status);
        Domain.send(ex, status, "text/xml", xml.toString());
    }

    /** Runs one action of one API version on the domains of that version and returns the SDK result object. */
    private static Object act(String v, String action, Map<String, String> p) throws Exception {
        if (!V1.equals(v) && !V2.equals(v)) {
            throw fault("InvalidAction", "Unsupported Version: " + v);
        }
        Class<?> reqClass;
        try {
            reqClass = model(v, action + "Request");
        } catch (ClassNotFoundException e) {
            reqClass = null;
        }
        // The actions listed in NOT_SERVED are real actions of the service's API, but here they
        // fail with InvalidAction instead of running.
        if (reqClass == null || NOT_SERVED.contains(action)) {
            throw fault("InvalidAction", "Action " + action + " is not served by the stand-in for API " + v);
        }
        Object req = bind(reqClass, p, "");
        Object res = model(v, action + "Result").getConstructor().newInstance();
        Map<String, Domain> domains = DOMAINS.get(v);
        String name = (String) get(req, "DomainName");
        if (action.equals("DescribeDomains")) {
            List<?> names = (List<?>) get(req, "DomainNames");
            List<Object> list = new ArrayList<>();
            for (Domain d : domains.values()) {
                if (names.isEmpty() || names.contains(d.name)) {
                    list.add(d.status());
                }
            }
            return set(res, "DomainStatusList", list);
        }
        if (name == null) {
            throw fault("ValidationError", "DomainName is required");
        }
        if (action.equals("CreateDomain")) {
            check(name.matches("[a-z][a-z0-9-]{2,27}"), "DomainName", name,
                    "3 to 28 characters a-z, 0-9 or -, starting with a letter");
            Domain d = domains.get(name);
            if (d == null) {
                domains.put(name, d = new Domain(v, name));
            }
            return set(res, "DomainStatus", d.status());
        }
        Domain d = domains.get(name);
        if (d == null) {
            if (action.equals("DeleteDomain")) {
                return res;
            }
            throw fault("ResourceNotFound", "Domain not found: " + name);
        }
        if (action.equals("DeleteDomain")) {
            // The domain is removed from the map at once, so a later DescribeDomains no longer
            // lists it; the service instead keeps listing a deleted domain, with Deleted set,
            // while it is being removed.
            d.deleted = true;
            d.close();
            domains.remove(name);
            return set(res, "DomainStatus", d.status());
        }
        // Every field and option becomes Active as soon as this call returns; the service indexes
        // in the background, and its options pass through the Processing state until indexing
        // ends.
        if (action.equals("IndexDocuments")) {
            for (Map<String, Object> items : d.items.values()) {
                for (Object item : items.values()) {
                    set(get(item, "Status"), "State", "Active");
                }
            }
            for (Object option : d.options.values()) {
                set(get(option, "Status"), "State", "Active");
            }
            d.requiresIndex = false;
            return set(res, "FieldNames", new ArrayList<>(d.items("IndexField").keySet()));
        }
        String suffix = action.replaceFirst("^(Describe|Update)", "");
        if (SINGLE.containsKey(suffix)) {
            String[] s = SINGLE.get(suffix);
            Object option = d.options.get(s[0]);
            if (option == null) {
                Class<?> type = res.getClass().getMethod("get" + s[0]).getReturnType();
                Object initial = s[0].equals("AvailabilityOptions") ? Boolean.FALSE : s[2];
                d.options.put(s[0], option = make(type, "Options", initial, "Status", d.optionStatus("Active", null)));
            }
            if (action.startsWith("Update")) {
                Object value = get(req, s[1]);
                check(value != null, s[1], null, "a value");
                validateOption(s[0], value);
                boolean text = !s[0].equals("AccessPolicies") && !s[0].equals("AvailabilityOptions");
                set(option, "Options", value);
                set(option, "Status", d.optionStatus(text ? "RequiresIndexDocuments" : "Active", get(option, "Status")));
                d.requiresIndex |= text;
            }
            return set(res, s[0], option);
        }
        for (Map.Entry<String, String[]> kind : KINDS.entrySet()) {
            String k = kind.getKey();
            Map<String, Object> items = d.items(k);
            boolean reindex = !k.equals("Suggester");
            if (action.equals("Describe" + k + "s")) {
                List<?> names = (List<?>) get(req, kind.getValue()[0]);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Object> e : items.entrySet()) {
                    if (names.isEmpty() || names.contains(e.getKey())) {
                        list.add(e.getValue());
                    }
                }
                return set(res, k + "s", list);
            }
            if (action.equals("Define" + k)) {
                Object options = get(req, k);
                check(options != null, k, null, "a definition");
                String itemName = (String) get(options, kind.getValue()[1]);
                validate(v, k, itemName, options, d);
                Object old = items.get(itemName);
                Object item = make(res.getClass().getMethod("get" + k).getReturnType(), "Options", options, "Status",
                        d.optionStatus(reindex ? "RequiresIndexDocuments" : "Active", old == null ? null : get(old, "Status")));
                items.put(itemName, item);
                d.requiresIndex |= reindex;
                return set(res, k, item);
            }
            if (action.equals("Delete" + k)) {
                String itemName = (String) get(req, kind.getValue()[1]);
                Object item = items.remove(itemName);
                if (item == null) {
                    throw fault("ResourceNotFound", "Domain " + name + " has no " + k + " named " + itemName);
                }
                set(get(item, "Status"), "PendingDeletion", Boolean.TRUE);
                set(get(item, "Status"), "State", reindex ? "RequiresIndexDocuments" : "Active");
                d.requiresIndex |= reindex;
                return set(res, k, item);
            }
        }
        throw fault("InvalidAction", "Action " + action + " is not served by the stand-in");
    }

    /** Checks one named option as the service would before storing it. */
    private static void validate(String v, String kind, String name, Object o, Domain d) throws Exception {
        if (!kind.equals("IndexField")) {
            check(name != null && name.matches(NAME), kind + " name", name, "a-z, 0-9 or _, starting with a letter, at most 64");
        }
        switch (kind) {
            case "Expression":
            case "RankExpression": {
                String value = (String) get(o, kind.equals("Expression") ? "ExpressionValue" : "RankExpression");
                check(value != null && !value.isBlank(), kind + " " + name, value, "a non-empty expression");
                return;
            }
            case "Suggester": {
                Object options = get(o, "DocumentSuggesterOptions");
                check(options != null && get(options, "SourceField") != null, "Suggester " + name + " SourceField", null, "a field name");
                Object fuzzy = get(options, "FuzzyMatching");
                check(fuzzy == null || Set.of("none", "low", "high").contains(fuzzy), "FuzzyMatching", fuzzy, "none, low or high");
                return;
            }
            case "AnalysisScheme": {
                Object lang = get(o, "AnalysisSchemeLanguage");
                check(lang != null && LANGUAGES.contains(lang), "AnalysisSchemeLanguage", lang, "one of " + new java.util.TreeSet<>(LANGUAGES));
                Object options = get(o, "AnalysisOptions");
                if (options != null) {
                    Object stem = get(options, "AlgorithmicStemming");
                    check(stem == null || Set.of("none", "minimal", "light", "full").contains(stem), "AlgorithmicStemming",
                            stem, "none, minimal, light or full");
                    checkJson("Stopwords", (String) get(options, "Stopwords"), "array");
                    checkJson("StemmingDictionary", (String) get(options, "StemmingDictionary"), "object");
                    checkJson("Synonyms", (String) get(options, "Synonyms"), "object");
                }
                return;
            }
            default:
                validateField(v, name, o, d);
        }
    }

    private static void validateField(String v, String name, Object field, Domain d) throws Exception {
        boolean v1 = v.equals(V1);
        check(name != null && !name.equals("score") && name.matches(v1 ? NAME : NAME + "|[a-z][a-z0-9_]{0,62}\\*|\\*[a-z0-9_]{1,63}"),
                "IndexFieldName", name, "a-z, 0-9 or _, starting with a letter, at most 64" + (v1 ? "" : ", or a * pattern"));
        String type = (String) get(field, "IndexFieldType");
        List<String> types = v1 ? List.of("text", "literal", "uint") : List.of("int", "double", "literal", "text", "date",
                "latlon", "int-array", "double-array", "literal-array", "text-array", "date-array");
        if (!types.contains(type)) {
            throw fault("InvalidType", "Field " + name + ": IndexFieldType " + type + " is not one of " + types);
        }
        StringBuilder expected = new StringBuilder();
        for (String part : type.replace("latlon", "lat-lon").replace("uint", "u-int").split("-")) {
            expected.append(part.equals("u") ? "U" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        expected.append("Options");
        Object options = null;
        for (Method m : field.getClass().getMethods()) {
            String prop = m.getName().substring(Math.min(3, m.getName().length()));
            if (m.getName().startsWith("get") && prop.endsWith("Options") && m.invoke(field) != null) {
                if (!prop.contentEquals(expected)) {
                    throw fault("InvalidType", "Field " + name + " of type " + type + " cannot have " + prop);
                }
                options = m.invoke(field);
            }
        }
        Object def = options == null ? null : get(options, "DefaultValue");
        if (def instanceof String && type.startsWith("date")) {
            check(((String) def).matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?Z"), "DefaultValue", def,
                    "a date such as 2013-01-01T00:00:00Z");
        } else if (def instanceof String && type.equals("latlon")) {
            String[] ll = ((String) def).split(",");
            check(ll.length == 2 && ll[0].trim().matches("-?\\d+(\\.\\d+)?") && ll[1].trim().matches("-?\\d+(\\.\\d+)?")
                    && Math.abs(Double.parseDouble(ll[0])) <= 90 && Math.abs(Double.parseDouble(ll[1])) <= 180,
                    "DefaultValue", def, "a latitude,longitude pair");
        } else if (def instanceof Integer) {
            check((Integer) def >= 0, "DefaultValue", def, "an unsigned integer");
        }
        Object scheme = options == null ? null : get(options, "AnalysisScheme");
        if (scheme != null && !d.items("AnalysisScheme").containsKey(scheme)) {
            String s = scheme.toString();
            check(s.startsWith("_") && s.endsWith("_default_") && LANGUAGES.contains(s.substring(1, s.length() - 9)),
                    "AnalysisScheme", s, "a scheme defined on the domain or _<language>_default_");
        }
        if (v1) {
            for (Object attr : (List<?>) get(field, "SourceAttributes")) {
                Object fn = get(attr, "SourceDataFunction");
                check(List.of("Copy", "TrimTitle", "Map").contains(fn), "SourceDataFunction", fn, "Copy, TrimTitle or Map");
                check(get(attr, "SourceData" + fn) != null, "SourceData" + fn, null, "present for function " + fn);
            }
        }
    }

    /** Checks an access policy (JSON or empty) or a 2011 text option document. */
    private static void validateOption(String prop, Object value) {
        if (prop.equals("AccessPolicies")) {
            if (!((String) value).isBlank()) {
                checkJson("AccessPolicies", (String) value, "object");
            }
        } else if (!prop.equals("AvailabilityOptions")) {
            String key = prop.equals("Stems") ? "stems" : prop.toLowerCase();
            JsonNode doc = checkJson(prop, (String) value, "object").get(key);
            boolean ok = doc != null && (key.equals("stopwords") ? doc.isArray() : doc.isObject());
            for (JsonNode n : ok ? doc : MAPPER.createArrayNode()) {
                ok &= n.isTextual() || key.equals("synonyms") && n.isArray();
            }
            check(ok, prop, value, key.equals("stopwords") ? "{\"stopwords\":[\"word\",...]}"
                    : "{\"" + key + "\":{\"term\":" + (key.equals("stems") ? "\"stem\"" : "[\"synonym\",...]") + ",...}}");
        }
    }

    private static JsonNode checkJson(String what, String json, String shape) {
        if (json == null) {
            return null;
        }
        JsonNode node;
        try {
            node = MAPPER.readTree(json);
        } catch (IOException e) {
            String msg = e instanceof JsonProcessingException ? ((JsonProcessingException) e).getOriginalMessage() : e.getMessage();
            throw fault("ValidationError", what + " is not valid JSON: " + msg);
        }
        check(node != null && (shape.equals("array") ? node.isArray() : node.isObject()), what, json, "a JSON " + shape);
        return node;
    }

    private static void check(boolean ok, String what, Object value, String expected) {
        if (!ok) {
            throw fault("ValidationError", what + (value == null ? "" : " '" + value + "'") + " is not valid: expected " + expected);
        }
    }

    static Class<?> model(String v, String simpleName) throws ClassNotFoundException {
        return Class.forName("com.amazonaws.services." + (v.equals(V1) ? "cloudsearch" : "cloudsearchv2") + ".model." + simpleName);
    }

    private static boolean isModel(Class<?> c) {
        return c.getName().startsWith("com.amazonaws.services.cloudsearch");
    }

    /** A new model object of the given type with the given property/value pairs set. */
    static Object make(Class<?> type, Object... pairs) throws Exception {
        Object o = type.getConstructor().newInstance();
        for (int i = 0; i < pairs.length; i += 2) {
            set(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** Sets a property if the model has it and the value is not null; returns the object. */
    static Object set(Object o, String prop, Object value) throws Exception {
        for (Method m : o.getClass().getMethods()) {
            Class<?> t = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : null;
            if (t != null && value != null && m.getName().equals("set" + prop) && t.isInstance(value)) {
                m.invoke(o, value);
                break;
            }
        }
        return o;
    }

    static Object get(Object o, String prop) throws Exception {
        try {
            return o.getClass().getMethod("get" + prop).invoke(o);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Binds form fields (Prefix.Prop, Prop.member.N, Prop.entry.N.key/value) onto a new request or model object. */
    private static Object bind(Class<?> c, Map<String, String> p, String prefix) throws Exception {
        Object o = c.getConstructor().newInstance();
        for (Method m : c.getMethods()) {
            Class<?> t = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : null;
            if (t == null || !m.getName().startsWith("set") || !isModel(m.getDeclaringClass()) || t.isEnum()) {
                continue;
            }
            String key = prefix + m.getName().substring(3);
            Object value = null;
            if (Collection.class.isAssignableFrom(t)) {
                Class<?> element = (Class<?>) ((ParameterizedType) m.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
                List<Object> list = new ArrayList<>();
                for (int i = 1; has(p, key + ".member." + i); i++) {
                    list.add(value(element, p, key + ".member." + i));
                }
                value = list.isEmpty() ? null : list;
            } else if (Map.class.isAssignableFrom(t)) {
                Map<String, String> map = new LinkedHashMap<>();
                for (int i = 1; p.containsKey(key + ".entry." + i + ".key"); i++) {
                    map.put(p.get(key + ".entry." + i + ".key"), p.get(key + ".entry." + i + ".value"));
                }
                value = map.isEmpty() ? null : map;
            } else if (has(p, key)) {
                value = value(t, p, key);
            }
            if (value != null) {
                m.invoke(o, value);
            }
        }
        return o;
    }

    private static boolean has(Map<String, String> p, String key) {
        return p.containsKey(key) || p.keySet().stream().anyMatch(k -> k.startsWith(key + "."));
    }

    private static Object value(Class<?> t, Map<String, String> p, String key) throws Exception {
        if (isModel(t)) {
            return bind(t, p, key + ".");
        }
        String s = p.get(key);
        try {
            if (s == null || t == String.class) {
                return s;
            } else if (t == Boolean.class) {
                check(s.equals("true") || s.equals("false"), key, s, "true or false");
                return Boolean.valueOf(s);
            } else if (t == Integer.class) {
                return Integer.valueOf(s);
            } else if (t == Long.class) {
                return Long.valueOf(s);
            } else if (t == Double.class) {
                return Double.valueOf(s);
            }
        } catch (NumberFormatException e) {
            throw fault("ValidationError", key + " '" + s + "' is not valid: expected a " + t.getSimpleName().toLowerCase());
        }
        return null;
    }

    /** Writes a result or model object's non-null properties as XML elements named after its getters. */
    private static void write(StringBuilder xml, Object o) throws Exception {
        Set<String> seen = new HashSet<>();
        List<Method> getters = new ArrayList<>(Arrays.asList(o.getClass().getMethods()));
        getters.sort((a, b) -> a.getName().compareTo(b.getName()));
        for (Method m : getters) {
            String n = m.getName();
            String prop = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : null;
            if (prop == null || m.getParameterCount() != 0 || !isModel(m.getDeclaringClass()) || !seen.add(prop)) {
                continue;
            }
            Object value = m.invoke(o);
            if (value != null) {
                xml.append('<').append(prop).append('>');
                writeValue(xml, value);
                xml.append("</").append(prop).append('>');
            }
        }
    }

    private static void writeValue(StringBuilder xml, Object value) throws Exception {
        if (value instanceof Collection) {
            for (Object e : (Collection<?>) value) {
                xml.append("<member>");
                writeValue(xml, e);
                xml.append("</member>");
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                xml.append("<entry><key>").append(esc(e.getKey())).append("</key><value>").append(esc(e.getValue()))
                        .append("</value></entry>");
            }
        } else if (value instanceof Date) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            xml.append(iso.format((Date) value));
        } else if (isModel(value.getClass())) {
            write(xml, value);
        } else {
            xml.append(esc(value));
        }
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
