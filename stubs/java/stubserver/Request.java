// Stand-in for the app's backend: one request as the handlers see it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** GET, POST, ... */
    public final String method;
    /** host the app named (from the absolute URI or the Host header), no port, lower case */
    public final String host;
    /** path, decoded, e.g. /comic/list */
    public final String path;
    /** raw query string, or "" */
    public final String query;
    /** request body as text (a multipart body one char a byte), or "" */
    public final String body;
    /** query, form body and the top-level fields of a JSON object body, merged (later ones win) */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** header names in lower case */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    /** the files of a multipart body (an upload) by field name, byte for byte */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public Request(String method, String host, String path, String query, String body, Map<String, String> headers) {
        this.method = method;
        this.host = host == null ? "" : host.toLowerCase();
        this.path = path == null || path.isEmpty() ? "/" : path;
        this.query = query == null ? "" : query;
        this.body = body == null ? "" : body;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                this.headers.put(header.getKey().toLowerCase(), header.getValue());
            }
        }
        parseForm(this.query, params);
        String type = this.headers.get("content-type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + "boundary=".length()));
            return;
        }
        String trimmed = this.body.trim();
        if (trimmed.startsWith("%7B") || trimmed.startsWith("%7b")) {
            // a JSON object sent URL-encoded as the whole body
            trimmed = decode(trimmed);
        }
        if (trimmed.startsWith("{")) {
            try {
                JsonObject object = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : object.entrySet()) {
                    JsonElement value = field.getValue();
                    params.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            } catch (RuntimeException notJson) {
                // not a JSON body after all: leave the params as they are
            }
        } else if (!trimmed.isEmpty() && trimmed.contains("=")) {
            parseForm(trimmed, params);
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException missingOrNotNumber) {
            return fallback;
        }
    }

    /** The first of the given parameter names that is present (apps name one value in several ways). */
    public String anyParam(String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /** The body as a JSON array (a posted list); an empty array when the body is not one. */
    public JsonArray bodyArray() {
        return body.trim().startsWith("[") ? JsonParser.parseString(body).getAsJsonArray() : new JsonArray();
    }

    public boolean isPost() {
        return "POST".equalsIgnoreCase(method);
    }

    /** True when the path ends with the given tail, e.g. pathEndsWith("/comic/list") matches /api/v2/comic/list. */
    public boolean pathEndsWith(String tail) {
        return path.endsWith(tail);
    }

    @Override
    public String toString() {
        return method + " http://" + host + path + (query.isEmpty() ? "" : "?" + query);
    }

    /** The parts of a multipart body (StubServer reads it as ISO-8859-1, one char a byte): fields into params, files into files. */
    private void parseMultipart(String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (start < 0 || !name.find() || name.start() > start) {
                continue;
            }
            byte[] content = part.substring(start + 4, Math.max(start + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, start).contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(decode(name), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException badEncoding) {
            return text;
        }
    }
}
