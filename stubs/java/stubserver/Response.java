// Stand-in for the app's backend: the answer a handler fills in.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {

    private static final Gson GSON = new Gson();

    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] body = new byte[0];
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Response status(int status) {
        this.status = status;
        return this;
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** A JSON text as it is. */
    public Response json(String json) {
        return bytes("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A JsonElement, a Map/List or any bean, written by gson. */
    public Response json(Object value) {
        if (value instanceof String) {
            return json((String) value);
        }
        return json(value instanceof JsonElement ? value.toString() : GSON.toJson(value));
    }

    /** The wrapper most of the app's parsing reads: {"code":200,"code_msg":"ok","info":<info>}. */
    public Response ok(Object info) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("code", 200);
        wrapper.addProperty("code_msg", "ok");
        wrapper.add("info", info instanceof JsonElement ? (JsonElement) info
                : info instanceof String ? new JsonPrimitive((String) info) : GSON.toJsonTree(info));
        return json(wrapper);
    }

    /** A refusal in the same wrapper: {"code":<code>,"code_msg":<message>,"info":""} (HTTP status stays 200). */
    public Response fail(int code, String message) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("code", code);
        wrapper.addProperty("code_msg", message);
        wrapper.addProperty("info", "");
        return json(wrapper);
    }

    public Response text(String text) {
        return bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public Response bytes(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.body = bytes;
        return this;
    }

    public int status() {
        return status;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
