// Part of the backend stand-in: one API request: its parameters (query string, form fields,
// multipart text parts and the top-level fields of a JSON body, looked up case-insensitively),
// the JSON body itself, uploaded files, path parameters and the caller's session.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Call {

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final byte[] data;

        Upload(String field, String filename, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.data = data;
        }
    }

    public final String method;
    /** The path after /api/, as sent. */
    public final String path;
    public final Store store;
    final HttpExchange exchange;
    final List<String> pathParams = new ArrayList<>();
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Upload> uploads = new ArrayList<>();
    private JsonElement json;
    private String text = "";
    Auth.Session session;

    Call(HttpExchange exchange, String path, Store store) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = path;
        this.store = store;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query);
        }
        byte[] raw = readAll(exchange.getRequestBody());
        String type = header("Content-Type").toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, type);
        } else if (raw.length > 0) {
            text = new String(raw, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text);
            } else {
                json = J.parse(text.trim());
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), J.str(e.getValue()));
                    }
                }
            }
        }
    }

    // ---- parameters ----

    public String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    public String str(String key, String def) {
        String v = str(key);
        return v.isEmpty() ? def : v;
    }

    public boolean has(String key) {
        return !str(key).isEmpty();
    }

    public int intv(String key, int def) {
        return (int) dbl(key, def);
    }

    public long lng(String key, long def) {
        return (long) dbl(key, def);
    }

    public double dbl(String key, double def) {
        String v = str(key).trim();
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean bool(String key) {
        String v = str(key);
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** A required parameter: a call without it fails with the given message. */
    public String need(String key, String msg) {
        String v = str(key).trim();
        if (v.isEmpty()) {
            throw Fail.of(msg);
        }
        return v;
    }

    public int needInt(String key, String msg) {
        String v = need(key, msg);
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw Fail.of(msg);
        }
    }

    /** The n-th {parameter} of the route's path. */
    public String seg(int n) {
        return n < pathParams.size() ? pathParams.get(n) : "";
    }

    // ---- body ----

    /** The JSON body (a JSON null when there is none). */
    public JsonElement json() {
        return json == null ? com.google.gson.JsonNull.INSTANCE : json;
    }

    /** The JSON body as an object ({} when it is not one). */
    public JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The JSON body as an array (also a list sent as JSON text). */
    public JsonArray array() {
        if (json != null && json.isJsonArray()) {
            return json.getAsJsonArray();
        }
        if (json != null && json.isJsonPrimitive()) {
            JsonElement p = J.parse(json.getAsString());
            if (p.isJsonArray()) {
                return p.getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    /** The raw body text. */
    public String text() {
        return text;
    }

    public List<Upload> uploads() {
        return uploads;
    }

    // ---- caller ----

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The address the client used to reach us (for absolute file URLs). */
    public String base() {
        String host = header("Host");
        return host.isEmpty() ? store.base : "http://" + host;
    }

    /** The signed-in doctor's pkid (0 on calls open before login). */
    public int drid() {
        return session == null ? 0 : session.drid;
    }

    /** The signed-in assistant's id (0 when the doctor himself is signed in). */
    public int assistId() {
        return session == null ? 0 : session.assistId;
    }

    /** The signed-in doctor's record. */
    public JsonObject me() {
        JsonObject d = store.one("doctors", "pkid", drid());
        if (d == null) {
            throw new Fail(401, "账号不存在", null, 401);
        }
        return d;
    }

    // ---- parsing ----

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] raw, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = header("Content-Type").substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(raw, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(raw, dataStart, dataEnd);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                uploads.add(new Upload(name, filename, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
