/*
 * Sends blocking GET and POST requests and file downloads over HttpURLConnection. Every call goes
 * through open, which rewrites the URL with resolve and applies the timeouts and the optional
 * header. request and download then check for a 2xx status, read the body in 8 KB chunks and
 * disconnect in finally. Failures are logged through DebugLog and returned as "" or false rather
 * than thrown.
 */
package com.ixvivel.game.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls. headerLine is one "Name: value" request header, or null. Text replies come
 * back trimmed, and "" on any failure. Requests for the app's own hosts go to the server named by
 * the system property "program.server" (e.g. http://127.0.0.1:8080) when it is set.
 */
public final class HttpClient {

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * Each entry is compared, ignoring case, with the whole text between "://" and the next '/'. A
     * URL that carries an explicit port therefore does not match.
     */
    private static final String[] HOSTS = {"www.game-service.example", "www.game-server.example", "www.maker.example"};

    public static String get(String url, String headerLine) {
        return request(url, headerLine, null);
    }

    public static String post(String url, String headerLine, String body) {
        return request(url, headerLine, body);
    }

    /** Saves the reply body to file; true when the whole body was written. */
    public static boolean download(String url, String headerLine, File file, ProgressCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, headerLine);
            // Any status outside 200–299, such as 404, returns false before the FileOutputStream
            // is opened, so no file is created or truncated.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            long length = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported only when the server sent a length, because the length
                    // is -1 when unknown. The long arithmetic avoids overflow: 4096 of 16384 bytes
                    // gives 25.
                    if (callback != null && length > 0) {
                        callback.onProgress((int) (done * 100 / length));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            DebugLog.error("download failed: " + url, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String request(String url, String headerLine, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, headerLine);
            if (body != null) {
                // Enabling output makes HttpURLConnection send POST instead of GET.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status sends the request and waits for the reply.
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            DebugLog.error("request failed: " + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String headerLine) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (headerLine != null) {
            // The header is split at the first colon, so a value such as "Basic a:b" keeps its own
            // colons. A line without a colon makes substring throw, which the caller's catch turns
            // into failure.
            int colon = headerLine.indexOf(':');
            conn.setRequestProperty(headerLine.substring(0, colon).trim(), headerLine.substring(colon + 1).trim());
        }
        return conn;
    }

    private static String resolve(String url) {
        String server = System.getProperty("program.server");
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        if (server != null && !server.isEmpty() && start > 2) {
            String host = url.substring(start, end);
            for (String own : HOSTS) {
                if (own.equalsIgnoreCase(host)) {
                    return server + url.substring(end);
                }
            }
        }
        return url;
    }
}
