/*
 * Stand-in for the in-app update server (com.dormenix.update talks to it; the real one can't be had).
 * Plain Java HTTP server on 127.0.0.1, base address <url()> = http://127.0.0.1:<port>/vcp/ for the system
 * property update.server.url (and update.server.url.test). It keeps, per project id, the versions that
 * publish(...) gave it and the reports it receives:
 *   POST vcp/upgrade/checkUpdate  JSON {projectId, osType, appVersion, ...} -> the newest published version
 *        of the project when it is newer than appVersion (msgCode 400001, resData.type 1 = forced,
 *        list[0] = {version, versionCode, versionDesc, taskId, url}), else msgCode 400000 and an empty list.
 *   POST vcp/upgrade/report       JSON body kept as it came (reports()).
 *   GET  vcp/apk/<projectId>/<version>.apk  the published APK bytes.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UpdateServer {

    private static final String BASE = "/vcp/";
    private static final String APK = BASE + "apk/";

    private static HttpServer server;
    private static int nextTaskId = 1;
    /** projectId -> published versions, oldest first */
    private static final Map<String, List<Release>> releases = new HashMap<>();
    private static final List<Map<String, Object>> reports = new ArrayList<>();

    private static final class Release {
        final String version;
        final int versionCode;
        final String versionDesc;
        final boolean forced;
        final String taskId;
        final byte[] apk;

        Release(String version, int versionCode, String versionDesc, boolean forced, String taskId, byte[] apk) {
            this.version = version;
            this.versionCode = versionCode;
            this.versionDesc = versionDesc;
            this.forced = forced;
            this.taskId = taskId;
            this.apk = apk;
        }
    }

    private UpdateServer() {
    }

    /** Starts on an ephemeral port (no-op if running); returns url(). */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port, 0 = ephemeral (no-op if running); returns url(). Published state survives stop/start. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext(BASE + "upgrade/checkUpdate", UpdateServer::handleCheck);
            s.createContext(BASE + "upgrade/report", UpdateServer::handleReport);
            s.createContext(APK, UpdateServer::handleApk);
            s.start();
            server = s;
        }
        return url();
    }

    /** Base address, e.g. http://127.0.0.1:41234/vcp/ (null when stopped). */
    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + port() + BASE;
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer stopping;
        synchronized (UpdateServer.class) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    /** Publishes a version of a project's app with its APK; the newest one published wins a check. */
    public static synchronized void publish(String projectId, String version, int versionCode, String versionDesc,
                                            boolean forced, byte[] apk) {
        List<Release> list = releases.get(projectId);
        if (list == null) {
            list = new ArrayList<>();
            releases.put(projectId, list);
        }
        list.add(new Release(version, versionCode, versionDesc, forced, String.valueOf(nextTaskId++), apk));
    }

    /** Report bodies received, oldest first. */
    public static synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    /** Forgets published versions and reports. */
    public static synchronized void reset() {
        releases.clear();
        reports.clear();
    }

    private static void handleCheck(HttpExchange ex) throws IOException {
        Map<String, Object> req = readJson(ex);
        if (req == null) {
            return;
        }
        String projectId = String.valueOf(req.get("projectId"));
        String appVersion = req.get("appVersion") == null ? "" : String.valueOf(req.get("appVersion"));
        Release newest = null;
        synchronized (UpdateServer.class) {
            List<Release> list = releases.get(projectId);
            if (list != null) {
                for (Release r : list) {
                    if (newest == null || compareVersions(r.version, newest.version) >= 0) {
                        newest = r;
                    }
                }
            }
        }
        Map<String, Object> msg = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> versions = new ArrayList<>();
        if (newest != null && compareVersions(newest.version, appVersion) > 0) {
            msg.put("msgCode", "400001");
            msg.put("msgInfo", "有新版本");
            data.put("type", newest.forced ? 1 : 0);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("version", newest.version);
            v.put("versionCode", newest.versionCode);
            v.put("versionDesc", newest.versionDesc);
            v.put("taskId", newest.taskId);
            v.put("url", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + APK + projectId + "/" + newest.version + ".apk");
            versions.add(v);
        } else {
            msg.put("msgCode", "400000");
            msg.put("msgInfo", "已是最新版本");
            data.put("type", 0);
        }
        data.put("list", versions);
        List<Map<String, Object>> msgs = new ArrayList<>();
        msgs.add(msg);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("resCode", 1);
        res.put("resMsg", msgs);
        res.put("resData", data);
        reply(ex, 200, "application/json; charset=utf-8", new Gson().toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void handleReport(HttpExchange ex) throws IOException {
        Map<String, Object> req = readJson(ex);
        if (req == null) {
            return;
        }
        synchronized (UpdateServer.class) {
            reports.add(req);
        }
        reply(ex, 200, "application/json; charset=utf-8", "{\"resCode\":1}".getBytes(StandardCharsets.UTF_8));
    }

    private static void handleApk(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String rest = ex.getRequestURI().getPath().substring(APK.length());
        int slash = rest.indexOf('/');
        byte[] apk = null;
        if (slash > 0 && rest.endsWith(".apk")) {
            String projectId = rest.substring(0, slash);
            String version = rest.substring(slash + 1, rest.length() - ".apk".length());
            synchronized (UpdateServer.class) {
                List<Release> list = releases.get(projectId);
                if (list != null) {
                    for (Release r : list) {
                        if (r.version.equals(version)) {
                            apk = r.apk;
                        }
                    }
                }
            }
        }
        if (apk == null) {
            reply(ex, 404, "text/plain", "no such APK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        reply(ex, 200, "application/vnd.android.package-archive", apk);
    }

    /** Dotted numeric compare, "2.10" > "2.9"; missing parts count as 0, non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    /** JSON object body of a POST; answers 405/400 itself and returns null when it can't. */
    private static Map<String, Object> readJson(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "application/json; charset=utf-8", "{\"resCode\":0,\"resMsg\":\"POST only\"}".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        try {
            JsonObject obj = new Gson().fromJson(body, JsonObject.class);
            if (obj != null) {
                return new Gson().fromJson(obj, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
            }
        } catch (RuntimeException e) {
            // falls through to 400
        }
        reply(ex, 400, "application/json; charset=utf-8", "{\"resCode\":0,\"resMsg\":\"body is not a JSON object\"}".getBytes(StandardCharsets.UTF_8));
        return null;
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

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
