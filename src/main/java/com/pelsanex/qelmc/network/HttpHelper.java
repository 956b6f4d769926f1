package com.pelsanex.qelmc.network;

import com.pelsanex.qelmc.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the price and shop APIs: the API key header, an optional JSON body (sent as POST),
 * and the answer, which must be a 2xx.
 */
public class HttpHelper {

    public static void addQelmcAuthHeader(HttpURLConnection connection) {
        connection.setRequestProperty(Constants.API_KEY_HEADER, Constants.API_KEY);
    }

    /** Sends the request and opens the answer; throws an IOException when it is not a 2xx. */
    public static InputStream executeHttpRequest(HttpURLConnection connection, String jsonBody) throws IOException {
        if (jsonBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        return connection.getInputStream();
    }

    /** As executeHttpRequest, and reads the whole answer as text. */
    public static String executeAndParseHttpRequest(HttpURLConnection connection, String jsonBody) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(executeHttpRequest(connection, jsonBody), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
