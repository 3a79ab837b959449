/*
 * Stand-in for the camera-surveillance platform that the SDK (com.belvilor.surveillance) talks to:
 * the real one commands cameras and can't be had here. Plain Java on 127.0.0.1 (an ephemeral or
 * given port), keeping its own state (SurveillanceState) and answering every path the SDK sends,
 * as POST <url()><path> with a JSON body. Requests are authenticated the way the SDK's
 * HttpAuthenticator/AcHttpDigest answer a challenge: a 401 carries WWW-Authenticate with a nonce and
 * opaque, the retry carries Digest username, realm (APP: app id and secret; USER: login name and
 * password), nonce, uri (the full URL), response = MD5(MD5(user:realm:pwd):nonce:MD5(POST:uri)),
 * opaque. The SMS / password-reset / phone-change paths need no credentials, as the SDK sends them
 * before any are set. It also serves the media it hands out: GET /live/<cameraId>.flv|.m3u8,
 * /record/<contentId>.flv|.m3u8, /snap/<contentId>.jpg, /phonelive/<liveId>.flv, and takes a
 * publisher's push at POST /push/<liveId>.
 *
 * Use: start() (or start(port)), url() as the SDK's base URL, stop(). addApp / addCamera let
 * another stand-in (the app backend) name the app credentials and cameras it hands out.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class SurveillanceServer {

    /** The app credentials the platform knows from the start. */
    public static final String APP_ID = "kgparent-app";
    public static final String APP_SECRET = "kgparent-secret";

    /** The user the platform knows from the start. */
    public static final String USER_ID = "u-1001";
    public static final String USER_NAME = "parent01";
    public static final String USER_PASSWORD = "parent01-pwd";
    public static final String USER_PHONE = "13800000001";

    /** Paths the SDK calls with init only, before credentials exist. */
    private static final Set<String> OPEN_PATHS = new HashSet<>(Arrays.asList(
            "/uas/v1/api/message/verify/send", "/uas/v1/api/message/send/judge",
            "/uas/v1/api/user/passwd/reset", "/uas/v1/api/user/phone/mod"));

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private static final long NONCE_LIFETIME_MS = 5 * 60_000L;

    private static SurveillanceServer running;

    private final HttpServer server;

    private final ExecutorService executor;

    private final String url;

    private final SurveillanceState state;

    private final String opaque = UUID.randomUUID().toString().replace("-", "");

    /** Issued nonces and when; each is good for one authenticated request. */
    private final Map<String, Long> nonces = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    private SurveillanceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        state = new SurveillanceState(url);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "surveillance-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException | JSONException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8), null);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    // ------------------------------------------------------------------ static API

    /** Starts on an ephemeral port; a running server is kept. */
    public static synchronized void start() {
        start(0);
    }

    /** Starts on the port (0: ephemeral) with fresh state; a running server is kept. */
    public static synchronized void start(int port) {
        if (running != null) {
            return;
        }
        try {
            running = new SurveillanceServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("can't start the surveillance stand-in", e);
        }
    }

    /** The base URL for BelvilorSdk.init, e.g. http://127.0.0.1:41234 */
    public static synchronized String url() {
        return get().url;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Adds (or changes the secret of) app credentials the platform accepts. */
    public static void addApp(String appId, String appSecret) {
        get().state.addApp(appId, appSecret);
    }

    /** Adds a camera (or renames an existing one) that the platform serves. */
    public static void addCamera(String cameraId, String cameraName, boolean online) {
        get().state.addCamera(cameraId, cameraName, online);
    }

    public static void setCameraOnline(String cameraId, boolean online) {
        get().state.setCameraOnline(cameraId, online);
    }

    /** The verification code last sent by SMS to the phone (what its owner would read). */
    public static String smsCode(String phone) {
        return get().state.smsCode(phone);
    }

    /** The stat reports received, oldest first. */
    public static List<JSONObject> statReports() {
        return get().state.statReports();
    }

    /** The usage reports received, oldest first. */
    public static List<JSONObject> usageReports() {
        return get().state.usageReports();
    }

    private static synchronized SurveillanceServer get() {
        if (running == null) {
            throw new IllegalStateException("surveillance stand-in not started");
        }
        return running;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method)) {
            serveMedia(exchange, path);
            return;
        }
        if (!"POST".equals(method)) {
            send(exchange, 405, "text/plain", new byte[0], null);
            return;
        }
        byte[] raw = readAll(exchange.getRequestBody());
        if (path.startsWith("/push/")) {
            boolean accepted = state.startPush(path.substring("/push/".length()));
            send(exchange, accepted ? 200 : 404, "text/plain", new byte[0], null);
            return;
        }

        SurveillanceState.Caller caller = null;
        if (!OPEN_PATHS.contains(path)) {
            caller = authenticate(exchange, path);
            if (caller == null) {
                String challenge = "Digest realm=\"belvilor\", nonce=\"" + newNonce() + "\", opaque=\"" + opaque
                        + "\", algorithm=MD5";
                JSONObject body = SurveillanceState.error(401, "unauthorized");
                send(exchange, 401, "application/json;charset=UTF-8", body.toString().getBytes(UTF8), challenge);
                return;
            }
        }

        JSONObject request;
        try {
            String text = new String(raw, UTF8).trim();
            request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            JSONObject body = SurveillanceState.error(SurveillanceState.PARAM_ERROR, "body is not a JSON object");
            send(exchange, 200, "application/json;charset=UTF-8", body.toString().getBytes(UTF8), null);
            return;
        }
        JSONObject answer = state.handle(path, caller, request);
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0], null);
            return;
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(UTF8), null);
    }

    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int streamId = 1;
        if (query != null && query.startsWith("stream=")) {
            try {
                streamId = Integer.parseInt(query.substring("stream=".length()));
            } catch (NumberFormatException e) {
                streamId = 1;
            }
        }
        byte[] body = null;
        String type = "video/x-flv";
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("/live/") && state.hasCamera(id)) {
            int[] size = SurveillanceMedia.streamSize(streamId);
            if (name.endsWith(".flv")) {
                body = SurveillanceMedia.flv(size[0], size[1], 0);
            } else if (name.endsWith(".m3u8")) {
                body = SurveillanceMedia.m3u8(url + "/live/" + id + ".flv?stream=" + streamId);
                type = "application/vnd.apple.mpegurl";
            }
        } else if (path.startsWith("/record/") && state.recordSeconds(id) >= 0) {
            if (name.endsWith(".flv")) {
                int[] size = SurveillanceMedia.streamSize(streamId);
                body = SurveillanceMedia.flv(size[0], size[1], state.recordSeconds(id));
            } else if (name.endsWith(".m3u8")) {
                body = SurveillanceMedia.m3u8(url + "/record/" + id + ".flv");
                type = "application/vnd.apple.mpegurl";
            }
        } else if (path.startsWith("/snap/") && name.endsWith(".jpg")) {
            body = state.snapJpeg(id);
            type = "image/jpeg";
        } else if (path.startsWith("/phonelive/") && state.isPushing(id)) {
            body = SurveillanceMedia.flv(720, 1280, 0);
        }
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0], null);
        } else {
            send(exchange, 200, type, body, null);
        }
    }

    /**
     * The caller named by a valid Digest Authorization header, or null.
     */
    private SurveillanceState.Caller authenticate(HttpExchange exchange, String path) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Digest ")) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        String user = params.get("username");
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        String uri = params.get("uri");
        String response = params.get("response");
        if (user == null || realm == null || nonce == null || uri == null || response == null
                || !opaque.equals(params.get("opaque"))) {
            return null;
        }
        Long issued = nonces.get(nonce);
        if (issued == null || System.currentTimeMillis() - issued > NONCE_LIFETIME_MS) {
            return null;
        }
        try {
            if (!path.equals(URI.create(uri).getPath())) {
                return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        String secret = state.secretOf(realm, user);
        if (secret == null) {
            return null;
        }
        String ha1 = SurveillanceState.md5(user + ":" + realm + ":" + secret);
        String ha2 = SurveillanceState.md5("POST:" + uri);
        if (!SurveillanceState.md5(ha1 + ":" + nonce + ":" + ha2).equals(response)) {
            return null;
        }
        if (nonces.remove(nonce) == null) {
            return null;
        }
        return new SurveillanceState.Caller(realm, user);
    }

    private String newNonce() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : nonces.entrySet()) {
            if (now - e.getValue() > NONCE_LIFETIME_MS) {
                nonces.remove(e.getKey());
            }
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String nonce = sb.toString();
        nonces.put(nonce, now);
        return nonce;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, String challenge)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (challenge != null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
