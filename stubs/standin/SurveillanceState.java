/*
 * Part of the stand-in surveillance server (see SurveillanceServer.java): the platform's state
 * (apps, users, groups, devices and cameras, favourites, records, alarms, snapshots, phone lives,
 * SMS codes, reports) and the answer to each API path, computed from that state. Every answer is
 * {resultCode, resultDesc, ...payload}; the codes are those of the SDK's BelvilorError.
 */
package standin;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SurveillanceState {

    static final int SUCCESS = 0;
    static final int PARAM_ERROR = 100006;
    static final int USER_NOT_EXIST = 100021;
    static final int USERNAME_OR_PASSWORD_ERROR = 200001;
    static final int PTZ_CMD_UNSUPPORTED = 200021;
    static final int CAMERA_OFFLINE = 3100006;
    static final int CAMERA_NOT_EXIST = 3100017;
    static final int CAMERA_STOPPED = 3100018;

    /** The usage codes the platform knows (ReportConst). */
    private static final Set<Integer> USAGE_CODES = new LinkedHashSet<>(java.util.Arrays.asList(
            1001, 1002, 1003, 2001, 2002, 2003, 3001, 3002, 3003, 3004, 4001, 4002, 5001, 5002, 6001));

    /** Who made a request: realm APP (an app id) or USER (a login name); null for open paths. */
    static final class Caller {
        final String realm;
        final String name;

        Caller(String realm, String name) {
            this.realm = realm;
            this.name = name;
        }
    }

    static final class User {
        String userId;
        String loginName;
        String password;
        String phone;
        String alias = "";
        String token;
        long lastHeartbeat;
    }

    static final class Group {
        String id;
        String name;
        String type;
        String parentId;
    }

    static final class Device {
        String id;
        String name;
        String groupId;
        boolean shared;
        /** listed by /hvs instead of /uas */
        boolean hvs;
    }

    static final class Camera {
        String id;
        String name;
        String devId;
        String groupId;
        boolean online = true;
        boolean stopped;
        int ptzType = 1;
        double longitude;
        double latitude;
        double azimuth;
        int pan;
        int tilt;
        int zoom = 1;
    }

    static final class Favorite {
        String id;
        String name;
        String parentId;
        final Map<String, String> cameras = new LinkedHashMap<>();
    }

    static final class Record {
        String contentId;
        String cameraId;
        String beginTime;
        String endTime;
        int location;
        long contentSize;
    }

    static final class Alarm {
        String alarmId;
        String cameraId;
        String type;
        String time;
        String clearTime = "";
        String state = "1";
        int confirmState;
        int checkState;
        int level = 1;
        String levelName = "一般";
        int groupType;
    }

    static final class Snap {
        String contentId;
        String cameraId;
        String time;
        byte[] jpeg;
    }

    static final class PhoneLive {
        String liveId;
        String title;
        int visible;
        int status;
        String publisherId;
        String publisherName;
        String publishTime;
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private int seq = 100;

    private final Map<String, String> apps = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Map<String, Favorite> favorites = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, Alarm> alarms = new LinkedHashMap<>();
    private final Map<String, Snap> snaps = new LinkedHashMap<>();
    private final Map<String, PhoneLive> lives = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JSONObject> statReports = new ArrayList<>();
    private final List<JSONObject> usageReports = new ArrayList<>();

    SurveillanceState(String baseUrl) {
        this.baseUrl = baseUrl;
        seed(System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ seed and outside access

    private void seed(long now) {
        apps.put(SurveillanceServer.APP_ID, SurveillanceServer.APP_SECRET);

        User user = new User();
        user.userId = SurveillanceServer.USER_ID;
        user.loginName = SurveillanceServer.USER_NAME;
        user.password = SurveillanceServer.USER_PASSWORD;
        user.phone = SurveillanceServer.USER_PHONE;
        users.put(user.userId, user);

        addGroup("g-root", "幼儿园", "0", "");
        addGroup("g-class1", "小一班", "1", "g-root");
        addGroup("g-yard", "操场", "1", "g-root");

        addDevice("dev-1", "教学楼NVR", "g-class1", false, false);
        addDevice("dev-2", "操场NVR", "g-yard", true, false);
        addDevice("hvs-1", "HVS平台", "g-root", false, true);

        addCamera("cam-101", "小一班教室", "dev-1", 3, true);
        addCamera("cam-102", "小一班午睡室", "dev-1", 1, true);
        addCamera("cam-103", "走廊", "dev-1", 2, false);
        addCamera("cam-201", "操场东", "dev-2", 2, true);
        addCamera("cam-301", "大门", "hvs-1", 1, true);

        for (Camera camera : cameras.values()) {
            for (int i = 3; i >= 1; i--) {
                Record r = new Record();
                r.contentId = "rec-" + camera.id + "-" + i;
                r.cameraId = camera.id;
                r.beginTime = time(now - i * 3600_000L);
                r.endTime = time(now - i * 3600_000L + 50 * 60_000L);
                r.location = 0;
                r.contentSize = 50L * 60 * 128 * 1024;
                records.add(r);
            }
        }

        addAlarm("alm-1", "cam-101", "ALARM_TYPE_MOVE_DECTION", now - 50 * 60_000L, 0, 1, "一般");
        addAlarm("alm-2", "cam-102", "ALARM_AI_FIRE_DETECTION", now - 30 * 60_000L, 0, 3, "紧急");
        addAlarm("alm-3", "cam-103", "ALARM_PU_OFFLINE", now - 20 * 60_000L, 1, 2, "重要");
        addAlarm("alm-4", "cam-101", "ALARM_NO_SIGNAL", now - 10 * 60_000L, 0, 1, "一般").confirmState = 1;

        addSnap("cam-101", time(now - 5 * 60_000L));

        Favorite favorite = new Favorite();
        favorite.id = "fav-1";
        favorite.name = "我的收藏";
        favorite.parentId = "";
        favorite.cameras.put("cam-101", "小一班教室");
        favorites.put(favorite.id, favorite);
    }

    synchronized void addApp(String appId, String appSecret) {
        apps.put(appId, appSecret);
    }

    /**
     * A camera named from outside (the app backend) goes under the device "dev-app" of the root
     * group; an existing id is renamed.
     */
    synchronized void addCamera(String cameraId, String cameraName, boolean online) {
        if (!devices.containsKey("dev-app")) {
            addDevice("dev-app", "园所摄像头", "g-root", false, false);
        }
        Camera camera = cameras.get(cameraId);
        if (camera == null) {
            camera = addCamera(cameraId, cameraName, "dev-app", 1, online);
        }
        camera.name = cameraName;
        camera.online = online;
    }

    synchronized void setCameraOnline(String cameraId, boolean online) {
        Camera camera = cameras.get(cameraId);
        if (camera != null) {
            camera.online = online;
        }
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized List<JSONObject> statReports() {
        return new ArrayList<>(statReports);
    }

    synchronized List<JSONObject> usageReports() {
        return new ArrayList<>(usageReports);
    }

    /** The password of an app id (realm APP) or a login name (realm USER), null if unknown. */
    synchronized String secretOf(String realm, String name) {
        if ("APP".equals(realm)) {
            return apps.get(name);
        }
        if ("USER".equals(realm)) {
            User user = userByLogin(name);
            return user == null ? null : user.password;
        }
        return null;
    }

    synchronized boolean hasCamera(String cameraId) {
        return cameras.containsKey(cameraId);
    }

    synchronized byte[] snapJpeg(String contentId) {
        if (contentId.startsWith("alarm-")) {
            Alarm alarm = alarms.get(contentId.substring("alarm-".length()));
            return alarm == null ? null : SurveillanceMedia.jpeg(alarm.cameraId);
        }
        Snap snap = snaps.get(contentId);
        return snap == null ? null : snap.jpeg;
    }

    /** Length in seconds of a record, or -1 when unknown. */
    synchronized double recordSeconds(String contentId) {
        for (Record r : records) {
            if (r.contentId.equals(contentId)) {
                return (parse(r.endTime) - parse(r.beginTime)) / 1000d;
            }
        }
        return -1;
    }

    /** A phone live can be played while its publisher pushes. */
    synchronized boolean isPushing(String liveId) {
        PhoneLive live = lives.get(liveId);
        return live != null && live.status == 1;
    }

    /** The publisher started pushing to the live's push address. */
    synchronized boolean startPush(String liveId) {
        PhoneLive live = lives.get(liveId);
        if (live == null || live.status == 2) {
            return false;
        }
        live.status = 1;
        return true;
    }

    // ------------------------------------------------------------------ API

    /**
     * The answer to one API request, or null for a path the platform doesn't have.
     */
    synchronized JSONObject handle(String path, Caller caller, JSONObject body) throws JSONException {
        switch (path) {
            case "/uas/v1/api/user/login":
                return login(caller, body);
            case "/uas/v1/api/user/logout":
                return logout(body);
            case "/uas/v1/api/user/passwd/mod":
                return changePassword(caller, body);
            case "/uas/v1/api/user/mod":
                return setAlias(caller, body);
            case "/uas/v1/api/user/heartbeat":
                return heartbeat(body);
            case "/uas/v1/api/message/verify/send":
                return sendVerifyCode(body);
            case "/uas/v1/api/message/send/judge":
                return judgeSend(body);
            case "/uas/v1/api/user/passwd/reset":
                return resetPassword(body);
            case "/uas/v1/api/user/phone/mod":
                return changePhone(body);
            case "/uas/v1/api/dev/list":
                return deviceList(body, false);
            case "/hvs/v1/api/dev/list":
                return deviceList(body, true);
            case "/uas/v1/api/dev/right/get":
                return rightGet(body);
            case "/mss/v1/api/media/live":
                return liveUrl(body);
            case "/mss/v1/api/record/list":
                return recordList(body);
            case "/mss/v1/api/record/url":
                return recordUrl(body);
            case "/dcs/v1/api/ptz/control":
                return ptzControl(body);
            case "/dcs/v1/api/ptz/pos/get":
                return ptzPosition(body);
            case "/ecs/v1/api/alarm/check":
                return alarmCheck(body);
            case "/ecs/v1/api/alarm/confirm":
                return alarmConfirm(body);
            case "/ecs/v1/api/alarm/snap/get":
                return alarmSnap(body);
            case "/ecs/v1/api/alarm/config/get":
                return alarmConfig();
            case "/ecs/v1/api/alarm/statistics":
                return alarmStatistics(body);
            case "/ecs/v1/api/alarm/list":
                return alarmList(body, false);
            case "/ecs/v1/api/alarm/list/ex":
                return alarmList(body, true);
            case "/ecs/v1/api/alarm/recent":
                return alarmRecent();
            case "/uas/v1/api/dev/snap":
                return devSnap(body);
            case "/uas/v1/api/snap/list":
                return snapList(body);
            case "/uas/v1/api/favorite/get":
                return favoriteList();
            case "/uas/v1/api/favorite/add":
                return favoriteAdd(body);
            case "/uas/v1/api/favorite/del":
                return favoriteDel(body);
            case "/uas/v1/api/favorite/collect":
                return favoriteCollect(body);
            case "/uas/v1/api/favorite/list":
                return collectList(body);
            case "/uas/v1/api/media/phone/live/start":
                return liveStart(caller, body);
            case "/uas/v1/api/media/phone/live/restart":
                return liveRestart(body);
            case "/uas/v1/api/media/phone/live/detail":
                return liveDetail(body);
            case "/uas/v1/api/media/phone/live/stop":
                return liveStop(body);
            case "/uas/v1/api/media/phone/live/list":
                return liveList(body);
            case "/uas/v1/api/stat/report":
                return statReport(body);
            case "/uas/v1/api/report/usage":
                return usageReport(body);
            default:
                return null;
        }
    }

    // users

    private JSONObject login(Caller caller, JSONObject body) throws JSONException {
        User user = userByPhone(body.optString("phone"));
        if (user == null) {
            return error(USER_NOT_EXIST, "user not exist");
        }
        if ("USER".equals(caller.realm) && !user.loginName.equals(caller.name)) {
            return error(USERNAME_OR_PASSWORD_ERROR, "phone does not belong to " + caller.name);
        }
        user.token = UUID.randomUUID().toString();
        user.lastHeartbeat = System.currentTimeMillis();
        JSONObject info = new JSONObject().put("userId", user.userId).put("userName", user.loginName)
                .put("token", user.token);
        return ok().put("userInfo", info);
    }

    private JSONObject logout(JSONObject body) throws JSONException {
        User user = users.get(body.optString("userId"));
        if (user == null) {
            return error(USER_NOT_EXIST, "user not exist");
        }
        if (user.token == null || !user.token.equals(body.optString("token"))) {
            return error(PARAM_ERROR, "not a session of this user");
        }
        user.token = null;
        return ok();
    }

    private JSONObject changePassword(Caller caller, JSONObject body) throws JSONException {
        User user = "USER".equals(caller.realm) ? userByLogin(caller.name) : null;
        if (user == null) {
            return error(USER_NOT_EXIST, "no user authenticated");
        }
        if (!user.password.equals(body.optString("oldPasswd"))) {
            return error(USERNAME_OR_PASSWORD_ERROR, "old password wrong");
        }
        String newPasswd = body.optString("newPasswd");
        if (newPasswd.isEmpty()) {
            return error(PARAM_ERROR, "new password empty");
        }
        user.password = newPasswd;
        return ok();
    }

    private JSONObject setAlias(Caller caller, JSONObject body) throws JSONException {
        User user = "USER".equals(caller.realm) ? userByLogin(caller.name) : null;
        if (user == null) {
            return error(USER_NOT_EXIST, "no user authenticated");
        }
        user.alias = body.optString("alias");
        return ok();
    }

    private JSONObject heartbeat(JSONObject body) throws JSONException {
        User user = users.get(body.optString("userId"));
        if (user == null) {
            return error(USER_NOT_EXIST, "user not exist");
        }
        if (user.token == null) {
            return error(PARAM_ERROR, "user not logged in");
        }
        user.lastHeartbeat = System.currentTimeMillis();
        return ok();
    }

    private JSONObject sendVerifyCode(JSONObject body) throws JSONException {
        String phone = body.optString("phone");
        if (phone.isEmpty()) {
            return error(PARAM_ERROR, "phone empty");
        }
        if (userByPhone(phone) == null) {
            return error(USER_NOT_EXIST, "no user with this phone");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private JSONObject judgeSend(JSONObject body) throws JSONException {
        String phone = body.optString("phone");
        if (phone.isEmpty() || body.optString("messageCode").isEmpty()) {
            return error(PARAM_ERROR, "phone or message code empty");
        }
        if (userByPhone(phone) == null) {
            return error(USER_NOT_EXIST, "no user with this phone");
        }
        return ok();
    }

    /**
     * As the SDK fills it: token is the phone, loginName the new password, rePasswd the SMS code
     * encrypted with AES-256/ECB under MD5(loginName).
     */
    private JSONObject resetPassword(JSONObject body) throws JSONException {
        String phone = body.optString("token");
        String newPassword = body.optString("loginName");
        User user = userByPhone(phone);
        if (user == null) {
            return error(USER_NOT_EXIST, "no user with this phone");
        }
        String code = smsCodes.get(phone);
        String sent = decrypt(body.optString("rePasswd"), md5(newPassword));
        if (code == null || newPassword.isEmpty() || !code.equals(sent)) {
            return error(PARAM_ERROR, "verification code wrong");
        }
        smsCodes.remove(phone);
        user.password = newPassword;
        return ok();
    }

    private JSONObject changePhone(JSONObject body) throws JSONException {
        User user = users.get(body.optString("userId"));
        if (user == null) {
            return error(USER_NOT_EXIST, "user not exist");
        }
        String phone = body.optString("phone");
        User other = userByPhone(phone);
        if (phone.isEmpty() || (other != null && other != user)) {
            return error(PARAM_ERROR, "phone empty or in use");
        }
        user.phone = phone;
        return ok();
    }

    // devices

    private JSONObject deviceList(JSONObject body, boolean hvs) throws JSONException {
        boolean withShared = body.optInt("type") == 1;
        JSONArray groupList = new JSONArray();
        for (Group g : groups.values()) {
            groupList.put(new JSONObject().put("groupId", g.id).put("groupName", g.name)
                    .put("groupType", g.type).put("parentId", g.parentId));
        }
        JSONArray devList = new JSONArray();
        for (Device d : devices.values()) {
            if (d.hvs != hvs || (d.shared && !withShared)) {
                continue;
            }
            JSONArray cameraList = new JSONArray();
            boolean anyOnline = false;
            for (Camera c : cameras.values()) {
                if (c.devId.equals(d.id)) {
                    cameraList.put(cameraJson(c));
                    anyOnline |= c.online;
                }
            }
            devList.put(new JSONObject().put("devId", d.id).put("name", d.name).put("status", anyOnline ? 1 : 0)
                    .put("cameraList", cameraList));
        }
        return ok().put("groupList", groupList).put("devList", devList);
    }

    private JSONObject rightGet(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        if (camera == null) {
            return error(CAMERA_NOT_EXIST, "camera not exist");
        }
        String value;
        switch (body.optString("code")) {
            case "live":
            case "alarm":
                value = "1";
                break;
            case "record":
                value = recordsOf(camera.id).isEmpty() ? "0" : "1";
                break;
            case "ptz":
                value = camera.ptzType == 1 ? "0" : "1";
                break;
            default:
                return error(PARAM_ERROR, "unknown right code");
        }
        return ok().put("value", value);
    }

    // media

    private JSONObject liveUrl(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        JSONObject problem = playable(camera);
        if (problem != null) {
            return problem;
        }
        int streamId = body.optInt("streamId", -1);
        int agentType = body.optInt("agentType", -1);
        if (streamId < 0 || streamId > 3 || agentType < 0 || agentType > 1) {
            return error(PARAM_ERROR, "streamId or agentType out of range");
        }
        String flv = baseUrl + "/live/" + camera.id + ".flv?stream=" + streamId;
        String url = agentType == 1 ? flv : baseUrl + "/live/" + camera.id + ".m3u8?stream=" + streamId;
        return ok().put("url", url);
    }

    private JSONObject recordList(JSONObject body) throws JSONException {
        JSONArray cameraList = body.optJSONArray("cameraList");
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; cameraList != null && i < cameraList.length(); i++) {
            JSONObject c = cameraList.optJSONObject(i);
            String id = c == null ? "" : c.optString("cameraId");
            if (!cameras.containsKey(id)) {
                return error(CAMERA_NOT_EXIST, "camera not exist: " + id);
            }
            ids.add(id);
        }
        JSONObject search = body.optJSONObject("searchInfo");
        String begin = search == null ? "" : search.optString("beginTime");
        String end = search == null ? "" : search.optString("endTime");
        int location = search == null ? 0 : search.optInt("location");
        List<Record> found = new ArrayList<>();
        for (Record r : records) {
            if (ids.contains(r.cameraId) && r.location == location
                    && (begin.isEmpty() || r.endTime.compareTo(begin) >= 0)
                    && (end.isEmpty() || r.beginTime.compareTo(end) <= 0)) {
                found.add(r);
            }
        }
        JSONArray recordList = new JSONArray();
        JSONObject pageInfo = new JSONObject();
        for (Record r : page(found, body.optJSONObject("pageInfo"), pageInfo)) {
            recordList.put(new JSONObject().put("contentId", r.contentId).put("cameraId", r.cameraId)
                    .put("beginTime", r.beginTime).put("endTime", r.endTime).put("location", r.location)
                    .put("contentSize", String.valueOf(r.contentSize)));
        }
        return ok().put("pageInfo", pageInfo).put("recordList", recordList);
    }

    private JSONObject recordUrl(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        if (camera == null) {
            return error(CAMERA_NOT_EXIST, "camera not exist");
        }
        JSONObject info = body.optJSONObject("recordInfo");
        String contentId = info == null ? "" : info.optString("contentId");
        Record record = null;
        for (Record r : records) {
            if (r.contentId.equals(contentId) && r.cameraId.equals(camera.id)) {
                record = r;
            }
        }
        int streamType = body.optInt("streamType", -1);
        if (record == null || streamType < 0 || streamType > 3) {
            return error(PARAM_ERROR, "no such record of this camera, or stream type out of range");
        }
        String flv = baseUrl + "/record/" + record.contentId + ".flv?stream=" + streamType;
        String url = body.optInt("agentType") == 0 ? baseUrl + "/record/" + record.contentId + ".m3u8" : flv;
        return ok().put("url", url);
    }

    // PTZ: opCode PTZ_UP / PTZ_DOWN (tilt), PTZ_LEFT / PTZ_RIGHT (pan), PTZ_ZOOM_IN / PTZ_ZOOM_OUT,
    // PTZ_STOP; param1 is the step (default 1).

    private JSONObject ptzControl(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        JSONObject problem = playable(camera);
        if (problem != null) {
            return problem;
        }
        if (camera.ptzType == 1) {
            return error(PTZ_CMD_UNSUPPORTED, "fixed camera has no PTZ");
        }
        int step;
        try {
            step = body.optString("param1").isEmpty() ? 1 : Integer.parseInt(body.optString("param1"));
        } catch (NumberFormatException e) {
            return error(PARAM_ERROR, "param1 is not a step");
        }
        switch (body.optString("opCode")) {
            case "PTZ_UP":
                camera.tilt = Math.min(90, camera.tilt + step);
                break;
            case "PTZ_DOWN":
                camera.tilt = Math.max(-90, camera.tilt - step);
                break;
            case "PTZ_LEFT":
                camera.pan = ((camera.pan - step) % 360 + 360) % 360;
                break;
            case "PTZ_RIGHT":
                camera.pan = (camera.pan + step) % 360;
                break;
            case "PTZ_ZOOM_IN":
                camera.zoom = Math.min(30, camera.zoom + step);
                break;
            case "PTZ_ZOOM_OUT":
                camera.zoom = Math.max(1, camera.zoom - step);
                break;
            case "PTZ_STOP":
                break;
            default:
                return error(PTZ_CMD_UNSUPPORTED, "unknown PTZ command");
        }
        return ok();
    }

    private JSONObject ptzPosition(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        if (camera == null) {
            return error(CAMERA_NOT_EXIST, "camera not exist");
        }
        return ok().put("pan", camera.pan).put("tilt", camera.tilt).put("zoom", camera.zoom);
    }

    // alarms

    private JSONObject alarmCheck(JSONObject body) throws JSONException {
        Alarm alarm = alarmOf(body);
        if (alarm == null) {
            return error(PARAM_ERROR, "no such alarm of this camera");
        }
        int checkState = body.optInt("checkState");
        if (checkState != 1 && checkState != 2) {
            return error(PARAM_ERROR, "checkState must be 1 or 2");
        }
        alarm.checkState = checkState;
        return ok();
    }

    private JSONObject alarmConfirm(JSONObject body) throws JSONException {
        Alarm alarm = alarmOf(body);
        if (alarm == null) {
            return error(PARAM_ERROR, "no such alarm of this camera");
        }
        alarm.confirmState = 1;
        return ok();
    }

    private JSONObject alarmSnap(JSONObject body) throws JSONException {
        Alarm alarm = alarms.get(body.optString("alarmId"));
        if (alarm == null) {
            return error(PARAM_ERROR, "no such alarm");
        }
        return ok().put("snapUrl", baseUrl + "/snap/alarm-" + alarm.alarmId + ".jpg");
    }

    /** The configuration is the set of alarm types the platform reports, as JSON text. */
    private JSONObject alarmConfig() throws JSONException {
        Set<String> types = new LinkedHashSet<>();
        for (Alarm a : alarms.values()) {
            types.add(a.type);
        }
        JSONObject config = new JSONObject().put("typeList", new JSONArray(types));
        return ok().put("resultDesc", config.toString());
    }

    private JSONObject alarmStatistics(JSONObject body) throws JSONException {
        String cameraId = body.optString("cameraId");
        if (!cameraId.isEmpty() && !cameras.containsKey(cameraId)) {
            return error(CAMERA_NOT_EXIST, "camera not exist");
        }
        int total = 0;
        int confirmed = 0;
        for (Alarm a : alarms.values()) {
            if (cameraId.isEmpty() || a.cameraId.equals(cameraId)) {
                total++;
                confirmed += a.confirmState;
            }
        }
        return ok().put("totalNum", total).put("confirmNum", confirmed).put("unconfirmNum", total - confirmed);
    }

    /**
     * Filters: typeList (when not empty), confirmState, checkState, alarmGroupType, the time range
     * and devList (a device's id or any of its cameras matches the alarm's camera).
     */
    private JSONObject alarmList(JSONObject body, boolean ex) throws JSONException {
        JSONObject search = body.optJSONObject("searchInfo");
        if (search == null) {
            search = new JSONObject();
        }
        Set<String> types = new LinkedHashSet<>();
        JSONArray typeList = search.optJSONArray("typeList");
        for (int i = 0; typeList != null && i < typeList.length(); i++) {
            types.add(typeList.optString(i));
        }
        Set<String> devs = new LinkedHashSet<>();
        JSONArray devList = search.optJSONArray("devList");
        for (int i = 0; devList != null && i < devList.length(); i++) {
            JSONObject d = devList.optJSONObject(i);
            if (d == null) {
                continue;
            }
            devs.add(d.optString("devId"));
            JSONArray cams = d.optJSONArray("cameraList");
            for (int j = 0; cams != null && j < cams.length(); j++) {
                JSONObject c = cams.optJSONObject(j);
                if (c != null) {
                    devs.add(c.optString("cameraId"));
                }
            }
        }
        String begin = search.optString("beginTime");
        String end = search.optString("endTime");
        List<Alarm> found = new ArrayList<>();
        for (Alarm a : newestFirst()) {
            Camera camera = cameras.get(a.cameraId);
            String devId = camera == null ? "" : camera.devId;
            if ((types.isEmpty() || types.contains(a.type))
                    && a.confirmState == search.optInt("confirmState")
                    && a.checkState == search.optInt("checkState")
                    && a.groupType == search.optInt("alarmGroupType")
                    && (begin.isEmpty() || a.time.compareTo(begin) >= 0)
                    && (end.isEmpty() || a.time.compareTo(end) <= 0)
                    && (devs.isEmpty() || devs.contains(a.cameraId) || devs.contains(devId))) {
                found.add(a);
            }
        }
        JSONObject pageInfo = new JSONObject();
        JSONObject requested = ex ? new JSONObject().put("pageNum", 1).put("pageSize", 500) : body.optJSONObject("pageInfo");
        JSONArray alarmList = new JSONArray();
        for (Alarm a : page(found, requested, pageInfo)) {
            alarmList.put(alarmJson(a));
        }
        return ok().put("pageInfo", pageInfo).put("alarmList", alarmList);
    }

    /** The ten newest alarms. */
    private JSONObject alarmRecent() throws JSONException {
        List<Alarm> all = newestFirst();
        JSONArray alarmList = new JSONArray();
        for (Alarm a : all.subList(0, Math.min(10, all.size()))) {
            alarmList.put(alarmJson(a));
        }
        JSONObject pageInfo = new JSONObject().put("pageNum", 1).put("pageSize", 10).put("totalNum", all.size());
        return ok().put("pageInfo", pageInfo).put("alarmList", alarmList);
    }

    // snapshots

    private JSONObject devSnap(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        JSONObject problem = playable(camera);
        if (problem != null) {
            return problem;
        }
        int count;
        int space;
        try {
            count = body.optString("snapNum").isEmpty() ? 1 : Integer.parseInt(body.optString("snapNum"));
            space = body.optString("space").isEmpty() ? 0 : Integer.parseInt(body.optString("space"));
        } catch (NumberFormatException e) {
            return error(PARAM_ERROR, "snapNum and space must be numbers");
        }
        if (count < 1 || count > 10 || space < 0) {
            return error(PARAM_ERROR, "snapNum 1..10, space >= 0");
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            addSnap(camera.id, time(now + i * space * 1000L));
        }
        return ok();
    }

    private JSONObject snapList(JSONObject body) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray cameraList = body.optJSONArray("cameraList");
        for (int i = 0; cameraList != null && i < cameraList.length(); i++) {
            ids.add(cameraList.optString(i));
        }
        JSONObject search = body.optJSONObject("searchInfo");
        String begin = search == null ? "" : search.optString("beginTime");
        String end = search == null ? "" : search.optString("endTime");
        List<Snap> found = new ArrayList<>();
        for (Snap s : snaps.values()) {
            if ((ids.isEmpty() || ids.contains(s.cameraId))
                    && (begin.isEmpty() || s.time.compareTo(begin) >= 0)
                    && (end.isEmpty() || s.time.compareTo(end) <= 0)) {
                found.add(s);
            }
        }
        JSONObject pageInfo = new JSONObject();
        JSONArray snapList = new JSONArray();
        for (Snap s : page(found, body.optJSONObject("pageInfo"), pageInfo)) {
            snapList.put(new JSONObject().put("contentId", s.contentId).put("cameraId", s.cameraId)
                    .put("snapTime", s.time).put("contentSize", String.valueOf(s.jpeg.length))
                    .put("url", baseUrl + "/snap/" + s.contentId + ".jpg"));
        }
        return ok().put("pageInfo", pageInfo).put("snapList", snapList);
    }

    // favourites

    private JSONObject favoriteList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Favorite f : favorites.values()) {
            list.put(new JSONObject().put("favoriteId", f.id).put("favoriteName", f.name).put("parentId", f.parentId));
        }
        return ok().put("favoriteList", list);
    }

    private JSONObject favoriteAdd(JSONObject body) throws JSONException {
        String name = body.optString("favoriteName");
        String parentId = body.optString("parentId");
        if (name.isEmpty() || (!parentId.isEmpty() && !favorites.containsKey(parentId))) {
            return error(PARAM_ERROR, "name empty or no such parent");
        }
        Favorite f = new Favorite();
        f.id = "fav-" + (++seq);
        f.name = name;
        f.parentId = parentId;
        favorites.put(f.id, f);
        return ok().put("favoriteId", f.id);
    }

    /** Removes the favourite and every favourite below it. */
    private JSONObject favoriteDel(JSONObject body) throws JSONException {
        String id = body.optString("favoriteId");
        if (!favorites.containsKey(id)) {
            return error(PARAM_ERROR, "no such favorite");
        }
        Set<String> gone = new LinkedHashSet<>();
        gone.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Favorite f : favorites.values()) {
                if (gone.contains(f.parentId) && gone.add(f.id)) {
                    grew = true;
                }
            }
        }
        favorites.keySet().removeAll(gone);
        return ok();
    }

    private JSONObject favoriteCollect(JSONObject body) throws JSONException {
        Camera camera = cameras.get(body.optString("cameraId"));
        if (camera == null) {
            return error(CAMERA_NOT_EXIST, "camera not exist");
        }
        Favorite f = favorites.get(body.optString("favoriteId"));
        if (f == null) {
            return error(PARAM_ERROR, "no such favorite");
        }
        if (body.optInt("operType") == 1) {
            String name = body.optString("userName");
            f.cameras.put(camera.id, name.isEmpty() ? camera.name : name);
        } else if (f.cameras.remove(camera.id) == null) {
            return error(PARAM_ERROR, "camera not in this favorite");
        }
        return ok();
    }

    private JSONObject collectList(JSONObject body) throws JSONException {
        String cameraId = body.optString("cameraId");
        String favoriteId = body.optString("favoriteId");
        if (!favoriteId.isEmpty() && !favorites.containsKey(favoriteId)) {
            return error(PARAM_ERROR, "no such favorite");
        }
        JSONArray list = new JSONArray();
        Set<String> listed = new LinkedHashSet<>();
        for (Favorite f : favorites.values()) {
            if (!favoriteId.isEmpty() && !f.id.equals(favoriteId)) {
                continue;
            }
            for (Map.Entry<String, String> e : f.cameras.entrySet()) {
                Camera c = cameras.get(e.getKey());
                if (c != null && (cameraId.isEmpty() || c.id.equals(cameraId)) && listed.add(c.id)) {
                    list.put(cameraJson(c).put("cameraName", e.getValue()));
                }
            }
        }
        return ok().put("cameraList", list);
    }

    // phone lives

    private JSONObject liveStart(Caller caller, JSONObject body) throws JSONException {
        String title = body.optString("liveTitle");
        int visible = body.optInt("liveVisible");
        if (title.isEmpty() || (visible != 1 && visible != 2)) {
            return error(PARAM_ERROR, "title empty or visibility not 1/2");
        }
        PhoneLive live = new PhoneLive();
        live.liveId = "live-" + (++seq);
        live.title = title;
        live.visible = visible;
        User user = "USER".equals(caller.realm) ? userByLogin(caller.name) : null;
        live.publisherId = user == null ? caller.name : user.userId;
        live.publisherName = user == null ? caller.name : (user.alias.isEmpty() ? user.loginName : user.alias);
        live.publishTime = time(System.currentTimeMillis());
        lives.put(live.liveId, live);
        return ok().put("liveId", live.liveId).put("livePushUrl", baseUrl + "/push/" + live.liveId);
    }

    private JSONObject liveRestart(JSONObject body) throws JSONException {
        PhoneLive live = lives.get(body.optString("liveId"));
        if (live == null) {
            return error(PARAM_ERROR, "no such live");
        }
        live.status = 0;
        live.publishTime = time(System.currentTimeMillis());
        return ok().put("liveId", live.liveId).put("livePushUrl", baseUrl + "/push/" + live.liveId);
    }

    private JSONObject liveDetail(JSONObject body) throws JSONException {
        PhoneLive live = lives.get(body.optString("liveId"));
        if (live == null) {
            return error(PARAM_ERROR, "no such live");
        }
        return ok().put("liveStatus", live.status).put("livePlayUrl", playUrl(live));
    }

    private JSONObject liveStop(JSONObject body) throws JSONException {
        PhoneLive live = lives.get(body.optString("liveId"));
        if (live == null) {
            return error(PARAM_ERROR, "no such live");
        }
        live.status = 2;
        return ok();
    }

    private JSONObject liveList(JSONObject body) throws JSONException {
        List<PhoneLive> all = new ArrayList<>(lives.values());
        Collections.reverse(all);
        JSONObject pageInfo = new JSONObject();
        JSONArray liveList = new JSONArray();
        for (PhoneLive l : page(all, body.optJSONObject("pageInfo"), pageInfo)) {
            liveList.put(new JSONObject().put("liveId", l.liveId).put("liveTitle", l.title)
                    .put("liveCoverUrl", "").put("livePlayUrl", playUrl(l)).put("liveVisible", l.visible)
                    .put("liveStatus", l.status).put("publisherId", l.publisherId)
                    .put("publisherName", l.publisherName).put("publishTime", l.publishTime));
        }
        return ok().put("pageInfo", pageInfo).put("liveList", liveList);
    }

    // reports

    private JSONObject statReport(JSONObject body) throws JSONException {
        JSONObject report = body.optJSONObject("report");
        if (report == null) {
            return error(PARAM_ERROR, "report missing");
        }
        statReports.add(report);
        return ok();
    }

    private JSONObject usageReport(JSONObject body) throws JSONException {
        JSONObject report = body.optJSONObject("report");
        if (report == null || !USAGE_CODES.contains(report.optInt("usageCode"))) {
            return error(PARAM_ERROR, "report missing or unknown usage code");
        }
        usageReports.add(report);
        return ok();
    }

    // ------------------------------------------------------------------ helpers

    private void addGroup(String id, String name, String type, String parentId) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.type = type;
        g.parentId = parentId;
        groups.put(id, g);
    }

    private void addDevice(String id, String name, String groupId, boolean shared, boolean hvs) {
        Device d = new Device();
        d.id = id;
        d.name = name;
        d.groupId = groupId;
        d.shared = shared;
        d.hvs = hvs;
        devices.put(id, d);
    }

    private Camera addCamera(String id, String name, String devId, int ptzType, boolean online) {
        Camera c = new Camera();
        c.id = id;
        c.name = name;
        c.devId = devId;
        c.groupId = devices.get(devId).groupId;
        c.ptzType = ptzType;
        c.online = online;
        c.longitude = 116.30 + cameras.size() * 0.001;
        c.latitude = 39.98;
        c.azimuth = (cameras.size() * 45) % 360;
        cameras.put(id, c);
        return c;
    }

    private Alarm addAlarm(String id, String cameraId, String type, long at, int groupType, int level, String levelName) {
        Alarm a = new Alarm();
        a.alarmId = id;
        a.cameraId = cameraId;
        a.type = type;
        a.time = time(at);
        a.groupType = groupType;
        a.level = level;
        a.levelName = levelName;
        alarms.put(id, a);
        return a;
    }

    private void addSnap(String cameraId, String at) {
        Snap s = new Snap();
        s.contentId = "snap-" + (++seq);
        s.cameraId = cameraId;
        s.time = at;
        s.jpeg = SurveillanceMedia.jpeg(cameraId);
        snaps.put(s.contentId, s);
    }

    private JSONObject cameraJson(Camera c) throws JSONException {
        boolean collected = false;
        for (Favorite f : favorites.values()) {
            collected |= f.cameras.containsKey(c.id);
        }
        return new JSONObject().put("cameraId", c.id).put("cameraName", c.name).put("groupId", c.groupId)
                .put("collectStatus", collected ? 0 : 1).put("status", c.online ? 1 : 0).put("ptzType", c.ptzType)
                .put("longitude", c.longitude).put("latitude", c.latitude).put("azimuth", c.azimuth)
                .put("isShared", devices.get(c.devId).shared ? 1 : 0);
    }

    private JSONObject alarmJson(Alarm a) throws JSONException {
        return new JSONObject().put("alarmId", a.alarmId).put("alarmDevId", a.cameraId).put("alarmType", a.type)
                .put("alarmTime", a.time).put("clearTime", a.clearTime).put("alarmState", a.state)
                .put("confirmState", a.confirmState).put("addition", "").put("alarmLevel", a.level)
                .put("alarmLevelName", a.levelName).put("checkState", a.checkState)
                .put("alarmPic", baseUrl + "/snap/alarm-" + a.alarmId + ".jpg");
    }

    /** The alarm named by alarmId, if it belongs to the cameraId given (when one is given). */
    private Alarm alarmOf(JSONObject body) {
        Alarm alarm = alarms.get(body.optString("alarmId"));
        String cameraId = body.optString("cameraId");
        if (alarm == null || (!cameraId.isEmpty() && !alarm.cameraId.equals(cameraId))) {
            return null;
        }
        return alarm;
    }

    private List<Alarm> newestFirst() {
        List<Alarm> all = new ArrayList<>(alarms.values());
        Collections.sort(all, new Comparator<Alarm>() {

            @Override
            public int compare(Alarm a, Alarm b) {
                return b.time.compareTo(a.time);
            }
        });
        return all;
    }

    private List<Record> recordsOf(String cameraId) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (r.cameraId.equals(cameraId)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The error for a camera that can't stream now, or null when it can. */
    private JSONObject playable(Camera camera) throws JSONException {
        if (camera == null) {
            return error(CAMERA_NOT_EXIST, "camera not exist");
        }
        if (camera.stopped) {
            return error(CAMERA_STOPPED, "camera stopped");
        }
        if (!camera.online) {
            return error(CAMERA_OFFLINE, "camera offline");
        }
        return null;
    }

    private String playUrl(PhoneLive live) {
        return baseUrl + "/phonelive/" + live.liveId + ".flv";
    }

    /**
     * One page (pageNum from 1, pageSize default 20) of the list; writes pageNum, pageSize and
     * totalNum into pageOut.
     */
    private static <T> List<T> page(List<T> all, JSONObject pageIn, JSONObject pageOut) throws JSONException {
        int pageNum = pageIn == null ? 1 : Math.max(1, pageIn.optInt("pageNum", 1));
        int pageSize = pageIn == null ? 20 : pageIn.optInt("pageSize", 20);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        pageOut.put("pageNum", pageNum).put("pageSize", pageSize).put("totalNum", all.size());
        int from = (int) Math.min((long) (pageNum - 1) * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        return all.subList(from, to);
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User userByLogin(String loginName) {
        for (User u : users.values()) {
            if (u.loginName.equals(loginName)) {
                return u;
            }
        }
        return null;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("resultCode", SUCCESS).put("resultDesc", "success");
    }

    static JSONObject error(int code, String desc) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultDesc", desc);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5Padding with the key text's bytes, Base64 input; null when it doesn't decrypt. */
    private static String decrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), Charset.forName("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
