/*
 * Stand-in for the object storage (OBS) the app uploads pictures and videos to (the real service
 * can't be had). Plain Java HTTP server on 127.0.0.1 (ephemeral or given port) holding one bucket in
 * memory. It takes uploads as the OBS SDK (com.obs.services.ObsClient.putObject, esdk-obs-android
 * 3.21.12) sends them to an IP endpoint: path style, PUT /<bucket>/<url-encoded key>, signed with
 * "Authorization: AWS <ak>:<base64 HMAC-SHA1(sk, string-to-sign)>" and the temporary credentials'
 * x-amz-security-token; and browser form uploads, POST /<bucket>/ (multipart/form-data with key,
 * AccessKeyId, policy, signature, x-amz-security-token and file). GET /<bucket>/<key> serves the
 * objects back (public read, as the app shows their addresses to anyone).
 * Credentials and bucket come from system properties (the app backend stand-in hands out the same):
 * kgparent.obs.bucket, kgparent.obs.ak, kgparent.obs.sk, kgparent.obs.token; its address is
 * ObjectStorage.url() (give it to the backend as kgparent.obs when they run apart).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ObjectStorage {

    private static final class Obj {
        byte[] data;
        String contentType;
        String etag;
    }

    private static HttpServer server;
    private static final Map<String, Obj> objects = new LinkedHashMap<>();

    private ObjectStorage() {
    }

    public static String bucket() {
        return System.getProperty("kgparent.obs.bucket", "kgparent-media");
    }

    public static String accessKey() {
        return System.getProperty("kgparent.obs.ak", "STANDINACCESSKEY01");
    }

    public static String secretKey() {
        return System.getProperty("kgparent.obs.sk", "standin-secret-key");
    }

    public static String securityToken() {
        return System.getProperty("kgparent.obs.token", "standin-security-token");
    }

    /** Starts on an ephemeral port (no-op if running); returns the endpoint, e.g. http://127.0.0.1:4321 */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", ObjectStorage::handle);
            s.start();
            server = s;
        }
        return url();
    }

    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer stopping;
        synchronized (ObjectStorage.class) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    public static synchronized void reset() {
        objects.clear();
    }

    /** Keys stored in the bucket, in upload order. */
    public static synchronized List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    /** An object's bytes, or null. */
    public static synchronized byte[] object(String key) {
        Obj o = objects.get(key);
        return o == null ? null : o.data.clone();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = Backend.readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawPath();
            String[] parts = raw.substring(1).split("/", 2);
            String bucket = decode(parts[0]);
            String key = parts.length > 1 ? decode(parts[1]) : "";
            String method = ex.getRequestMethod();
            synchronized (ObjectStorage.class) {
                if (!bucket().equals(bucket)) {
                    error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
                } else if ("PUT".equals(method) && !key.isEmpty()) {
                    put(ex, raw, key, body);
                } else if ("POST".equals(method) && key.isEmpty()) {
                    post(ex, body);
                } else if ("GET".equals(method) || "HEAD".equals(method)) {
                    get(ex, key, "HEAD".equals(method));
                } else {
                    error(ex, 405, "MethodNotAllowed", "The specified method is not allowed");
                }
            }
        } catch (RuntimeException e) {
            error(ex, 400, "InvalidArgument", String.valueOf(e.getMessage()));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(HttpExchange ex, String rawPath, String key, byte[] body) throws IOException {
        Headers h = ex.getRequestHeaders();
        String auth = h.getFirst("Authorization");
        String prefix = "AWS " + accessKey() + ":";
        if (auth == null || !auth.startsWith(prefix)) {
            error(ex, 403, "InvalidAccessKeyId", "The access key Id you provided does not exist");
            return;
        }
        if (!securityToken().equals(h.getFirst("x-amz-security-token"))) {
            error(ex, 403, "InvalidToken", "The provided token is malformed or otherwise invalid");
            return;
        }
        StringBuilder sts = new StringBuilder();
        sts.append("PUT\n");
        sts.append(nz(h.getFirst("Content-MD5"))).append('\n');
        sts.append(nz(h.getFirst("Content-Type"))).append('\n');
        // The Date or x-amz-date value only feeds the string to sign here, so any clock time is
        // accepted; S3 instead answers RequestTimeTooSkewed (403) when the request time is more
        // than about fifteen minutes off its own clock.
        sts.append(h.containsKey("x-amz-date") ? "" : nz(h.getFirst("Date"))).append('\n');
        TreeMap<String, String> amz = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            String name = e.getKey().toLowerCase();
            if (name.startsWith("x-amz-")) amz.put(name, String.join(",", e.getValue()).trim());
        }
        for (Map.Entry<String, String> e : amz.entrySet()) sts.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        sts.append(rawPath);
        if (!auth.substring(prefix.length()).equals(hmacSha1(sts.toString()))) {
            error(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided");
            return;
        }
        // The body is stored without checking it against a sent Content-MD5 header, so a
        // mismatched digest still succeeds here; S3 rejects such an upload with BadDigest (400).
        Obj o = store(key, body, h.getFirst("Content-Type"));
        ex.getResponseHeaders().set("ETag", o.etag);
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private static void post(HttpExchange ex, byte[] body) throws IOException {
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            error(ex, 400, "InvalidArgument", "multipart/form-data expected");
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String fileType = null;
        for (byte[] part : split(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            int sep = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (sep < 0) continue;
            String head = new String(part, 0, sep, StandardCharsets.UTF_8);
            int end = part.length;
            if (end >= 2 && part[end - 2] == '\r' && part[end - 1] == '\n') end -= 2;
            byte[] value = java.util.Arrays.copyOfRange(part, sep + 4, Math.max(sep + 4, end));
            String name = attr(head, "name");
            if (name == null) continue;
            if ("file".equals(name)) {
                file = value;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) fileType = line.substring(13).trim();
                }
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        String ak = fields.containsKey("AccessKeyId") ? fields.get("AccessKeyId") : fields.get("AWSAccessKeyId");
        String key = fields.get("key");
        if (file == null || key == null || key.isEmpty()) {
            error(ex, 400, "InvalidArgument", "key and file are required");
        } else if (!accessKey().equals(ak)) {
            error(ex, 403, "InvalidAccessKeyId", "The access key Id you provided does not exist");
        } else if (!securityToken().equals(fields.get("x-amz-security-token"))) {
            error(ex, 403, "InvalidToken", "The provided token is malformed or otherwise invalid");
        } else if (fields.get("policy") == null || !hmacSha1(fields.get("policy")).equals(fields.get("signature"))) {
            error(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided");
        } else {
            Obj o = store(key, file, fields.containsKey("Content-Type") ? fields.get("Content-Type") : fileType);
            ex.getResponseHeaders().set("ETag", o.etag);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        }
    }

    private static void get(HttpExchange ex, String key, boolean head) throws IOException {
        Obj o = objects.get(key);
        if (o == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", o.contentType);
        ex.getResponseHeaders().set("ETag", o.etag);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, o.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(o.data);
        }
    }

    private static Obj store(String key, byte[] data, String contentType) {
        Obj o = new Obj();
        o.data = data;
        o.contentType = contentType == null || contentType.isEmpty() ? "binary/octet-stream" : contentType;
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x & 0xff));
            o.etag = sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        objects.put(key, o);
        return o;
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(xml);
        }
    }

    private static String hmacSha1(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String attr(String head, String name) {
        String marker = name + "=\"";
        int i = head.indexOf(marker);
        while (i > 0 && Character.isLetter(head.charAt(i - 1))) i = head.indexOf(marker, i + 1);
        if (i < 0) return null;
        int end = head.indexOf('"', i + marker.length());
        return end < 0 ? null : head.substring(i + marker.length(), end);
    }

    private static List<byte[]> split(byte[] data, byte[] delimiter) {
        List<byte[]> out = new ArrayList<>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < data.length && data[from] == '-' && data[from + 1] == '-') break;
            if (from + 1 < data.length && data[from] == '\r' && data[from + 1] == '\n') from += 2;
            int next = indexOf(data, delimiter, from);
            if (next < 0) break;
            out.add(java.util.Arrays.copyOfRange(data, from, next));
            start = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
