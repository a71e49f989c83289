// Stand-in for the app's backend REST server (not available here): a small HTTP server on
// loopback, built on the JDK's com.sun.net.httpserver, that answers the API the app calls
// under /api/ and serves uploaded and generated files under /files/. Its data lives in memory,
// seeded from one data file (see Store).
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

public final class BackendServer {

    private static String base;
    static Store store;
    private static Router router;

    private BackendServer() {
    }

    /** Runs the server alone and prints its address. */
    public static void main(String[] args) throws Exception {
        Router.log = true;
        System.out.println("backend listening at " + ensureStarted());
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (later calls do nothing) and returns its base address,
     * the same setting the app reads: the system property "elrivia.backend".
     */
    public static synchronized String ensureStarted() {
        if (base != null) {
            return base;
        }
        String address = System.getProperty("elrivia.backend", "http://localhost:8700");
        // A test runner may load this class once more in another class loader of the same JVM:
        // the server that JVM already started serves that one too.
        if (address.equals(System.getProperty("elrivia.backend.started"))) {
            return base = address;
        }
        URI uri = URI.create(address);
        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        Store store = Store.load(address);
        final HttpServer[] server = new HttpServer[1];
        final Exception[] failure = new Exception[1];
        // Started from a daemon thread so that its own threads are daemons too and do not keep
        // the JVM alive once the app (or a test run) ends.
        Thread starter = new Thread(() -> {
            try {
                InetAddress host = InetAddress.getByName(uri.getHost());
                if (!host.isLoopbackAddress()) {
                    host = InetAddress.getLoopbackAddress();
                }
                server[0] = HttpServer.create(new InetSocketAddress(host, port), 0);
                router = new Router(store);
                server[0].createContext("/", router);
                server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server[0].start();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("backend: cannot listen on " + address, failure[0]);
        }
        BackendServer.store = store;
        base = address;
        System.setProperty("elrivia.backend.started", address);
        // Another class loader of this JVM (a test in another Robolectric sandbox) resets this store
        // and reads its SMS inbox through these.
        System.getProperties().put("elrivia.backend.reset", (Runnable) BackendServer::reset);
        System.getProperties().put("elrivia.backend.sms", (UnaryOperator<String>) Sms::lastCode);
        return base;
    }

    /** Puts the store back to the seed file's data, also where another class loader started the server. */
    public static synchronized void reset() {
        if (router != null) {
            store = Store.load(base);
            router.reset(store);
        } else if (System.getProperties().get("elrivia.backend.reset") instanceof Runnable starter) {
            starter.run();
        }
    }
}
