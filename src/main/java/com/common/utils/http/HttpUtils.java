/*
 * Sends a UTF-8 JSON POST on a new thread, so post returns at once and Callback runs on that
 * thread. The worker writes content, turns a non-2xx status into an IOException, and reads the
 * body with readAll into a Response. Every IOException goes to onFailure along with the Request
 * built beforehand.
 */
package com.common.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：http工具类，请求在新线程上执行
 */
public class HttpUtils {

    /**
     * 以UTF-8 JSON发送POST请求；2xx回调onResponse，其他状态码或IO异常回调onFailure
     */
    public static void post(final String url, final HashMap<String, String> headers, final String content, final Callback callback) {
        final Request request = new Request(url, headers, content);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // These are set after Content-Type, so a caller header with that name replaces it;
                // headers must be non-null.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Integer division groups codes by hundreds: 204 / 100 = 2 passes, while 403 / 100
                // = 4 throws.
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " from " + url);
                }
                byte[] body;
                try (InputStream in = connection.getInputStream()) {
                    body = readAll(in);
                }
                callback.onResponse(new Response(body));
            } catch (IOException e) {
                callback.onFailure(request, e);
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until -1 marks the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
