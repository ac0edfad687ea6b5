// Stand-in for the app's backend: the small data set (stubs/data/*.json, stubs/data/img/*.png) and the state
// that writes change, kept in memory, plus the list helpers (paging, search, filter, find) the handlers share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Data {

    private static Data instance;

    private final File dir;
    private final Map<String, JsonElement> files = new HashMap<String, JsonElement>();
    private final Map<String, Set<String>> marks = new HashMap<String, Set<String>>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random random = new Random();

    private Data(File dir) {
        this.dir = dir;
    }

    /** The one data set of this JVM, loaded on first use. */
    public static synchronized Data get() {
        if (instance == null) {
            instance = new Data(dir());
        }
        return instance;
    }

    /** Drops every change: the next read loads the files again (tests call it between cases). */
    public static synchronized void reset() {
        instance = null;
    }

    /** stubs/data: the system property stubserver.data, else the first stubs/data from the working dir upward. */
    public static File dir() {
        String configured = System.getProperty("stubserver.data");
        if (configured != null && !configured.isEmpty()) {
            return new File(configured);
        }
        for (File at = new File(System.getProperty("user.dir")).getAbsoluteFile(); at != null; at = at.getParentFile()) {
            File candidate = new File(at, "stubs" + File.separator + "data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return new File("stubs" + File.separator + "data");
    }

    /** The array in <name>.json (changes stay in memory); an empty array when there is no such file. */
    public synchronized JsonArray list(String name) {
        JsonElement element = load(name);
        if (element == null || !element.isJsonArray()) {
            element = new JsonArray();
            files.put(name, element);
        }
        return element.getAsJsonArray();
    }

    /** The object in <name>.json (changes stay in memory); an empty object when there is no such file. */
    public synchronized JsonObject object(String name) {
        JsonElement element = load(name);
        if (element == null || !element.isJsonObject()) {
            element = new JsonObject();
            files.put(name, element);
        }
        return element.getAsJsonObject();
    }

    private JsonElement load(String name) {
        if (!files.containsKey(name)) {
            File file = new File(dir, name + ".json");
            JsonElement element = null;
            if (file.isFile()) {
                try {
                    element = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException | RuntimeException unreadable) {
                    System.err.println("stubserver: cannot read " + file + ": " + unreadable);
                }
            }
            files.put(name, element);
        }
        return files.get(name);
    }

    /** The item of list <name> whose field equals value (compared as text), or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        return findBy(list(name), field, value);
    }

    /** The comic whose source book id (bookid), else whose big book id (bigbookid), is id; null when none is. */
    public synchronized JsonObject comic(String id) {
        JsonObject comic = find("comics", "bookid", id);
        return comic != null ? comic : find("comics", "bigbookid", id);
    }

    /** The comics of an album (its bookids: big book ids) in its order, those that are in comics.json. */
    public synchronized JsonArray albumComics(JsonObject album) {
        JsonArray comics = new JsonArray();
        for (JsonElement bookId : album.getAsJsonArray("bookids")) {
            JsonObject comic = find("comics", "bigbookid", bookId.getAsString());
            if (comic != null) {
                comics.add(comic);
            }
        }
        return comics;
    }

    /** Adds an item to list <name>; gives it the next number in idField when it has none. Returns the item. */
    public synchronized JsonObject add(String name, String idField, JsonObject item) {
        JsonArray list = list(name);
        if (idField != null && !item.has(idField)) {
            item.addProperty(idField, nextId(list, idField));
        }
        list.add(item);
        return item;
    }

    /** Inserts an item at the head of list <name> (newest first), numbering it like add. */
    public synchronized JsonObject addFirst(String name, String idField, JsonObject item) {
        JsonArray list = list(name);
        add(name, idField, item);
        for (int i = list.size() - 1; i > 0; i--) {
            list.set(i, list.get(i - 1));
        }
        list.set(0, item);
        return item;
    }

    /** The user whose name (any of the given fields) and password match, or null. */
    public synchronized JsonObject login(String account, String password, String... nameFields) {
        if (account == null) {
            return null;
        }
        for (JsonElement element : list("users")) {
            JsonObject user = element.getAsJsonObject();
            for (String field : nameFields.length == 0 ? new String[] {"uid", "name", "phone", "email"} : nameFields) {
                if (account.equals(text(user, field))) {
                    return password != null && password.equals(text(user, "password")) ? user : null;
                }
            }
        }
        return null;
    }

    /** A new login token for the user (the uid field), good until the JVM ends. */
    public synchronized String issueToken(JsonObject user) {
        String token = "t" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, text(user, "uid"));
        return token;
    }

    /** The user a login token was issued to, or null. */
    public synchronized JsonObject userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    /** Sets or clears a mark such as set "collect", key "<userid>:<comicid>". Returns whether it is now set. */
    public synchronized boolean mark(String set, String key, boolean on) {
        Set<String> keys = marks.computeIfAbsent(set, unused -> new LinkedHashSet<String>());
        if (on) {
            keys.add(key);
        } else {
            keys.remove(key);
        }
        return on;
    }

    public synchronized boolean marked(String set, String key) {
        Set<String> keys = marks.get(set);
        return keys != null && keys.contains(key);
    }

    /** The keys of a mark set in the order they were set (a copy). */
    public synchronized Set<String> marks(String set) {
        Set<String> keys = marks.get(set);
        return keys == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(keys);
    }

    /** The key of a daily mark: the server's local date, then key ("2025-01-31:1001"), so each day starts unmarked. */
    public static String today(String key) {
        return LocalDate.now() + ":" + key;
    }

    /** Adds to a number field of an item (praise counts, reply counts ...) and returns the new value. */
    public synchronized int increment(JsonObject item, String field, int by) {
        int value = number(item, field, 0) + by;
        item.addProperty(field, value);
        return value;
    }

    /** Keeps an uploaded picture (in memory, like every write); answers the name that image() serves it under. */
    public synchronized String keepImage(byte[] bytes) {
        String name = "upload" + (uploads.size() + 1) + ".png";
        uploads.put(name, bytes);
        return name;
    }

    /**
     * The bytes of an uploaded picture (keepImage) or of img/<name> (name with or without .png, or a .gif); the
     * placeholder img/default.png when there is none.
     */
    public byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File imgDir = new File(dir, "img");
        File file = new File(imgDir, name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif") ? name : name + ".png");
        if (!file.isFile() || !file.getCanonicalPath().startsWith(imgDir.getCanonicalPath())) {
            file = new File(imgDir, "default.png");
        }
        return Files.readAllBytes(file.toPath());
    }

    // ---- list helpers (no state) ----

    /** Page number page (counted from firstPage, 0 or 1) of size items; an empty array past the end. */
    public static JsonArray page(JsonArray list, int page, int size, int firstPage) {
        return slice(list, Math.max(0, page - firstPage) * Math.max(1, size), Math.max(1, size));
    }

    /** Page counted from 1. */
    public static JsonArray page(JsonArray list, int page, int size) {
        return page(list, page, size, 1);
    }

    /** The page the request asks for: pageno (from 1), pagesize (size when not given). */
    public static JsonArray page(JsonArray list, Request request, int size) {
        return page(list, request.intParam("pageno", 1), request.intParam("pagesize", size));
    }

    /** count items from index from (copies, so that a handler may add fields to them). */
    public static JsonArray slice(JsonArray list, int from, int count) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, from); i < list.size() && result.size() < count; i++) {
            result.add(list.get(i).deepCopy());
        }
        return result;
    }

    public static JsonObject findBy(JsonArray list, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : list) {
            if (element.isJsonObject() && value.equals(text(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The items whose field equals value (the same objects, not copies); all of them when value is null/empty. */
    public static JsonArray where(JsonArray list, String field, String value) {
        if (value == null || value.isEmpty()) {
            return list;
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : list) {
            if (element.isJsonObject() && value.equals(text(element.getAsJsonObject(), field))) {
                result.add(element);
            }
        }
        return result;
    }

    /** The items where any of the fields contains keyword (case-blind); all of them when keyword is null/empty. */
    public static JsonArray search(JsonArray list, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return list;
        }
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray result = new JsonArray();
        for (JsonElement element : list) {
            if (!element.isJsonObject()) {
                continue;
            }
            for (String field : fields) {
                String value = text(element.getAsJsonObject(), field);
                if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                    result.add(element);
                    break;
                }
            }
        }
        return result;
    }

    /** A sorted copy of the list by a field: numerically when both values are numbers, else as text. */
    public static JsonArray sortBy(JsonArray list, String field, boolean descending) {
        List<JsonElement> items = new ArrayList<JsonElement>();
        list.forEach(items::add);
        Comparator<JsonElement> order = (first, second) -> compare(
                first.isJsonObject() ? text(first.getAsJsonObject(), field) : null,
                second.isJsonObject() ? text(second.getAsJsonObject(), field) : null);
        items.sort(descending ? order.reversed() : order);
        JsonArray sorted = new JsonArray();
        items.forEach(sorted::add);
        return sorted;
    }

    private static int compare(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(first), Double.parseDouble(second));
        } catch (NumberFormatException notNumbers) {
            return first.compareTo(second);
        }
    }

    /** A field as text (numbers too), or null. */
    public static String text(JsonObject item, String field) {
        JsonElement value = item == null ? null : item.get(field);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static int number(JsonObject item, String field, int fallback) {
        return number(text(item, field), fallback);
    }

    /** A whole number written as text, or fallback when there is none. */
    public static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException missingOrNotNumber) {
            return fallback;
        }
    }

    /** A new object holding the given fields of item as they are (a missing one as null). */
    public static JsonObject pick(JsonObject item, String... fields) {
        JsonObject picked = new JsonObject();
        for (String field : fields) {
            picked.add(field, item.get(field));
        }
        return picked;
    }

    private static String nextId(JsonArray list, String idField) {
        int highest = 0;
        for (JsonElement element : list) {
            if (element.isJsonObject()) {
                highest = Math.max(highest, number(element.getAsJsonObject(), idField, 0));
            }
        }
        return String.valueOf(highest + 1);
    }

    /** Wraps a value as the JSON primitive the files hold. */
    public static JsonPrimitive value(String text) {
        return new JsonPrimitive(text);
    }
}
