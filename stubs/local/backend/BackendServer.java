/*
 * A local replacement for the app's backend (IdeiasAppsClientAPI.BASE_URL), which can't be had
 * here. Not the real server.
 */
package local.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Skeleton: the paths of JOBS.md section 2 come with issue [E].
 */
public class BackendServer {

    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
    }

    public BackendServer start() {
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
