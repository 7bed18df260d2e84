/*
 * A stand-in for the Hermes SDK's server (Config.urlHermesProd), which can't be had
 * here. Not the real server.
 */
package local.hermes;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Skeleton: the install, open and update requests come with issue [D].
 */
public class HermesServer {

    private final HttpServer server;

    public HermesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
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
}
