/*
 * Stand-in for the app backend (com.dormenix.kgparent.service.ApiService; the real server can't be had).
 * Plain Java HTTP server on 127.0.0.1 (ephemeral or given port). It keeps its own state (BackendState:
 * users, tokens, SMS codes, children, class posts, album, community, media, cameras, switches) and
 * answers every POST <base>/<method> (routed on the last path segment) from that state, always with
 * HTTP 200 and the envelope {resCode, resMsg:[{msgCode,msgText}], resData}: resCode 1, or resCode 0
 * with a message when the request is wrong; msgCode "10006" when the token is missing or was replaced
 * by a newer login. It also serves the files its answers link to (GET <root>/files/<name>, BackendMedia).
 * getCameraID hands out the surveillance stand-in's address (field cameraBaseUrl, else the system
 * property belvilor.server, else SurveillanceServer.url() when that runs in this JVM; the camera is
 * then registered there with SurveillanceServer.addCamera) and getObsAuthInfo the object-storage
 * stand-in's (field obsEndPoint, else the property kgparent.obs, else ObjectStorage.url()).
 * Point the app at it with the system property kgparent.api = Backend.url().
 * SMS codes are not sent anywhere: a test reads them with Backend.smsCode(phone).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.BackendState.Blog;
import standin.BackendState.Camera;
import standin.BackendState.Comment;
import standin.BackendState.Folder;
import standin.BackendState.GrowGroup;
import standin.BackendState.Media;
import standin.BackendState.Message;
import standin.BackendState.Parent;
import standin.BackendState.PickUp;
import standin.BackendState.Student;
import standin.BackendState.Tag;
import standin.BackendState.Task;
import standin.BackendState.Track;
import standin.BackendState.Xiu;
import standin.BackendState.XiuReply;

public final class Backend {

    /** Seeded parents: 1 = mother of stu-1 and stu-2, 2 = father of both, 3 = mother of stu-3. */
    public static final String PHONE = "13800000001";
    public static final String PHONE_2 = "13800000002";
    public static final String PHONE_3 = "13800000003";
    public static final String TOKEN_INVALID = "10006";
    static final String BAD_REQUEST = "10001", NOT_FOUND = "10002", FORBIDDEN = "10003", BAD_CODE = "10004";

    /** Surveillance server handed out by getCameraID; null = system property belvilor.server. */
    public static volatile String cameraBaseUrl;
    public static volatile String cameraAppId;
    public static volatile String cameraAppSecret;
    /** Object-storage endpoint handed out by getObsAuthInfo; null = property kgparent.obs, else ObjectStorage.url(). */
    public static volatile String obsEndPoint;

    /** Methods that answer without a token. */
    private static final Set<String> OPEN = new HashSet<>(java.util.Arrays.asList(
            "sendSms", "loginWithSms", "queryAgreementUnLogin", "queryAppScreen", "checkService"));

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom random = new SecureRandom();

    private static HttpServer server;
    private static BackendState st;
    private static final List<String[]> calls = new ArrayList<>();

    private Backend() {
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on an ephemeral port (no-op if running); returns the API base, e.g. http://127.0.0.1:4123/edus/ */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/edus/", Backend::handleApi);
            s.createContext("/files/", Backend::handleFile);
            s.start();
            server = s;
            reset();
        }
        return url();
    }

    /** API base for the system property kgparent.api (ends with "/"). */
    public static synchronized String url() {
        return server == null ? null : root() + "/edus/";
    }

    private static String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Address of a served file. */
    public static synchronized String fileUrl(String name) {
        return root() + "/files/" + name;
    }

    public static void stop() {
        HttpServer stopping;
        synchronized (Backend.class) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    /** Drops all state and loads the seed again (same port). */
    public static synchronized void reset() {
        st = new BackendState();
        st.seed();
        calls.clear();
    }

    // ---------------------------------------------------------------- test and run controls

    /** The last SMS code sent to this phone (null if none). */
    public static synchronized String smsCode(String phone) {
        return st.lastSms.get(phone);
    }

    /** Request bodies received for a method, oldest first. */
    public static synchronized List<String> requests(String method) {
        List<String> out = new ArrayList<>();
        for (String[] c : calls) if (c[0].equals(method)) out.add(c[1]);
        return out;
    }

    /** queryUserConfig switches: parentCommunityOpenStatus, audioOpenStatus, appPushStatus ("true"/"false"). */
    public static synchronized void setUserConfig(String name, String value) {
        st.userConfig.put(name, value);
    }

    /** querySchoolConfig values, e.g. babyOnlineSwitch 1/0. */
    public static synchronized void setSchoolConfig(String name, int value) {
        st.schoolConfig.put(name, value);
    }

    public static synchronized void setStudentParentConfig(int cardEnable, int allowableParentCount) {
        st.cardEnable = cardEnable;
        st.allowableParentCount = allowableParentCount;
    }

    /** checkService status: 1 = service stopped. */
    public static synchronized void setServiceStatus(int status) {
        st.serviceStatus = status;
    }

    public static synchronized void setMarquee(String content) {
        st.marquee = content;
    }

    /** Splash picture status: 1 = shown. */
    public static synchronized void setAppScreen(int status) {
        st.screenStatus = status;
    }

    /** A paid live-view order for a child, valid for the given days (a test's own call only). */
    public static synchronized void giveOrder(String studentId, int days) {
        st.students.get(studentId).orderUntil = System.currentTimeMillis() + days * BackendState.DAY;
    }

    /** Trial plays of the live view for a parent (a test's own call only). */
    public static synchronized void giveTrial(String parentId, int plays) {
        st.parents.get(parentId).trialsLeft = plays;
    }

    public static synchronized int trialsLeft(String parentId) {
        return st.parents.get(parentId).trialsLeft;
    }

    public static synchronized void setCameraOnline(String lensId, boolean online) {
        for (Camera c : st.cameras) if (c.lensId.equals(lensId)) c.online = online;
    }

    /** Push device ids bound by a parent. */
    public static synchronized List<String> devices(String parentId) {
        return new ArrayList<>(st.parents.get(parentId).devices);
    }

    /** Unread messages of a parent for one subject type. */
    public static synchronized int unread(String parentId, String subjectType) {
        int n = 0;
        for (Message m : st.messages) if (!m.read && m.parentId.equals(parentId) && m.subjectType.equals(subjectType)) n++;
        return n;
    }

    /** Device and daily reports received (each element as JSON text). */
    public static synchronized List<String> reports() {
        List<String> out = new ArrayList<>();
        for (Object o : st.reports) out.add(o.toString());
        return out;
    }

    /** Agreement ids a parent has agreed to. */
    public static synchronized List<String> agreed(String parentId) {
        return new ArrayList<>(st.parents.get(parentId).agreed);
    }

    public static synchronized String phoneOf(String parentId) {
        return st.parents.get(parentId).phone;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handleApi(HttpExchange ex) throws IOException {
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String method = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Object answer;
            if (!"POST".equals(ex.getRequestMethod())) {
                answer = fail(BAD_REQUEST, "请求方式错误");
            } else {
                answer = answer(method, body, ex.getRequestHeaders().getFirst("actk"));
            }
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Throwable t) {
            out = gson.toJson(fail("500", "服务器错误：" + t)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void handleFile(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        String name = path.substring("/files/".length());
        byte[] data = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())
                ? BackendMedia.file(name) : null;
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", BackendMedia.contentType(name));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** A wrong request: answered with resCode 0 and this message. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object resData) {
        Map<String, Object> m = obj("resCode", 1, "resMsg", new ArrayList<>());
        m.put("resData", resData);
        return m;
    }

    private static Map<String, Object> fail(String code, String text) {
        List<Object> msgs = new ArrayList<>();
        msgs.add(obj("msgCode", code, "msgText", text));
        return obj("resCode", 0, "resMsg", msgs);
    }

    private static synchronized Object answer(String method, String text, String actk) {
        calls.add(new String[]{method, text});
        JsonElement body;
        try {
            body = new JsonParser().parse(text.isEmpty() ? "{}" : text);
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "请求格式错误");
        }
        Parent me = null;
        if (!OPEN.contains(method)) {
            String userId = actk == null ? null : st.tokens.get(actk);
            if (userId == null) return fail(TOKEN_INVALID, "登录已失效，请重新登录");
            String current = st.currentToken.get(userId);
            if (current == null) return fail(TOKEN_INVALID, "登录已失效，请重新登录");
            if (!actk.equals(current)) return fail(TOKEN_INVALID, "账号已在其他设备登录，请重新登录");
            me = st.parents.get(userId);
        }
        try {
            if ("deviceInfoReport".equals(method)) return deviceInfoReport(me, body);
            if (!body.isJsonObject()) throw new Fail(BAD_REQUEST, "请求格式错误");
            return ok(dispatch(method, body.getAsJsonObject(), me));
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        }
    }

    private static Object dispatch(String m, JsonObject b, Parent me) {
        switch (m) {
            // session and profile
            case "sendSms": return sendSms(b);
            case "loginWithSms": return loginWithSms(b);
            case "getUserInfo": return getUserInfo(b, me);
            case "loginOut": return loginOut(b, me);
            case "bindDevice": return bindDevice(b, me);
            case "unBindDevice": return unBindDevice(b, me);
            case "validatePhone": return validatePhone(b, me);
            case "changePhone": return changePhone(b, me);
            case "agentInfo": return agentInfo(b, me);
            // switches and service
            case "queryUserConfig": return queryUserConfig(b);
            case "querySchoolConfig": return querySchoolConfig(b, me);
            case "queryStudentParentConfig": return queryStudentParentConfig(b, me);
            case "checkService": return checkService(b);
            case "getMaqueeInfo": return obj("content", st.marquee == null ? "" : st.marquee);
            case "queryAppScreen": return queryAppScreen(b);
            case "getObsAuthInfo": return getObsAuthInfo();
            case "queryAgreement": return agreements(me);
            case "queryAgreementUnLogin": return agreements(null);
            case "agreeAgreement": return agreeAgreement(b, me);
            // class home
            case "getHomeInfo": return getHomeInfo(b, me);
            case "getLatestTasks": return getLatestTasks(b, me);
            case "likeClassBlog": return likeClassBlog(b, me);
            case "posterReply": return posterReply(b, me);
            case "deleteReply": return deleteReply(b, me);
            case "msgQueryCount": return msgQueryCount(b, me);
            case "clearMsg": return clearMsg(b, me);
            // album and pick-up
            case "getGrowInfo": return getGrowInfo(b, me);
            case "getGrowAxis": return getGrowAxis(b, me);
            case "deleteGroup": return deleteGroup(b, me);
            case "getJSRecordInfo": return getJSRecordInfo(b, me);
            // community
            case "queryXiuInfo": return queryXiuInfo(b, me);
            case "likeXiu": return likeXiu(b, me);
            case "getBlogDetail": return getBlogDetail(b, me);
            case "getBlogDetailWithReply": return getBlogDetailWithReply(b, me);
            case "getSecondReply": return getSecondReply(b, me);
            case "replyBlog": return replyBlog(b, me);
            case "deleteBlogReply": return deleteBlogReply(b, me);
            case "queryCollectFold": return queryCollectFold(b, me);
            case "newCollect": return newCollect(b, me);
            case "collect": return collect(b, me);
            case "collectCancel": return collectCancel(b, me);
            // media
            case "getAudioList": return getAudioList(b);
            case "getVideoList": return getVideoList(b);
            case "getVideoUrl": return getVideoUrl(b);
            case "addCollection": return addCollection(b, me);
            // live camera
            case "getCameraInfo": return getCameraInfo(b, me);
            case "getCameraID": return getCameraID(b, me);
            case "getCameraStatus": return getCameraStatus(b, me);
            case "tryPlay": return tryPlay(me);
            case "queryBabyOnLineApply": return myStudent(me, need(b, "studentId")).applied;
            case "babyOnLineApply": return babyOnLineApply(b, me);
            default: throw new Fail("404", "接口不存在：" + m);
        }
    }

    // ---------------------------------------------------------------- request helpers

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new Fail(BAD_REQUEST, k + "格式错误");
        return e.getAsString();
    }

    private static String need(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null || v.trim().isEmpty()) throw new Fail(BAD_REQUEST, k + "不能为空");
        return v;
    }

    private static int num(JsonObject o, String k, int def) {
        String v = str(o, k);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST, k + "格式错误");
        }
    }

    private static List<String> strings(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) throw new Fail(BAD_REQUEST, k + "不能为空");
        List<String> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            if (!x.isJsonPrimitive()) throw new Fail(BAD_REQUEST, k + "格式错误");
            out.add(x.getAsString());
        }
        return out;
    }

    /** The given user id must be the caller's own. */
    private static void self(JsonObject b, String k, Parent me) {
        if (!me.id.equals(need(b, k))) throw new Fail(FORBIDDEN, "用户信息不一致");
    }

    private static Student myStudent(Parent me, String studentId) {
        if (!me.relations.containsKey(studentId)) throw new Fail(FORBIDDEN, "无权查看该学生信息");
        return st.students.get(studentId);
    }

    private static void phoneFormat(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(BAD_REQUEST, "手机号格式不正确");
    }

    private static Parent byPhone(String phone) {
        for (Parent p : st.parents.values()) if (p.phone.equals(phone)) return p;
        return null;
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageNum < 1 || pageSize < 1) throw new Fail(BAD_REQUEST, "分页参数错误");
        int from = (int) Math.min((long) (pageNum - 1) * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    private static int pageTotal(int size, int pageSize) {
        return (size + pageSize - 1) / pageSize;
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前", or the date. */
    private static String timeDesc(long t) {
        long d = System.currentTimeMillis() - t;
        if (d < BackendState.MINUTE) return "刚刚";
        if (d < BackendState.HOUR) return d / BackendState.MINUTE + "分钟前";
        if (d < BackendState.DAY) return d / BackendState.HOUR + "小时前";
        if (d < 7 * BackendState.DAY) return d / BackendState.DAY + "天前";
        return BackendState.date(t);
    }

    /** Age at a time: {years, months, days}. */
    private static int[] age(String birthday, long at) {
        String[] ymd = birthday.split("-");
        Calendar b = Calendar.getInstance();
        b.clear();
        b.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(at);
        int months = (n.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + n.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        int days = n.get(Calendar.DAY_OF_MONTH) - b.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar prev = (Calendar) n.clone();
            prev.add(Calendar.MONTH, -1);
            days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0) return new int[]{0, 0, 0};
        return new int[]{months / 12, months % 12, days};
    }

    private static String ageMonth(String birthday, long at) {
        int[] a = age(birthday, at);
        return a[0] > 0 ? a[0] + "岁" + a[1] + "个月" : a[1] + "个月";
    }

    private static String ageDay(String birthday, long at) {
        int[] a = age(birthday, at);
        return ageMonth(birthday, at) + a[2] + "天";
    }

    // ---------------------------------------------------------------- session and profile

    private static Object sendSms(JsonObject b) {
        String phone = str(b, "phone");
        phoneFormat(phone);
        String type = need(b, "smsType");
        if ("3".equals(type)) {
            if (byPhone(phone) == null) throw new Fail(NOT_FOUND, "该手机号未绑定幼儿，请联系幼儿园");
        } else if ("4".equals(type)) {
            if (byPhone(phone) != null) throw new Fail(BAD_REQUEST, "该手机号已被绑定");
        } else {
            throw new Fail(BAD_REQUEST, "短信类型错误");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        st.smsCodes.put(type + ":" + phone, code);
        st.lastSms.put(phone, code);
        return null;
    }

    private static void checkCode(String type, String phone, String code) {
        String sent = st.smsCodes.get(type + ":" + phone);
        if (sent == null) throw new Fail(BAD_CODE, "请先获取验证码");
        if (!sent.equals(code)) throw new Fail(BAD_CODE, "验证码错误");
        st.smsCodes.remove(type + ":" + phone);
    }

    private static Object loginWithSms(JsonObject b) {
        String phone = str(b, "phone");
        phoneFormat(phone);
        String code = need(b, "verifyCode");
        Parent p = byPhone(phone);
        if (p == null) throw new Fail(NOT_FOUND, "该手机号未绑定幼儿，请联系幼儿园");
        checkCode("3", phone, code);
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, p.id);
        st.currentToken.put(p.id, token);
        return obj("token", obj("token", token), "userId", p.id, "userPhone", p.phone);
    }

    private static Object getUserInfo(JsonObject b, Parent me) {
        self(b, "parentId", me);
        List<Object> kids = new ArrayList<>();
        for (Map.Entry<String, Integer> e : me.relations.entrySet()) {
            Student s = st.students.get(e.getKey());
            BackendState.Clazz c = st.classes.get(s.classId);
            BackendState.School sc = st.schools.get(c.schoolId);
            Map<String, Object> m = obj("id", s.id, "name", s.name, "classId", c.id, "className", c.name,
                    "schoolId", sc.id, "schoolName", sc.name, "photoUrl", s.photoUrl,
                    "age", ageMonth(s.birthday, System.currentTimeMillis()), "birthday", s.birthday,
                    "address", s.address, "entranceDate", s.entranceDate, "identityCard", s.identityCard,
                    "sex", s.sex, "relationType", e.getValue(),
                    "isMain", java.util.Arrays.asList(me.mainOf.split(",")).contains(s.id) ? 1 : 0);
            kids.add(m);
        }
        Map<String, Object> parent = obj("id", me.id, "name", me.name, "nickName", me.nickName,
                "headImage", me.headImage, "phoneNumber", me.phone, "photo", obj("photoUrl", me.photoUrl));
        return obj("students", kids, "parent", parent);
    }

    private static Object loginOut(JsonObject b, Parent me) {
        self(b, "userId", me);
        st.currentToken.remove(me.id);
        return null;
    }

    private static Object bindDevice(JsonObject b, Parent me) {
        String device = need(b, "deviceId");
        if ("null".equals(device)) throw new Fail(BAD_REQUEST, "deviceId不能为空");
        if (num(b, "appType", 0) != 2) throw new Fail(BAD_REQUEST, "appType错误");
        me.devices.add(device);
        return null;
    }

    private static Object unBindDevice(JsonObject b, Parent me) {
        String device = need(b, "deviceId");
        if (num(b, "appType", 0) != 2) throw new Fail(BAD_REQUEST, "appType错误");
        me.devices.remove(device);
        return null;
    }

    private static Object validatePhone(JsonObject b, Parent me) {
        self(b, "id", me);
        String phone = str(b, "phoneNumber");
        phoneFormat(phone);
        if (phone.equals(me.phone)) throw new Fail(BAD_REQUEST, "新手机号不能与当前手机号相同");
        if (byPhone(phone) != null) throw new Fail(BAD_REQUEST, "该手机号已被绑定");
        return null;
    }

    private static Object changePhone(JsonObject b, Parent me) {
        validatePhone(b, me);
        String phone = str(b, "phoneNumber");
        checkCode("4", phone, need(b, "verificationCode"));
        me.phone = phone;
        return null;
    }

    private static Object agentInfo(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "personId"));
        BackendState.School sc = st.schools.get(st.classes.get(s.classId).schoolId);
        return obj("externalName", sc.agentName, "externalContacts", sc.agentContacts,
                "externalPhone", sc.agentPhone, "externalAddress", sc.agentAddress);
    }

    // ---------------------------------------------------------------- switches, service, agreements

    private static Object queryUserConfig(JsonObject b) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String name : strings(b, "configNameList")) {
            if (st.userConfig.containsKey(name)) out.put(name, st.userConfig.get(name));
        }
        return out;
    }

    private static Object querySchoolConfig(JsonObject b, Parent me) {
        String org = need(b, "orgId");
        boolean mine = false;
        for (String sid : me.relations.keySet()) {
            if (st.classes.get(st.students.get(sid).classId).schoolId.equals(org)) mine = true;
        }
        if (!mine) throw new Fail(FORBIDDEN, "无权查看该学校配置");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String name : strings(b, "configNameList")) {
            if (st.schoolConfig.containsKey(name)) out.put(name, st.schoolConfig.get(name));
        }
        return out;
    }

    private static Object queryStudentParentConfig(JsonObject b, Parent me) {
        myStudent(me, need(b, "studentId"));
        return obj("cardEnable", st.cardEnable, "allowableParentCount", st.allowableParentCount);
    }

    private static Object checkService(JsonObject b) {
        String project = need(b, "projectId");
        String time = need(b, "timestamp");
        if (!time.matches("\\d+")) throw new Fail(BAD_REQUEST, "timestamp格式错误");
        String sign = need(b, "sign");
        if (!sign.equalsIgnoreCase(sha256Hex("{" + project + ":" + time + "}"))) throw new Fail(FORBIDDEN, "签名错误");
        return obj("status", st.serviceStatus);
    }

    static String sha256Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object queryAppScreen(JsonObject b) {
        int pageNum = num(b, "pageNum", 1), pageSize = num(b, "pageSize", 10);
        List<Object> all = new ArrayList<>();
        all.add(obj("status", st.screenStatus, "imageUrl", st.screenImage));
        return obj("resultList", page(all, pageNum, pageSize));
    }

    private static Object getObsAuthInfo() {
        String ep = obsEndPoint != null ? obsEndPoint : System.getProperty("kgparent.obs", ObjectStorage.url());
        if (ep == null) throw new Fail(NOT_FOUND, "对象存储未配置");
        return obj("bucketName", ObjectStorage.bucket(), "endPoint", ep, "ak", ObjectStorage.accessKey(),
                "sk", ObjectStorage.secretKey(), "securityToken", ObjectStorage.securityToken());
    }

    private static Object agreements(Parent me) {
        List<Object> out = new ArrayList<>();
        for (String[] a : st.agreements) {
            Map<String, Object> m = obj("id", a[0], "agreementType", Integer.parseInt(a[1]), "agreementUrl", a[2]);
            if (me != null) m.put("agreementStatus", me.agreed.contains(a[0]) ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    private static Object agreeAgreement(JsonObject b, Parent me) {
        int status = num(b, "agreementStatus", -1);
        if (status != 0 && status != 1) throw new Fail(BAD_REQUEST, "agreementStatus错误");
        for (String id : strings(b, "ids")) {
            for (String[] a : st.agreements) {
                if (a[0].equals(id)) {
                    if (status == 1) me.agreed.add(id);
                    else me.agreed.remove(id);
                }
            }
        }
        return null;
    }

    private static Object deviceInfoReport(Parent me, JsonElement body) {
        if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) return fail(BAD_REQUEST, "上报内容格式错误");
        for (JsonElement e : body.getAsJsonArray()) {
            if (!e.isJsonObject() || str(e.getAsJsonObject(), "eventType") == null) return fail(BAD_REQUEST, "上报内容格式错误");
            if (!me.id.equals(str(e.getAsJsonObject(), "personId"))) return fail(FORBIDDEN, "用户信息不一致");
        }
        for (JsonElement e : body.getAsJsonArray()) st.reports.add(e);
        return ok(null);
    }

    // ---------------------------------------------------------------- class home

    private static Student homeStudent(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        self(b, "parentId", me);
        if (!s.classId.equals(need(b, "classId"))) throw new Fail(BAD_REQUEST, "班级信息不一致");
        return s;
    }

    private static List<Object> openTasks(Student s) {
        List<Task> list = new ArrayList<>();
        for (Task t : st.tasks) if (t.classId.equals(s.classId) && !t.doneBy.contains(s.id)) list.add(t);
        list.sort(Comparator.comparingLong((Task t) -> t.createTime).reversed());
        List<Object> out = new ArrayList<>();
        for (Task t : list) {
            out.add(obj("id", t.id, "title", t.title, "type", t.type, "completeStatus", "0",
                    "createTime", BackendState.dateTime(t.createTime)));
        }
        return out;
    }

    private static Object getHomeInfo(JsonObject b, Parent me) {
        Student s = homeStudent(b, me);
        List<Blog> list = new ArrayList<>();
        for (Blog x : st.blogs) if (x.classId.equals(s.classId)) list.add(x);
        list.sort(Comparator.comparingLong((Blog x) -> x.createTime).reversed());
        List<Object> blogs = new ArrayList<>();
        for (Blog x : list) {
            List<Object> images = new ArrayList<>();
            for (String u : x.images) images.add(obj("imageUrl", u));
            List<Object> likers = new ArrayList<>();
            for (Map.Entry<String, String[]> e : x.likers.entrySet()) {
                likers.add(obj("studentId", e.getKey(), "studentName", e.getValue()[0],
                        "teacherName", e.getValue()[2], "relationType", Integer.parseInt(e.getValue()[1])));
            }
            List<Object> replies = new ArrayList<>();
            for (Comment c : st.comments) {
                if (!c.blogId.equals(x.id)) continue;
                replies.add(obj("id", c.id, "subjectId", x.id, "subjectCreatorId", x.creatorId, "creatorId", c.creatorId,
                        "studentId", c.studentId, "replyShowName", c.showName, "toReplyName", c.toName,
                        "replyContent", c.content, "replyType", c.toReplyId == null ? 1 : 2));
            }
            Map<String, Object> m = obj("id", x.id, "creatorId", x.creatorId, "creator", x.creator,
                    "creatorUrl", x.creatorUrl, "content", x.content, "createTimeDesc", timeDesc(x.createTime));
            if (x.videoId != null) m.put("posterVideo", obj("videoId", x.videoId, "videoUrl", x.videoUrl, "coverUrl", x.coverUrl));
            m.put("posterImages", images);
            m.put("admirePersonList", likers);
            m.put("replyList", replies);
            blogs.add(m);
        }
        return obj("classInfo", obj("className", st.classes.get(s.classId).name),
                "classTasks", openTasks(s), "classBlogs", blogs);
    }

    private static Object getLatestTasks(JsonObject b, Parent me) {
        Student s = homeStudent(b, me);
        return obj("resultList", page(openTasks(s), num(b, "pageNum", 1), num(b, "pageSize", 10)));
    }

    private static Blog blogOf(String id, Student s) {
        for (Blog x : st.blogs) if (x.id.equals(id) && x.classId.equals(s.classId)) return x;
        throw new Fail(NOT_FOUND, "动态不存在或已删除");
    }

    private static Object likeClassBlog(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        self(b, "parentId", me);
        Blog x = blogOf(need(b, "blogId"), s);
        int liked = num(b, "liked", -1);
        if (liked == 1) x.likers.put(s.id, new String[]{s.name, String.valueOf(me.relations.get(s.id)), null});
        else if (liked == 0) x.likers.remove(s.id);
        else throw new Fail(BAD_REQUEST, "liked错误");
        return null;
    }

    private static Object posterReply(JsonObject b, Parent me) {
        if (num(b, "subjectType", 0) != 1) throw new Fail(BAD_REQUEST, "subjectType错误");
        Student s = myStudent(me, need(b, "studentId"));
        self(b, "creatorId", me);
        Blog x = blogOf(need(b, "subjectId"), s);
        String content = need(b, "replyContent");
        Comment c = new Comment();
        c.id = st.nextId("rep-");
        c.blogId = x.id;
        c.creatorId = me.id;
        c.studentId = s.id;
        c.showName = str(b, "replyShowName");
        if (c.showName == null) c.showName = s.name + me.nickName;
        c.content = content;
        c.createTime = System.currentTimeMillis();
        String to = str(b, "toReplyId");
        if (to != null) {
            Comment target = null;
            for (Comment y : st.comments) if (y.id.equals(to) && y.blogId.equals(x.id)) target = y;
            if (target == null) throw new Fail(NOT_FOUND, "评论不存在或已删除");
            c.toReplyId = to;
            c.toPersonId = target.creatorId;
            c.toStudentId = target.studentId;
            c.toName = str(b, "toReplyName") != null ? str(b, "toReplyName") : target.showName;
            if (!target.creatorId.equals(me.id) && st.parents.containsKey(target.creatorId)) {
                st.message(target.creatorId, target.studentId, "1", "reply");
            }
        }
        st.comments.add(c);
        return obj("id", c.id, "replyContent", c.content, "subjectType", 1, "toReplyId", c.toReplyId,
                "subjectId", x.id, "subjectName", x.content, "toReplyName", c.toName, "replyShowName", c.showName);
    }

    private static Object deleteReply(JsonObject b, Parent me) {
        String id = need(b, "id");
        for (Iterator<Comment> it = st.comments.iterator(); it.hasNext(); ) {
            Comment c = it.next();
            if (c.id.equals(id)) {
                if (!c.creatorId.equals(me.id)) throw new Fail(FORBIDDEN, "只能删除自己的评论");
                it.remove();
                return null;
            }
        }
        throw new Fail(NOT_FOUND, "评论不存在或已删除");
    }

    private static Object msgQueryCount(JsonObject b, Parent me) {
        List<String> types = new ArrayList<>();
        if (b.has("subjectTypeList")) types.addAll(strings(b, "subjectTypeList"));
        else types.add(need(b, "subjectType"));
        String studentId = str(b, "studentId");
        if (studentId != null) myStudent(me, studentId);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Message m : st.messages) {
            if (m.read || !m.parentId.equals(me.id) || !types.contains(m.subjectType)) continue;
            if (studentId != null && m.studentId != null && !m.studentId.equals(studentId)) continue;
            counts.merge(m.subjectType + "\n" + m.messageType, 1, Integer::sum);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String[] k = e.getKey().split("\n");
            out.add(obj("subjectType", k[0], "messageType", k[1], "messageCount", e.getValue()));
        }
        return out;
    }

    private static Object clearMsg(JsonObject b, Parent me) {
        String studentId = need(b, "studentId");
        myStudent(me, studentId);
        String type = need(b, "subjectType");
        for (Message m : st.messages) {
            if (m.parentId.equals(me.id) && m.subjectType.equals(type) && (m.studentId == null || m.studentId.equals(studentId))) {
                m.read = true;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- album and pick-up

    private static List<GrowGroup> groupsOf(Student s) {
        List<GrowGroup> list = new ArrayList<>();
        for (GrowGroup g : st.groups) if (g.studentId.equals(s.id)) list.add(g);
        list.sort(Comparator.comparingLong((GrowGroup g) -> g.shotDate).reversed());
        return list;
    }

    private static Object getGrowInfo(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        self(b, "parentId", me);
        Map<String, List<GrowGroup>> days = new LinkedHashMap<>();
        for (GrowGroup g : groupsOf(s)) days.computeIfAbsent(BackendState.date(g.shotDate), k -> new ArrayList<>()).add(g);
        List<Object> result = new ArrayList<>();
        for (Map.Entry<String, List<GrowGroup>> day : days.entrySet()) {
            long at = day.getValue().get(0).shotDate;
            List<Object> data = new ArrayList<>();
            for (GrowGroup g : day.getValue()) {
                List<Object> medias = new ArrayList<>();
                for (Media m : g.medias) {
                    medias.add(obj("id", m.id, "mediaUrl", m.mediaUrl, "videoId", m.videoId, "videoUrl", m.videoUrl,
                            "shotAddress", g.shotAddress, "sourceFileDelete", 0));
                }
                data.add(obj("id", g.id, "content", g.content, "selfSent", g.creatorId.equals(me.id) ? "1" : "0",
                        "shotDate", BackendState.dateTime(g.shotDate), "label", obj("label", g.label), "medias", medias));
            }
            result.add(obj("ageMonth", ageMonth(s.birthday, at), "ageDay", ageDay(s.birthday, at),
                    "shotDate", day.getKey(), "mediaData", data));
        }
        return obj("resultList", page(result, num(b, "pageNum", 1), num(b, "pageSize", 10)));
    }

    private static Object getGrowAxis(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        List<String> months = new ArrayList<>();
        for (GrowGroup g : groupsOf(s)) {
            String m = ageMonth(s.birthday, g.shotDate);
            if (!months.contains(m)) months.add(m);
        }
        List<Object> out = new ArrayList<>();
        for (String m : months) out.add(obj("ageMonth", m));
        return out;
    }

    private static Object deleteGroup(JsonObject b, Parent me) {
        String id = need(b, "id");
        List<String> ids = strings(b, "mediaIds");
        for (GrowGroup g : st.groups) {
            if (!g.id.equals(id)) continue;
            myStudent(me, g.studentId);
            if (!g.creatorId.equals(me.id)) throw new Fail(FORBIDDEN, "只能删除自己发布的内容");
            int before = g.medias.size();
            g.medias.removeIf(m -> ids.contains(m.id));
            if (g.medias.size() == before) throw new Fail(NOT_FOUND, "照片不存在或已删除");
            if (g.medias.isEmpty()) st.groups.remove(g);
            return null;
        }
        throw new Fail(NOT_FOUND, "记录不存在或已删除");
    }

    private static Object person(String parentId, Student s, String time, String prefix) {
        Parent p = st.parents.get(parentId);
        String rel = String.valueOf(p.relations.get(s.id));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", time);
        m.put(prefix + "Name", p.name);
        m.put(prefix + "RelationType", rel);
        m.put(prefix + "PhotoUrl", p.headImage);
        return m;
    }

    private static Object getJSRecordInfo(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        List<PickUp> list = new ArrayList<>();
        for (PickUp p : st.pickUps) if (p.studentId.equals(s.id)) list.add(p);
        list.sort(Comparator.comparingLong((PickUp p) -> p.sendTime).reversed());
        List<Object> out = new ArrayList<>();
        for (PickUp p : page(list, num(b, "pageNum", 1), num(b, "pageSize", 10))) {
            Map<String, Object> r = new LinkedHashMap<>();
            if (p.senderId != null) r.put("sender", person(p.senderId, s, BackendState.dateTime(p.sendTime), "sender"));
            if (p.takerId != null) r.put("reciever", person(p.takerId, s, BackendState.dateTime(p.takeTime), "reciever"));
            out.add(r);
        }
        return obj("resultList", out);
    }

    // ---------------------------------------------------------------- community

    private static Xiu xiu(String id) {
        for (Xiu x : st.xius) if (x.id.equals(id)) return x;
        throw new Fail(NOT_FOUND, "内容不存在或已删除");
    }

    private static Map<String, Object> xiuMap(Xiu x, Parent me) {
        String[] who = st.communityIdentity(x.userId);
        List<Object> images = new ArrayList<>();
        for (Object[] i : x.images) images.add(obj("imageUrl", i[0], "videoUrl", i[1], "width", i[2], "height", i[3]));
        return obj("id", x.id, "nickName", who[0], "userHeadImageUrl", who[1], "topicName", x.topicName,
                "title", x.title, "content", x.content, "imageOrVideo", x.video ? "2" : "1",
                "beginAge", x.beginAge, "endAge", x.endAge, "liked", x.likers.contains(me.id) ? 1 : 0,
                "likedNumber", x.likers.size(), "blogImageDTOList", images);
    }

    private static Object queryXiuInfo(JsonObject b, Parent me) {
        self(b, "userId", me);
        List<Xiu> list = new ArrayList<>(st.xius);
        list.sort(Comparator.comparingLong((Xiu x) -> x.createTime).reversed());
        int pageNum = num(b, "pageNum", 1), pageSize = num(b, "pageSize", 10);
        List<Object> out = new ArrayList<>();
        for (Xiu x : page(list, pageNum, pageSize)) out.add(xiuMap(x, me));
        return obj("pageNum", pageNum, "pageTotal", pageTotal(list.size(), pageSize), "resultList", out);
    }

    private static Object likeXiu(JsonObject b, Parent me) {
        self(b, "userId", me);
        Xiu x = xiu(need(b, "communityId"));
        int liked = num(b, "liked", -1);
        if (liked == 1) x.likers.add(me.id);
        else if (liked == 0) x.likers.remove(me.id);
        else throw new Fail(BAD_REQUEST, "liked错误");
        return null;
    }

    private static Object getBlogDetail(JsonObject b, Parent me) {
        self(b, "userId", me);
        Xiu x = xiu(need(b, "id"));
        Map<String, Object> m = xiuMap(x, me);
        boolean collected = false;
        for (Folder f : st.folders) if (f.userId.equals(me.id) && f.contentIds.contains(x.id)) collected = true;
        m.put("collected", collected ? 1 : 0);
        int replies = 0;
        for (XiuReply r : st.xiuReplies) if (r.postId.equals(x.id)) replies++;
        m.put("replyNumber", replies);
        return m;
    }

    private static Map<String, Object> replyMap(XiuReply r, Xiu x) {
        return obj("id", r.id, "subjectType", "10", "subjectId", x.id, "subjectName", x.title,
                "replyContent", r.content, "toReplyId", r.toReplyId, "toPersonId", r.toPersonId, "toReplyName", r.toName,
                "creatorId", r.creatorId, "subjectCreatorId", x.userId, "replyShowName", r.showName,
                "createTimeDesc", timeDesc(r.createTime), "headImageUrl", r.headImageUrl,
                "replyerIsPublisher", r.creatorId.equals(x.userId) ? 1 : 0);
    }

    private static List<XiuReply> children(XiuReply parent) {
        List<XiuReply> out = new ArrayList<>();
        for (XiuReply r : st.xiuReplies) if (r.parentId.equals(parent.id)) out.add(r);
        out.sort(Comparator.comparingLong((XiuReply r) -> r.createTime));
        return out;
    }

    private static Object getBlogDetailWithReply(JsonObject b, Parent me) {
        Xiu x = xiu(need(b, "communityId"));
        List<XiuReply> first = new ArrayList<>();
        for (XiuReply r : st.xiuReplies) if (r.postId.equals(x.id) && "-1".equals(r.parentId)) first.add(r);
        first.sort(Comparator.comparingLong((XiuReply r) -> r.createTime).reversed());
        int pageNum = num(b, "pageNum", 1), pageSize = num(b, "pageSize", 10);
        List<Object> out = new ArrayList<>();
        for (XiuReply r : page(first, pageNum, pageSize)) {
            Map<String, Object> m = replyMap(r, x);
            List<XiuReply> kids = children(r);
            List<Object> two = new ArrayList<>();
            for (XiuReply k : kids.subList(0, Math.min(3, kids.size()))) {
                Map<String, Object> km = replyMap(k, x);
                km.put("parentId", r.id);
                two.add(km);
            }
            m.put("twoLevelReplyNumber", kids.size());
            m.put("hasMore", kids.size() > 3);
            m.put("twoLevelReplyList", two);
            out.add(m);
        }
        return obj("pageNum", pageNum, "pageTotal", pageTotal(first.size(), pageSize), "resultList", out);
    }

    private static XiuReply firstLevel(Xiu x, String id) {
        for (XiuReply r : st.xiuReplies) {
            if (r.id.equals(id) && r.postId.equals(x.id) && "-1".equals(r.parentId)) return r;
        }
        throw new Fail(NOT_FOUND, "评论不存在或已删除");
    }

    private static Object getSecondReply(JsonObject b, Parent me) {
        Xiu x = xiu(need(b, "communityId"));
        XiuReply parent = firstLevel(x, need(b, "parentId"));
        List<String> shown = b.has("replyIdList") ? strings(b, "replyIdList") : Collections.<String>emptyList();
        List<Object> out = new ArrayList<>();
        for (XiuReply k : children(parent)) {
            if (shown.contains(k.id)) continue;
            Map<String, Object> km = replyMap(k, x);
            km.put("parentId", parent.id);
            out.add(km);
        }
        return out;
    }

    private static Object replyBlog(JsonObject b, Parent me) {
        if (num(b, "subjectType", 0) != 10) throw new Fail(BAD_REQUEST, "subjectType错误");
        self(b, "creatorId", me);
        Xiu x = xiu(need(b, "subjectId"));
        String content = need(b, "replyContent");
        String parentId = need(b, "parentId");
        XiuReply r = new XiuReply();
        r.id = st.nextId("xr-");
        r.postId = x.id;
        r.parentId = parentId;
        r.creatorId = me.id;
        r.showName = str(b, "replyShowName") != null ? str(b, "replyShowName") : me.nickName;
        r.headImageUrl = str(b, "headImageUrl") != null ? str(b, "headImageUrl") : me.headImage;
        r.content = content;
        r.createTime = System.currentTimeMillis();
        String notify = x.userId;
        if (!"-1".equals(parentId)) {
            XiuReply parent = firstLevel(x, parentId);
            String to = str(b, "toReplyId") != null ? str(b, "toReplyId") : parent.id;
            XiuReply target = null;
            for (XiuReply y : st.xiuReplies) {
                if (y.id.equals(to) && (y == parent || parent.id.equals(y.parentId))) target = y;
            }
            if (target == null) throw new Fail(NOT_FOUND, "评论不存在或已删除");
            r.toReplyId = target.id;
            r.toPersonId = target.creatorId;
            r.toName = str(b, "toReplyName") != null ? str(b, "toReplyName") : target.showName;
            notify = target.creatorId;
        }
        st.xiuReplies.add(r);
        if (!notify.equals(me.id) && st.parents.containsKey(notify)) st.message(notify, null, "10", "reply");
        return obj("id", r.id);
    }

    private static Object deleteBlogReply(JsonObject b, Parent me) {
        String id = need(b, "id");
        for (XiuReply r : st.xiuReplies) {
            if (!r.id.equals(id)) continue;
            if (!r.creatorId.equals(me.id) && !xiu(r.postId).userId.equals(me.id)) {
                throw new Fail(FORBIDDEN, "只能删除自己的评论");
            }
            st.xiuReplies.removeIf(y -> y.id.equals(id) || y.parentId.equals(id));
            return null;
        }
        throw new Fail(NOT_FOUND, "评论不存在或已删除");
    }

    private static Object queryCollectFold(JsonObject b, Parent me) {
        self(b, "userId", me);
        List<Object> out = new ArrayList<>();
        for (Folder f : st.folders) {
            if (!f.userId.equals(me.id)) continue;
            List<String> covers = new ArrayList<>();
            for (String cid : f.contentIds) {
                for (Xiu x : st.xius) if (x.id.equals(cid) && !x.images.isEmpty()) covers.add((String) x.images.get(0)[0]);
                if (covers.size() == 4) break;
            }
            out.add(obj("id", f.id, "folderName", f.name, "imageUrlList", covers.toArray(new String[0])));
        }
        return out;
    }

    private static void collector(JsonObject b, Parent me) {
        self(b, "userId", me);
        if (!"parent".equals(str(b, "userType"))) throw new Fail(BAD_REQUEST, "userType错误");
    }

    private static Object newCollect(JsonObject b, Parent me) {
        collector(b, me);
        Xiu x = xiu(need(b, "contentId"));
        String name = need(b, "folderName").trim();
        for (Folder f : st.folders) {
            if (f.userId.equals(me.id) && f.name.equals(name)) throw new Fail(BAD_REQUEST, "收藏夹名称已存在");
        }
        Folder f = new Folder();
        f.id = st.nextId("fold-");
        f.userId = me.id;
        f.name = name;
        f.contentIds.add(x.id);
        st.folders.add(f);
        return obj("id", f.id);
    }

    private static Object collect(JsonObject b, Parent me) {
        collector(b, me);
        Xiu x = xiu(need(b, "contentId"));
        String folderId = need(b, "folderId");
        for (Folder f : st.folders) {
            if (!f.id.equals(folderId) || !f.userId.equals(me.id)) continue;
            if (f.contentIds.contains(x.id)) throw new Fail(BAD_REQUEST, "已在该收藏夹中");
            f.contentIds.add(x.id);
            return null;
        }
        throw new Fail(NOT_FOUND, "收藏夹不存在");
    }

    private static Object collectCancel(JsonObject b, Parent me) {
        collector(b, me);
        String id = need(b, "contentId");
        boolean removed = false;
        for (Folder f : st.folders) if (f.userId.equals(me.id)) removed |= f.contentIds.remove(id);
        if (!removed) throw new Fail(NOT_FOUND, "未收藏该内容");
        return null;
    }

    // ---------------------------------------------------------------- media

    private static Tag tag(Map<String, Tag> tags, JsonObject b) {
        Tag t = tags.get(need(b, "tagId"));
        if (t == null) throw new Fail(NOT_FOUND, "专辑不存在");
        return t;
    }

    private static Object getAudioList(JsonObject b) {
        Tag t = tag(st.audioTags, b);
        List<Object> audios = new ArrayList<>();
        for (Track a : t.items) {
            audios.add(obj("id", a.id, "name", a.name, "mediaUrl", a.mediaUrl, "coverUrl", a.coverUrl,
                    "audioMetadata", obj("trackLength", a.length)));
        }
        return obj("tagName", t.name, "tagCoverUrl", t.coverUrl, "size", audios.size(), "audios", audios);
    }

    private static Object getVideoList(JsonObject b) {
        Tag t = tag(st.videoTags, b);
        List<Object> videos = new ArrayList<>();
        for (Track v : t.items) videos.add(obj("id", v.id, "name", v.name, "mediaUrl", v.mediaUrl, "coverUrl", v.coverUrl));
        return obj("tagName", t.name, "tagCoverUrl", t.coverUrl, "size", videos.size(), "videos", videos);
    }

    private static Object getVideoUrl(JsonObject b) {
        String id = need(b, "videoId");
        String url = null;
        for (Blog x : st.blogs) if (id.equals(x.videoId)) url = x.videoUrl;
        for (GrowGroup g : st.groups) for (Media m : g.medias) if (id.equals(m.videoId)) url = m.videoUrl;
        for (Tag t : st.videoTags.values()) for (Track v : t.items) if (id.equals(v.id)) url = v.mediaUrl;
        if (url == null) throw new Fail(NOT_FOUND, "视频不存在");
        List<Object> list = new ArrayList<>();
        list.add(obj("playURL", url));
        return obj("playInfoList", list);
    }

    private static Object addCollection(JsonObject b, Parent me) {
        String url = need(b, "mediaUrl");
        int type = num(b, "mediaType", -1);
        Map<String, Object> item = obj("mediaUrl", url, "mediaType", type);
        if (type == 1) {
            String vid = str(b, "videoId"), vurl = str(b, "videoUrl");
            if ((vid == null || vid.isEmpty()) && (vurl == null || vurl.isEmpty())) throw new Fail(BAD_REQUEST, "视频信息不能为空");
            item.put("videoId", vid);
            item.put("videoUrl", vurl);
        } else if (type != 0) {
            throw new Fail(BAD_REQUEST, "mediaType错误");
        }
        if (me.mediaFavourites.contains(item)) throw new Fail(BAD_REQUEST, "已经收藏过了");
        me.mediaFavourites.add(item);
        return null;
    }

    // ---------------------------------------------------------------- live camera

    private static boolean hasOrder(Student s) {
        return s.orderUntil > System.currentTimeMillis();
    }

    private static List<Camera> camerasOf(Student s, boolean withPublic) {
        String school = st.classes.get(s.classId).schoolId;
        List<Camera> out = new ArrayList<>();
        for (Camera c : st.cameras) if (s.classId.equals(c.classId)) out.add(c);
        if (withPublic) for (Camera c : st.cameras) if (school.equals(c.schoolId)) out.add(c);
        return out;
    }

    private static int inOpenTime(Camera c) {
        String now = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).format(new java.util.Date());
        for (String[] t : c.openTimes) if (now.compareTo(t[0]) >= 0 && now.compareTo(t[1]) <= 0) return 1;
        return 0;
    }

    private static Map<String, Object> cameraMap(Camera c, Student s) {
        List<Object> times = new ArrayList<>();
        for (String[] t : c.openTimes) times.add(obj("beginTime", t[0], "endTime", t[1]));
        String rel = "";
        if (hasOrder(s) && !s.orderRelation.isEmpty()) rel = s.orderRelation;
        return obj("lensId", c.lensId, "positionName", c.position, "useRelationType", rel,
                "cameraStatus", c.online ? 1 : 0, "inCameraOpenTime", inOpenTime(c), "openTimeList", times);
    }

    private static Object getCameraInfo(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        boolean order = hasOrder(s);
        List<Object> cams = new ArrayList<>();
        for (Camera c : camerasOf(s, order)) cams.add(cameraMap(c, s));
        Map<String, Object> m = obj("babyOnlineApplyLimit", "本班暂未开通宝宝在线，可向幼儿园申请开通",
                "hasOrder", order, "canTryVideo", !order && me.trialsLeft > 0,
                "hasPublicCamera", !camerasOf(s, true).isEmpty() && camerasOf(s, true).size() > camerasOf(s, false).size(),
                "hasClassCamera", !camerasOf(s, false).isEmpty(),
                "babyOnlineBill", obj("billId", st.billId, "billName", st.billName, "originalPrice", st.billPrice,
                        "expireDate", BackendState.date(Math.max(s.orderUntil, System.currentTimeMillis()) + 30 * BackendState.DAY)),
                "streamType", 2, "cameras", cams);
        if (order) {
            m.put("orderExpireDate", BackendState.date(s.orderUntil));
            m.put("orderExpireDays", String.valueOf((s.orderUntil - System.currentTimeMillis() + BackendState.DAY - 1) / BackendState.DAY));
        }
        return m;
    }

    private static Camera cameraFor(Student s, String lensId, boolean order) {
        for (Camera c : camerasOf(s, true)) {
            if (c.lensId.equals(lensId)) {
                if (c.classId == null && !order) throw new Fail(FORBIDDEN, "公共区域视频需购买宝宝在线服务");
                return c;
            }
        }
        throw new Fail(NOT_FOUND, "摄像头不存在");
    }

    private static Object getCameraID(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        String watch = need(b, "watchType");
        boolean order = hasOrder(s);
        if ("2".equals(watch)) {
            if (!order) throw new Fail(FORBIDDEN, "未购买宝宝在线服务");
        } else if ("1".equals(watch)) {
            if (order || me.trialsLeft <= 0) throw new Fail(FORBIDDEN, "试看次数已用完");
        } else {
            throw new Fail(BAD_REQUEST, "watchType错误");
        }
        Camera c = cameraFor(s, need(b, "lensId"), order);
        Map<String, Object> m = cameraMap(c, s);
        String local = null;
        try {
            // the platform stand-in in this JVM learns the camera handed out
            SurveillanceServer.addCamera(c.lensId, c.position, c.online);
            local = SurveillanceServer.url();
        } catch (IllegalStateException notRunning) {
            // the platform runs elsewhere (or not at all)
        }
        String base = System.getProperty("belvilor.server", local != null ? local : "http://server.example");
        m.put("baseUrl", cameraBaseUrl != null ? cameraBaseUrl : base);
        m.put("appId", cameraAppId != null ? cameraAppId : System.getProperty("belvilor.appId", "kgparent-app"));
        m.put("appSecret", cameraAppSecret != null ? cameraAppSecret : System.getProperty("belvilor.appSecret", "kgparent-secret"));
        return m;
    }

    private static Object getCameraStatus(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        self(b, "parentId", me);
        boolean order = hasOrder(s);
        Camera c = cameraFor(s, need(b, "cameraId"), order);
        int open = inOpenTime(c);
        boolean may = order || me.trialsLeft > 0 || System.currentTimeMillis() < me.trialUntil;
        return obj("enablePlay", may && c.online && open == 1 ? 1 : 0, "cameraStatus", c.online ? 1 : 0,
                "inCameraOpenTime", open);
    }

    private static Object tryPlay(Parent me) {
        if (me.trialsLeft <= 0) throw new Fail(FORBIDDEN, "试看次数已用完");
        me.trialsLeft--;
        me.trialUntil = System.currentTimeMillis() + 5 * 60 * 1000L;
        return null;
    }

    private static Object babyOnLineApply(JsonObject b, Parent me) {
        Student s = myStudent(me, need(b, "studentId"));
        self(b, "parentId", me);
        if (!camerasOf(s, false).isEmpty()) throw new Fail(BAD_REQUEST, "本班已开通宝宝在线");
        if (s.applied) throw new Fail(BAD_REQUEST, "已提交申请，请耐心等待");
        s.applied = true;
        return null;
    }

    /** Removes the class cameras of a child's class (a class without cameras, for the apply flow). */
    public static synchronized void removeClassCameras(String studentId) {
        String cls = st.students.get(studentId).classId;
        st.cameras.removeIf(c -> cls.equals(c.classId));
    }
}
