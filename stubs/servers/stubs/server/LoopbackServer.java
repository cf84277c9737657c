// What the stand-in servers in this folder share (for local runs and tests): an HTTP server on loopback
// (127.0.0.1) with a small pool of daemon threads, its base URL and the log of the requests it received.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LoopbackServer {
    final HttpServer http;
    private final ExecutorService pool;
    final String base;
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Binds 127.0.0.1:port (0 = any free port); start() of the subclass starts serving. */
    LoopbackServer(int port, String threadName, int threads) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(threads, r -> { Thread t = new Thread(r, threadName); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    abstract void handle(HttpExchange ex) throws IOException;

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() { return base; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Received requests in arrival order, as each server logs them (path with query; Twitter: method and path). */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }
}
