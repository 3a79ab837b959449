/*
 * Stand-in for the analytics log collector (com.melriria.hook sends to it; the real one can't be had).
 * Plain Java HTTP server on 127.0.0.1. It takes the SDK's two posts, POST <base>/logForWard/appLog/init
 * and POST <base>/logForWard/appLog/insert, each a Base64 text/plain body of UTF-8 JSON (init: one
 * object; insert: an array of records), decodes them and keeps them in memory in arrival order.
 * Point the app at it with the system property hook.collector.url = LogCollector.url().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class LogCollector {

    private static final String INIT = "/logForWard/appLog/init";
    private static final String INSERT = "/logForWard/appLog/insert";

    private static HttpServer server;
    private static final List<Map<String, String>> inits = new ArrayList<>();
    private static final List<Map<String, String>> records = new ArrayList<>();

    private LogCollector() {
    }

    /** Starts on an ephemeral port (no-op if running); returns the base address. */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port, 0 = ephemeral (no-op if running); returns the base address. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext(INIT, LogCollector::handleInit);
            s.createContext(INSERT, LogCollector::handleInsert);
            s.start();
            server = s;
        }
        return url();
    }

    /** Base address for hook.collector.url, e.g. http://127.0.0.1:41234 */
    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer stopping;
        synchronized (LogCollector.class) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    /** Decoded init posts, oldest first. */
    public static synchronized List<Map<String, String>> inits() {
        return new ArrayList<>(inits);
    }

    /** Decoded records of all insert posts, oldest first. */
    public static synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    private static void handleInit(HttpExchange ex) throws IOException {
        String json = decodeBody(ex);
        if (json == null) {
            return;
        }
        Map<String, String> init;
        try {
            init = new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"resCode\":0,\"resMsg\":\"not a JSON object\"}");
            return;
        }
        synchronized (LogCollector.class) {
            inits.add(init);
        }
        reply(ex, 200, "{\"resCode\":1}");
    }

    private static void handleInsert(HttpExchange ex) throws IOException {
        String json = decodeBody(ex);
        if (json == null) {
            return;
        }
        List<Map<String, String>> batch;
        try {
            batch = new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() { }.getType());
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"resCode\":0,\"resMsg\":\"not a JSON array\"}");
            return;
        }
        synchronized (LogCollector.class) {
            if (batch != null) {
                records.addAll(batch);
            }
        }
        reply(ex, 200, "{\"resCode\":1,\"count\":" + (batch == null ? 0 : batch.size()) + "}");
    }

    /** Base64 body → UTF-8 text; answers 405/400 itself and returns null when it can't. */
    private static String decodeBody(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"resCode\":0,\"resMsg\":\"POST only\"}");
            return null;
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.US_ASCII).trim();
        try {
            return new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            reply(ex, 400, "{\"resCode\":0,\"resMsg\":\"body is not Base64\"}");
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
