// Part of the backend stand-in: the routing table (every controller registers its calls here),
// the dispatch of /api/ requests (token check, envelope) and of /files/ downloads.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router implements HttpHandler {

    /** One API call: its work. Returns the data (a JSON tree, Page, Reply, String, Boolean...). */
    public interface Handler {
        Object handle(Call c);
    }

    /** A registered route. */
    public static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        boolean open;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.parts = path.toLowerCase().split("/");
            this.handler = handler;
        }

        /** Callable without a token (calls made before login). */
        public Route open() {
            open = true;
            return this;
        }
    }

    static boolean log;

    private volatile Store store;
    private final Map<String, Route> exact = new HashMap<>();
    private final List<Route> patterns = new ArrayList<>();

    Router(Store store) {
        this.store = store;
        // The routing table: each controller adds its calls.
        User.routes(this);
        MasterData.routes(this);
        Doctor.routes(this);
        Msg.routes(this);
        Notice.routes(this);
        News.routes(this);
        Live.routes(this);
        Patient.routes(this);
        Visit.routes(this);
        Drug.routes(this);
        Cm.routes(this);
        RecipeTemp.routes(this);
        PhotographicRecipe.routes(this);
        PatientMsg.routes(this);
        Questionnaires.routes(this);
        FollowUps.routes(this);
        Articles.routes(this);
        Studio.routes(this);
        Consult.routes(this);
        Appointments.routes(this);
        ExpiredDrugs.routes(this);
    }

    /** Puts the seeded data back (tests start each from it). */
    void reset(Store fresh) {
        store = fresh;
    }

    // ---- registration (paths relative to /api/, {x} = a path parameter) ----

    public Route get(String path, Handler h) {
        return add("GET", path, h);
    }

    public Route post(String path, Handler h) {
        return add("POST", path, h);
    }

    public Route put(String path, Handler h) {
        return add("PUT", path, h);
    }

    public Route delete(String path, Handler h) {
        return add("DELETE", path, h);
    }

    private Route add(String method, String path, Handler h) {
        Route r = new Route(method, path, h);
        if (path.contains("{")) {
            patterns.add(r);
        } else if (exact.put(method + " " + path.toLowerCase(), r) != null) {
            // two controllers claiming one call would silently shadow each other
            throw new IllegalStateException("backend: route registered twice: " + method + " " + path);
        }
        return r;
    }

    private Route match(String method, String path, List<String> params) {
        Route r = exact.get(method + " " + path.toLowerCase());
        if (r != null) {
            return r;
        }
        String[] parts = path.split("/");
        for (Route p : patterns) {
            if (!p.method.equals(method) || p.parts.length != parts.length) {
                continue;
            }
            List<String> found = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (p.parts[i].startsWith("{")) {
                    found.add(parts[i]);
                } else {
                    ok = p.parts[i].equals(parts[i].toLowerCase());
                }
            }
            if (ok) {
                params.addAll(found);
                return p;
            }
        }
        return null;
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            if (path.startsWith("/files/")) {
                this.store.files.serve(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器异常: " + e, null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Store store = this.store;
        Call c = new Call(ex, path, store);
        Route r = match(c.method, path, c.pathParams);
        JsonObject answer;
        int status = 200;
        if (r == null) {
            status = 404;
            answer = envelope(404, "接口不存在: " + c.method + " " + path, null);
        } else {
            try {
                synchronized (store) {
                    c.session = store.auth.check(c.header("Authorization"));
                    if (c.session == null && !r.open) {
                        throw new Fail(401, "登录已失效，请重新登录", null, 401);
                    }
                    answer = success(r.handler.handle(c));
                }
            } catch (Fail f) {
                status = f.http;
                answer = envelope(f.code, f.getMessage(), f.data);
            }
        }
        if (log) {
            System.out.println("[backend] " + c.method + " /api/" + path + " -> " + status + " "
                    + J.s(answer, "retcode") + " " + J.s(answer, "retmsg"));
        }
        sendJson(ex, status, answer);
    }

    private static JsonObject success(Object result) {
        if (result instanceof Reply) {
            Reply reply = (Reply) result;
            return envelope(0, reply.msg, J.tree(reply.data));
        }
        if (result instanceof Page) {
            Page p = (Page) result;
            JsonObject env = envelope(0, "", p.data != null ? p.data : p.items);
            env.add("pageInfo", J.o("pagesize", p.pagesize, "pageindex", p.pageindex, "total", p.total));
            env.add("pageinfo", J.o("total", p.total, "pageindex", p.pageindex, "pagesize", p.pagesize));
            return env;
        }
        return envelope(0, "", result == null ? new JsonObject() : J.tree(result));
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("retcode", code);
        env.addProperty("retmsg", msg == null ? "" : msg);
        if (data != null) {
            env.add("data", data);
        }
        return env;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", J.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
