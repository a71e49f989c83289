// Part of the backend stand-in: the in-memory data, seeded from one JSON file: the system
// property "elrivia.seed" (default stubs/backend/seed.json, relative to the working directory;
// else backend/seed.json on the class path). Each top-level key is a collection (an array of
// records whose keys are the JSON keys the app reads) or a settings object. "${base}" in the
// file stands for the server's address (for file and image URLs).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {

    public final String base;
    final JsonObject root;
    final Auth auth;
    final Sms sms;
    final FileStore files;
    private long seq;

    private Store(String base, JsonObject root) {
        this.base = base;
        this.root = root;
        this.auth = new Auth(this);
        this.sms = new Sms(this);
        this.files = new FileStore(this);
        seq = Math.max(1000, maxId(root));
    }

    static Store load(String base) {
        String text;
        String file = System.getProperty("elrivia.seed", "stubs/backend/seed.json");
        try {
            Path p = Paths.get(file);
            if (Files.exists(p)) {
                text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
                    if (in == null) {
                        throw new IllegalStateException("backend: seed file not found: " + p.toAbsolutePath());
                    }
                    text = new String(Call.readAll(in), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read the seed file " + file, e);
        }
        text = text.replace("${base}", base);
        return new Store(base, J.parse(text).getAsJsonObject());
    }

    private static long maxId(JsonElement e) {
        long max = 0;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                String k = en.getKey().toLowerCase();
                if (k.endsWith("id") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, v.getAsLong());
                } else {
                    max = Math.max(max, maxId(v));
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                max = Math.max(max, maxId(v));
            }
        }
        return max;
    }

    /** A new id, unique across the store. */
    public int nextId() {
        return (int) ++seq;
    }

    /** A collection (created empty when the seed has none). */
    public JsonArray arr(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A settings object (created empty when the seed has none). */
    public JsonObject obj(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(name, e);
        }
        return e.getAsJsonObject();
    }

    /** A text setting of the "config" object. */
    public String config(String key) {
        return J.s(obj("config"), key);
    }

    public List<JsonObject> all(String name) {
        return J.objects(arr(name));
    }

    public List<JsonObject> where(String name, String key, Object value) {
        return where(name, o -> J.eq(o.get(key), value));
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(name)) {
            if (test.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The first record whose key has the value, or null. */
    public JsonObject one(String name, String key, Object value) {
        for (JsonObject o : all(name)) {
            if (J.eq(o.get(key), value)) {
                return o;
            }
        }
        return null;
    }

    /** Like one(), but a missing record fails the call with the message. */
    public JsonObject need(String name, String key, Object value, String msg) {
        JsonObject o = one(name, key, value);
        if (o == null) {
            throw Fail.of(msg);
        }
        return o;
    }

    /** Adds a record, giving it a new id under idKey when it has none. */
    public JsonObject add(String name, String idKey, JsonObject o) {
        if (idKey != null && J.i(o, idKey) <= 0) {
            o.addProperty(idKey, nextId());
        }
        arr(name).add(o);
        return o;
    }

    /** Removes the records whose key has the value; returns how many. */
    public int remove(String name, String key, Object value) {
        return removeIf(name, o -> J.eq(o.get(key), value));
    }

    public int removeIf(String name, Predicate<JsonObject> test) {
        int n = 0;
        for (Iterator<JsonElement> it = arr(name).iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && test.test(e.getAsJsonObject())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
