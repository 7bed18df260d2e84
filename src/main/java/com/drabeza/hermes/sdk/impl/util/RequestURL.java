/*
 * Makes blocking GET or POST calls and returns the whole response body as one string. Both public
 * methods go through request, which opens a connection, writes the optional UTF-8 body, reads the
 * answer line by line and always disconnects.
 */
package com.drabeza.hermes.sdk.impl.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the Hermes server. The given path (a Config path) is put after
 * Config.urlHermesProd when the request is made, so queued events follow that setting. An
 * error answer (400 and above) throws.
 */
public class RequestURL {

    public static String doHttpGet(String path) throws IOException {
        return request("GET", path, null, null);
    }

    public static String doHttpPost(String path, String body, String contentType) throws IOException {
        return request("POST", path, body, contentType);
    }

    private static String request(String method, String path, String body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.urlHermesProd + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Only a request with a body turns on output and sets the content type, so a GET sends
            // neither.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line answer comes back joined into a
                // single line.
                answer.append(line);
            }
            reader.close();
            return answer.toString();
        } finally {
            // Runs both on success and when writing or reading throws.
            connection.disconnect();
        }
    }
}
