/*
 * A stand-in for the Hermes SDK's server (Config.urlHermesProd), which can't be had
 * here. Not the real server.
 */
package local.hermes;

import com.drabeza.hermes.sdk.impl.util.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the SDK's install, open and update requests under "/api", at the Config paths, in the
 * shapes SyncBufferController and InitFlowController read: an install gets a new user id
 * ({"status_code":0,"user_id":"1"}), an update {"status_code":0}, an open {"success":true}.
 * Anything else is refused with 404. Every request is kept as "METHOD path body".
 */
public class HermesServer {

    private final HttpServer server;
    private final List<String> received = new ArrayList<String>();
    private int users;

    public HermesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        synchronized (received) {
            received.add((method + " " + exchange.getRequestURI() + " " + body).trim());
        }

        String route = method + " " + exchange.getRequestURI().getPath().substring("/api".length());
        String reply;
        if (route.equals("POST " + Config.URL_HERMES_INSTALL)) {
            users++;
            reply = "{\"status_code\":0,\"user_id\":\"" + users + "\"}";
        } else if (route.startsWith("POST " + Config.URL_HERMES_API)) {
            reply = "{\"status_code\":0}";
        } else if ((route + "?").equals("GET " + Config.URL_HERMES_OPEN)) {
            reply = "{\"success\":true}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    public HermesServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests received so far, oldest first, each as "METHOD path body" (the path with
     * its query).
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }
}
