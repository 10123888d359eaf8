/*
 * Runs an HTTP server on a free loopback port that stores each request's method, path,
 * Content-Type and raw body, and answers with no body. Tests point upload URLs at url(path), then
 * call await to collect matching requests while idling the main looper so app-side callbacks keep
 * running. The request list is shared between the server thread and test threads.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** A local server on 127.0.0.1 that records each request; paths starting with /fail answer 500. */
final class RecordingServer {
    static final class Request {
        final String method, path, type;
        final byte[] body;
        /**
         * Arrival time in ms, set when the request is recorded, lets tests measure gaps between
         * retries.
         */
        final long time = System.currentTimeMillis();

        Request(String method, String path, String type, byte[] body) {
            this.method = method;
            this.path = path;
            this.type = type;
            this.body = body;
        }

        String text() {
            // ISO-8859-1 maps each byte to one char, so text offsets equal byte offsets and
            // getBytes gives back the exact bytes.
            return new String(body, StandardCharsets.ISO_8859_1);
        }

        /** The bytes of a multipart part, or null. */
        byte[] part(String name) {
            // The boundary is cut from Content-Type, and a part ends at CRLF, "--" and that
            // boundary; for example, "multipart/form-data; boundary=XY" gives "\r\n--XY".
            String t = text(), boundary = "\r\n--" + type.replaceAll(".*boundary=([^;]+).*", "$1");
            int i = t.indexOf("name=\"" + name + "\"");
            if (i < 0) {
                return null;
            }
            // Part content starts after the blank line that ends the part headers.
            int start = t.indexOf("\r\n\r\n", i) + 4;
            return t.substring(start, t.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Copy-on-write lets the server thread add while a test thread iterates.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    RecordingServer() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(new Request(ex.getRequestMethod(), path,
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes()));
            // Length -1 sends the status with no body.
            ex.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, -1);
            ex.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits up to ms (idling the main looper) for n requests matching p, and returns those found. */
    List<Request> await(Predicate<Request> p, int n, long ms) throws InterruptedException {
        List<Request> found = new ArrayList<>();
        // Checks at least once, so ms 0 gives a single snapshot. Each round rescans all requests
        // and returns every match, which may be more than n.
        for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (Request r : requests) {
                if (p.test(r)) {
                    found.add(r);
                }
            }
            if (found.size() >= n || System.currentTimeMillis() > end) {
                return found;
            }
        }
    }

    void stop() {
        server.stop(0);
    }
}
