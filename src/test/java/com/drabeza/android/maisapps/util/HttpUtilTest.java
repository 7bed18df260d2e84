/*
 * Checks HttpUtil.get in two settings. A throwaway server that always answers 403 must make it
 * throw a RuntimeException with the message Acesso negado. Against the test backend, an error
 * status other than 403 still returns its JSON body, and a search returns a body containing the
 * matching app.
 */
package com.drabeza.android.maisapps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search's HTTP call (JOBS J9): a 403 is refused, any other status gives its body.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void forbiddenThrowsAndOtherStatusesReturnTheirBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"forbidden\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            RuntimeException denied = assertThrows(RuntimeException.class,
                    () -> HttpUtil.get("http://localhost:" + server.getAddress().getPort() + "/api/applications/search?query=a"));
            assertEquals("Acesso negado", denied.getMessage());
        } finally {
            // Stopping in finally shuts the server down even when the assertion fails.
            server.stop(0);
        }

        // The /missing path gets an error status that is not 403, so its body is returned rather
        // than thrown.
        assertTrue(HttpUtil.get(IdeiasAppsClientAPI.BASE_URL + "/missing").startsWith("{\"error\""));
        assertTrue(HttpUtil.get(IdeiasAppsClientAPI.BASE_URL + "/applications/search?query=truco").contains("Truco Online"));
    }
}
