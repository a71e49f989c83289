// Part of the backend stand-in: small helpers over Gson's JSON tree.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class J {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private J() {
    }

    /** An object from key/value pairs: o("pkid", 1, "name", "x"). */
    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    public static JsonArray a(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(tree(item));
        }
        return a;
    }

    public static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    public static JsonElement tree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return GSON.toJsonTree(v);
    }

    public static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonPrimitive(text);
        }
    }

    /** The text of a value: numbers without a needless ".0", "" for null or absent. */
    public static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                    return String.valueOf((long) d);
                }
                return p.getAsString();
            }
            return p.getAsString();
        }
        return e.toString();
    }

    public static String s(JsonObject o, String key) {
        return o == null ? "" : str(o.get(key));
    }

    public static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    public static long l(JsonObject o, String key) {
        return (long) d(o, key);
    }

    public static double d(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return v.equals("true") || v.equals("1");
    }

    public static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e != null && e.isJsonPrimitive()) {
            // some callers send a list as JSON text
            JsonElement p = parse(e.getAsString());
            if (p.isJsonArray()) {
                return p.getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    public static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Same value as text (so 12, 12.0 and "12" are equal). */
    public static boolean eq(JsonElement e, Object v) {
        return str(e).equals(v instanceof JsonElement ? str((JsonElement) v) : String.valueOf(v));
    }

    public static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** A copy with only the given keys (absent ones left out). */
    public static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                r.add(k, o.get(k).deepCopy());
            }
        }
        return r;
    }

    /** Copies the given keys of `from` into `to` where `from` has them. */
    public static void merge(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    /** Money with two decimals, as the app shows it. */
    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** true when the text contains the key (an empty key matches everything). */
    public static boolean like(String text, String key) {
        return key == null || key.isEmpty() || (text != null && text.contains(key));
    }
}
