/*
 * A plain stand-in for the game's storage server, for tests only; it is not the real service.
 * POST /storage on 127.0.0.1 and the given port; archives kept in memory per userid and bundleid.
 * X-Storage-SN must be the SHA-1 of body + X-Storage-Nonce + X-Storage-TS + the given secret, else 403.
 * action "1" stores archives, "0" answers the stored tags named in archiveTags, "-1" removes them
 * (an empty archiveTags means all of them); any other action is a 400.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageServer {

    private final Map<String, Map<String, String>> players = new HashMap<>();
    private final String secret;
    private final HttpServer server;

    public StorageServer(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/storage", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Headers headers = exchange.getRequestHeaders();
        String expected = sha1(body + headers.getFirst("X-Storage-Nonce") + headers.getFirst("X-Storage-TS") + secret);
        if (!expected.equals(headers.getFirst("X-Storage-SN"))) {
            answer(exchange, 403, "bad signature");
            return;
        }
        try {
            JSONObject request = new JSONObject(body);
            String player = request.getString("userid") + "/" + request.getString("bundleid");
            Map<String, String> archives = players.computeIfAbsent(player, k -> new HashMap<>());
            String tagList = request.optString("archiveTags");
            List<String> tags = Arrays.asList(tagList.split(","));
            JSONObject result = new JSONObject();
            switch (request.getString("action")) {
                case "1":
                    JSONObject saved = request.getJSONObject("archives");
                    for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
                        String tag = it.next();
                        archives.put(tag, saved.getString(tag));
                    }
                    break;
                case "0":
                    for (Map.Entry<String, String> archive : archives.entrySet()) {
                        if (tagList.isEmpty() || tags.contains(archive.getKey())) {
                            result.put(archive.getKey(), archive.getValue());
                        }
                    }
                    break;
                case "-1":
                    archives.keySet().removeIf(tag -> tagList.isEmpty() || tags.contains(tag));
                    break;
                default:
                    answer(exchange, 400, "unknown action");
                    return;
            }
            answer(exchange, 200, result.toString());
        } catch (JSONException e) {
            answer(exchange, 400, e.getMessage());
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
