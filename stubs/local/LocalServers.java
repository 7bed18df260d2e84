/*
 * Part of the local replacements in stubs/: not the app's servers, which can't be had here.
 */
package local;

import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.hermes.sdk.impl.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import local.backend.BackendServer;
import local.hermes.HermesServer;

/**
 * Starts the replacements for the app's backend and the Hermes server on the ports of
 * settings.properties, once per class loader, and points the app's URL settings at them.
 */
public class LocalServers {

    private static BackendServer backend;
    private static HermesServer hermes;

    public static Properties settings() {
        Properties settings = new Properties();
        try (InputStream in = LocalServers.class.getResourceAsStream("/local/settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/local/settings.properties can't be read", e);
        }
        return settings;
    }

    /**
     * Starts the servers (once) and points the app at them.
     */
    public static synchronized void start() throws IOException {
        String host = startServers().getProperty("host");
        IdeiasAppsClientAPI.BASE_URL = "http://" + host + ":" + backend.port() + "/api";
        Config.urlHermesProd = "http://" + host + ":" + hermes.port() + "/api";
    }

    /**
     * Starts both servers afresh, with nothing kept from before, and points the app at them.
     */
    public static synchronized void restart() throws IOException {
        if (backend != null) {
            backend.stop();
            hermes.stop();
            backend = null;
        }
        start();
    }

    private static synchronized Properties startServers() throws IOException {
        Properties settings = settings();
        if (backend == null) {
            backend = new BackendServer(Integer.parseInt(settings.getProperty("backend.port"))).start();
            hermes = new HermesServer(Integer.parseInt(settings.getProperty("hermes.port"))).start();
        }
        return settings;
    }

    public static BackendServer backend() {
        return backend;
    }

    public static HermesServer hermes() {
        return hermes;
    }

    /**
     * Runs both servers on their own until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        String host = startServers().getProperty("host");
        System.out.println("backend: http://" + host + ":" + backend.port() + "/api");
        System.out.println("hermes:  http://" + host + ":" + hermes.port() + "/api");
    }
}
