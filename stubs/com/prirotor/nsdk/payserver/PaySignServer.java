// Stand-in for the NSDK pay-sign server, which can't be had here (see README.md).
package com.prirotor.nsdk.payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the NSDK pay-sign server (a game server that can't be had here): an HTTP server on
 * 127.0.0.1 answering POST /sign with {"status":0,"msg":<an order id made for this request>,
 * "extend":""}. It keeps each request body it signed.
 */
public final class PaySignServer {
    private final HttpServer server;
    private final AtomicLong orders = new AtomicLong();
    private final List<String> requests = new ArrayList<String>();

    private PaySignServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sign", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sign(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1 at port, the port of the channel config's payserver. */
    public static PaySignServer start(int port) throws IOException {
        return new PaySignServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the sign requests, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void sign(HttpExchange exchange) throws IOException {
        int status = 405;
        byte[] answer = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = read(exchange.getRequestBody());
            synchronized (requests) {
                requests.add(body);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("status", 0);
                json.put("msg", "NS" + System.currentTimeMillis() + "-" + orders.incrementAndGet());
                json.put("extend", "");
            } catch (Exception e) {
                throw new IOException(e);
            }
            answer = json.toString().getBytes("UTF-8");
            status = 200;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
