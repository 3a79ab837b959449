/*
 * Drives the BelvilorSdk singleton through its public callback calls against SurveillanceServer.
 * That server is started once for the class, and the tests check the codes, data and server-side
 * effects that come back. Before each test the SDK is initialised with the server URL and then
 * given app credentials; tests that need a user set user credentials with updateUserAuth. Every
 * SDK call goes through call(), which passes a Reply as the callback and pumps the Robolectric
 * main looper until that callback has fired, so each test reads as a straight sequence. The server
 * and the SDK are shared by all tests: tests that change the password or phone number put them
 * back, and the per-test setup restores the app secret.
 */
package com.belvilor.surveillance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.belvilor.app.utils.FilePathUtil;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.surveillance.base.PageInfo;
import com.belvilor.surveillance.protocol.alarm.AlarmInfo;
import com.belvilor.surveillance.protocol.alarm.AlarmListResponse;
import com.belvilor.surveillance.protocol.alarm.AlarmSearch;
import com.belvilor.surveillance.protocol.alarm.AlarmStatisticsResponse;
import com.belvilor.surveillance.protocol.dev.CameraInfo;
import com.belvilor.surveillance.protocol.dev.CollectCamListResponse;
import com.belvilor.surveillance.protocol.dev.DevInfo;
import com.belvilor.surveillance.protocol.dev.DeviceListResponse;
import com.belvilor.surveillance.protocol.dev.FavoriteListResponse;
import com.belvilor.surveillance.protocol.dev.ReportInfo;
import com.belvilor.surveillance.protocol.dev.rightget.DevRightGetResponse;
import com.belvilor.surveillance.protocol.dev.snap.DevSnapReqBean;
import com.belvilor.surveillance.protocol.dev.snaplist.SnapBean;
import com.belvilor.surveillance.protocol.dev.snaplist.SnapListReqBean;
import com.belvilor.surveillance.protocol.dev.snaplist.SnapListResponse;
import com.belvilor.surveillance.protocol.live.PhoneLiveBean;
import com.belvilor.surveillance.protocol.live.PhoneLiveDetailResponse;
import com.belvilor.surveillance.protocol.live.PhoneLiveResponse;
import com.belvilor.surveillance.protocol.ptz.PtzPositionResponse;
import com.belvilor.surveillance.protocol.record.RecordInfo;
import com.belvilor.surveillance.protocol.record.RecordListResponse;
import com.belvilor.surveillance.protocol.record.SearchInfo;
import com.belvilor.surveillance.protocol.report.ReportConst;
import com.belvilor.surveillance.protocol.report.UsageInfo;
import com.belvilor.surveillance.protocol.sms.MessageSendJudgeResponse;
import com.belvilor.surveillance.protocol.sms.MessageVerifySendResponse;
import com.belvilor.surveillance.protocol.sms.UserPasswdResetResponse;
import com.belvilor.surveillance.protocol.sms.UserPhoneModResponse;
import com.belvilor.surveillance.protocol.user.UserInfoBean;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SurveillanceServer;

/**
 * The SDK's public calls, from its own entry (init, then app or user auth), against the
 * surveillance stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelvilorSdkTest {

    /**
     * getInstance hands every test instance the same SDK object, so state left by one test method,
     * such as credentials or the isInit flag, is seen by the next unless it is reset.
     */
    private final BelvilorSdk sdk = BelvilorSdk.getInstance();

    /**
     * Runs once per class, not per test, so server-side state (passwords, phone, favourites, alarm
     * checks, snaps, reports) carries from one test method to the next.
     */
    @BeforeClass
    public static void startServer() {
        SurveillanceServer.start();
    }

    @Before
    public void initSdk() {
        // init comes before updateAppAuth; errorsComeBackThroughCallback shows that calls made
        // while isInit is false fail with 102002 instead of reaching the server.
        sdk.init(RuntimeEnvironment.getApplication(), SurveillanceServer.url());
        // Re-applied for every test because errorsComeBackThroughCallback ends by installing a
        // wrong secret; without this, any test running after it would get 401 on every call.
        sdk.updateAppAuth(SurveillanceServer.APP_ID, SurveillanceServer.APP_SECRET);
    }

    @Test
    public void loginHeartbeatAliasPasswordLogout() {
        // The user credentials are stored before userLogin, which itself is given only the phone
        // number.
        sdk.updateUserAuth(SurveillanceServer.USER_NAME, SurveillanceServer.USER_PASSWORD);
        Reply<UserInfoBean> login = call((ApiCallback<UserInfoBean> cb) -> sdk.userLogin(SurveillanceServer.USER_PHONE, cb));
        // Throughout these tests a code of 0 is the success answer; any other value is the
        // server's or the SDK's error code.
        assertEquals(0, login.code);
        assertEquals(SurveillanceServer.USER_ID, login.data.getUserId());
        assertFalse(login.data.getToken().isEmpty());

        assertEquals(0, call((ApiCallback<String> cb) -> sdk.sendHeartBeat(SurveillanceServer.USER_ID, cb)).code);
        assertEquals(0, call((ApiCallback<BaseResponse> cb) -> sdk.setUserAlias("Mum", cb)).code);
        // Changes the server-side password while the SDK still holds the old one, so the next user
        // call is expected to fail with 401.
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.userChangePassword(SurveillanceServer.USER_PASSWORD, "pwd-2", cb)).code);
        assertEquals(401, call((ApiCallback<BaseResponse> cb) -> sdk.setUserAlias("Mum", cb)).code);
        // The SDK must be told the new password before the change back can authenticate.
        sdk.updateUserAuth(SurveillanceServer.USER_NAME, "pwd-2");
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.userChangePassword("pwd-2", SurveillanceServer.USER_PASSWORD, cb)).code);
        // Restores both the server password and the SDK's copy, because later tests share the same
        // server and singleton.
        sdk.updateUserAuth(SurveillanceServer.USER_NAME, SurveillanceServer.USER_PASSWORD);

        assertEquals(0, call((ApiCallback<String> cb) -> sdk.userLogout(SurveillanceServer.USER_ID, login.data.getToken(), cb)).code);
        // After logout the same user's heartbeat is expected to be refused with 100006.
        assertEquals(100006, call((ApiCallback<String> cb) -> sdk.sendHeartBeat(SurveillanceServer.USER_ID, cb)).code);
    }

    @Test
    public void smsCodeResetsPasswordAndPhoneChanges() {
        String phone = SurveillanceServer.USER_PHONE;
        // SMS flow in order: ask whether a message may be sent for RESET_PASSWD, send it, then
        // read the issued code back from the server's test helper.
        assertEquals(0, call((ApiCallback<MessageSendJudgeResponse> cb) -> sdk.msgSendJudge(phone, "RESET_PASSWD", cb)).code);
        assertEquals(0, call((ApiCallback<MessageVerifySendResponse> cb) -> sdk.msgVerifySend(phone, cb)).code);
        String code = SurveillanceServer.smsCode(phone);
        // Appending "9" makes the code wrong; the next line expects the right code still to work,
        // so one failed attempt must not void it.
        assertEquals(100006, call((ApiCallback<UserPasswdResetResponse> cb) -> sdk.resetPassword(phone, "pwd-3", code + "9", cb)).code);
        assertEquals(0, call((ApiCallback<UserPasswdResetResponse> cb) -> sdk.resetPassword(phone, "pwd-3", code, cb)).code);
        // After the reset the SDK needs the new password pwd-3 so that changing it back to
        // USER_PASSWORD authenticates.
        sdk.updateUserAuth(SurveillanceServer.USER_NAME, "pwd-3");
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.userChangePassword("pwd-3", SurveillanceServer.USER_PASSWORD, cb)).code);

        assertEquals(0, call((ApiCallback<UserPhoneModResponse> cb) -> sdk.resetPhone(SurveillanceServer.USER_ID, "13800000009", cb)).code);
        // Once the phone has moved to the new number, sending a code to the old one is expected to
        // give 100021.
        assertEquals(100021, call((ApiCallback<MessageVerifySendResponse> cb) -> sdk.msgVerifySend(phone, cb)).code);
        // Puts the original phone back so other tests that use USER_PHONE keep working.
        assertEquals(0, call((ApiCallback<UserPhoneModResponse> cb) -> sdk.resetPhone(SurveillanceServer.USER_ID, phone, cb)).code);
    }

    @Test
    public void cameraAndDeviceListsAndRights() {
        Reply<List<CameraInfo>> cameras = call((ApiCallback<List<CameraInfo>> cb) -> sdk.getCameraList(cb));
        assertEquals(0, cameras.code);
        List<String> own = ids(cameras.data);
        // cam-201 is left out of this list even though other tests stream, snap and collect it, so
        // the list is not every camera the SDK can reach.
        assertTrue(own.containsAll(List.of("cam-101", "cam-102", "cam-103")));
        assertFalse(own.contains("cam-201"));
        assertTrue(cameras.data.get(own.indexOf("cam-101")).isCollected());
        assertFalse(cameras.data.get(own.indexOf("cam-103")).isOnline());

        // The no-argument getDeviceList leaves dev-2 out, while passing true on the next line
        // brings it in.
        assertFalse(devIds(call((ApiCallback<DeviceListResponse> cb) -> sdk.getDeviceList(cb)).data).contains("dev-2"));
        assertTrue(devIds(call((ApiCallback<DeviceListResponse> cb) -> sdk.getDeviceList(true, cb)).data).contains("dev-2"));
        Reply<DeviceListResponse> hvs = call((ApiCallback<DeviceListResponse> cb) -> sdk.getHvsDeviceList(false, cb));
        assertEquals("cam-301", hvs.data.getDevList().get(0).getCameraList().get(0).getId());

        // cam-101 has the ptz right ("1") and cam-102 lacks it ("0"), which matches the PTZ test
        // where control of cam-102 is refused.
        assertEquals("1", call((ApiCallback<DevRightGetResponse> cb) -> sdk.devRightGet("ptz", "cam-101", cb)).data.getValue());
        assertEquals("0", call((ApiCallback<DevRightGetResponse> cb) -> sdk.devRightGet("ptz", "cam-102", cb)).data.getValue());
    }

    @Test
    public void liveUrlForTwoCameras() {
        Reply<String> first = call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("cam-101", cb));
        Reply<String> second = call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("cam-201", 2, 0, cb));
        // The short form gives stream 1 as .flv; passing stream 2 with 0 gives cam-201 as url +
        // "/live/cam-201.m3u8?stream=2".
        assertEquals(SurveillanceServer.url() + "/live/cam-101.flv?stream=1", first.data);
        assertEquals(SurveillanceServer.url() + "/live/cam-201.m3u8?stream=2", second.data);
    }

    @Test
    public void recordListAndUrl() {
        SearchInfo search = new SearchInfo();
        // A range from 2000 to 2999 is wide enough that every cam-101 record matches, so only
        // paging limits the result.
        search.setBeginTime("2000-01-01 00:00:00");
        search.setEndTime("2999-01-01 00:00:00");
        Reply<RecordListResponse> list = call((ApiCallback<RecordListResponse> cb) -> sdk.getCameraRecordList("cam-101", search, 1, 2, cb));
        assertEquals(0, list.code);
        // Page 1 with size 2 over 3 matching records reports a total of 3 but returns 2 records.
        assertEquals(3, list.data.getPageInfo().getTotalNum());
        assertEquals(2, list.data.getRecordList().size());

        RecordInfo record = list.data.getRecordList().get(1);
        Reply<String> url = call((ApiCallback<String> cb) -> sdk.getCameraRecordUrl("cam-101", record, cb));
        // The record URL is built from the record's id and, like live, uses the .flv form with
        // stream=1.
        assertEquals(SurveillanceServer.url() + "/record/" + record.getId() + ".flv?stream=1", url.data);
    }

    @Test
    public void ptzControlMovesPosition() {
        int pan = call((ApiCallback<PtzPositionResponse> cb) -> sdk.ptzCameraPosition("cam-101", cb)).data.getPan();
        // The step is given as the string "15"; the final argument is passed as null.
        assertEquals(0, call((ApiCallback<Void> cb) -> sdk.controlCameraPtz("cam-101", "PTZ_RIGHT", "15", null, cb)).code);
        // Pan wraps at 360: a starting pan of 350 is expected to read (350 + 15) % 360 = 5
        // afterwards.
        assertEquals((pan + 15) % 360, call((ApiCallback<PtzPositionResponse> cb) -> sdk.ptzCameraPosition("cam-101", cb)).data.getPan());
        // cam-102 lacks the ptz right, so control is expected to be rejected with 200021.
        assertEquals(200021, call((ApiCallback<Void> cb) -> sdk.controlCameraPtz("cam-102", "PTZ_RIGHT", "15", null, cb)).code);
    }

    @Test
    public void alarmCalls() {
        Reply<AlarmListResponse> open = call((ApiCallback<AlarmListResponse> cb) -> sdk.getAlarmList(new PageInfo(1, 10), new AlarmSearch(), cb));
        // alarmIds keeps list order, so this asserts the order alm-2 then alm-1; index 1 is
        // therefore alm-1.
        assertEquals(List.of("alm-2", "alm-1"), alarmIds(open.data.getAlarmList()));
        AlarmInfo moved = open.data.getAlarmList().get(1);

        // alm-1 is marked checked with its own alarm time, so the check-state filter on the next
        // lines returns only that alarm.
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.setAlarmCheck("cam-101", 0, "alm-1", moved.getAlarmTime(), true, cb)).code);
        AlarmSearch checked = new AlarmSearch();
        checked.setCheckState(AlarmInfo.ALARM_CHECK_RESULT_TRUE);
        assertEquals(List.of("alm-1"), alarmIds(call((ApiCallback<AlarmListResponse> cb) -> sdk.getAlarmExList(checked, cb)).data.getAlarmList()));

        int confirmed = call((ApiCallback<AlarmStatisticsResponse> cb) -> sdk.getAlarmStatistics("cam-102", cb)).data.getConfirmNum();
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.setAlarmConfirm("cam-102", "alm-2", "", 0, cb)).code);
        // Confirming one cam-102 alarm raises the confirm count by exactly one, measured against
        // the count read just before.
        assertEquals(confirmed + 1, call((ApiCallback<AlarmStatisticsResponse> cb) -> sdk.getAlarmStatistics("cam-102", cb)).data.getConfirmNum());

        assertEquals(SurveillanceServer.url() + "/snap/alarm-alm-1.jpg", call((ApiCallback<String> cb) -> sdk.getAlarmSnap("alm-1", moved.getAlarmTime(), 0, cb)).data);
        assertTrue(call((ApiCallback<String> cb) -> sdk.getAlarmConfigGet(cb)).data.contains("ALARM_AI_FIRE_DETECTION"));
        // The recent list holds four alarms in the order alm-4 to alm-1, while the first page of
        // getAlarmList above held only two.
        assertEquals(List.of("alm-4", "alm-3", "alm-2", "alm-1"), alarmIds(call((ApiCallback<AlarmListResponse> cb) -> sdk.getAlarmRecent(cb)).data.getAlarmList()));
    }

    @Test
    public void deviceSnapshotsAppearInSnapList() {
        DevSnapReqBean snap = new DevSnapReqBean();
        snap.setCameraId("cam-201");
        snap.setSnapNum("2");
        snap.setSpace("1");
        // Asks cam-201 for two snapshots one apart; the snap list then expects exactly 2, so no
        // other test may snap cam-201.
        assertEquals(0, call((ApiCallback<BaseResponse> cb) -> sdk.getDevSnap(snap, cb)).code);

        SnapListReqBean query = new SnapListReqBean();
        query.setCameraList(new ArrayList<>(Collections.singletonList("cam-201")));
        query.setPageNum(1);
        query.setPageSize(50);
        Reply<SnapListResponse> list = call((ApiCallback<SnapListResponse> cb) -> sdk.getSnapList(query, cb));
        assertEquals(2, list.data.getSnapList().size());
        SnapBean first = list.data.getSnapList().get(0);
        assertEquals("cam-201", first.getCameraId());
        // Each snap URL sits under the server's /snap/ path.
        assertTrue(first.getUrl().startsWith(SurveillanceServer.url() + "/snap/"));
    }

    @Test
    public void favouriteCalls() {
        Reply<String> added = call((ApiCallback<String> cb) -> sdk.addFavorite("操场", "fav-1", cb));
        // The data of addFavorite is the new favourite's id, which every later call in this test
        // uses.
        String id = added.data;
        assertTrue(favoriteIds(call((ApiCallback<FavoriteListResponse> cb) -> sdk.getFavoriteList(cb)).data).contains(id));

        assertEquals(0, call((ApiCallback<String> cb) -> sdk.getCollectCam(id, "cam-201", "操场东", true, cb)).code);
        Reply<CollectCamListResponse> collected = call((ApiCallback<CollectCamListResponse> cb) -> sdk.getCollectCamList(null, id, cb));
        assertEquals(List.of("cam-201"), ids(collected.data.getCameraList()));
        assertTrue(ids(call((ApiCallback<CollectCamListResponse> cb) -> sdk.getCollectCamList(cb)).data.getCameraList()).contains("cam-201"));
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.getCollectCam(id, "cam-201", "操场东", false, cb)).code);

        // The delete call answers with the id it removed.
        assertEquals(id, call((ApiCallback<String> cb) -> sdk.deleteFavorite(id, cb)).data);
        assertFalse(favoriteIds(call((ApiCallback<FavoriteListResponse> cb) -> sdk.getFavoriteList(cb)).data).contains(id));
    }

    @Test
    public void phoneLiveCalls() {
        Reply<PhoneLiveResponse> started = call((ApiCallback<PhoneLiveResponse> cb) -> sdk.startPhoneLive("家长会", 1, cb));
        String liveId = started.data.getLiveId();
        // The push URL is the server URL plus "/push/" plus the live id, and a restart keeps the
        // same id.
        assertEquals(SurveillanceServer.url() + "/push/" + liveId, started.data.getLivePushUrl());
        assertEquals(liveId, call((ApiCallback<PhoneLiveResponse> cb) -> sdk.restartPhoneLive(liveId, cb)).data.getLiveId());

        List<PhoneLiveBean> lives = call((ApiCallback<List<PhoneLiveBean>> cb) -> sdk.queryPhoneLiveList(1, cb)).data;
        // Index 0 is expected to be the live just started.
        assertEquals("家长会", lives.get(0).getLiveTitle());

        assertEquals(0, call((ApiCallback<Void> cb) -> sdk.stopPhoneLive(liveId, cb)).code);
        Reply<PhoneLiveDetailResponse> detail = call((ApiCallback<PhoneLiveDetailResponse> cb) -> sdk.queryPhoneLiveDetail(liveId, cb));
        // Once stopped, the detail reports PUSH_STOP.
        assertEquals(PhoneLiveDetailResponse.PUSH_STOP, detail.data.getLiveStatus());
    }

    @Test
    public void statAndUsageReportsReachServer() {
        ReportInfo report = new ReportInfo();
        report.setStatType("live_view");
        report.setStatValue("3");
        assertEquals(0, call((ApiCallback<String> cb) -> sdk.setStatReport(report, cb)).code);
        List<org.json.JSONObject> stats = SurveillanceServer.statReports();
        // The server keeps every stat report, so the newest one (the last entry) is the one just
        // sent.
        assertEquals("live_view", stats.get(stats.size() - 1).optString("statType"));

        UsageInfo usage = new UsageInfo();
        usage.setUserId(SurveillanceServer.USER_ID);
        usage.setUsageCode(ReportConst.USAGE_CAM_LIVE_PLAY);
        assertEquals(0, call((ApiCallback<BaseResponse> cb) -> sdk.reportUsage(usage, cb)).code);
        usage.setUsageCode(42);
        // Usage code 42 is refused with 100006, and the next check expects the last recorded usage
        // to still be USAGE_CAM_LIVE_PLAY, so a refused report is not stored.
        assertEquals(100006, call((ApiCallback<BaseResponse> cb) -> sdk.reportUsage(usage, cb)).code);
        List<org.json.JSONObject> usages = SurveillanceServer.usageReports();
        assertEquals(ReportConst.USAGE_CAM_LIVE_PLAY, usages.get(usages.size() - 1).optInt("usageCode"));
    }

    @Test
    public void cameraNameSurvivesJsonRoundTrip() {
        CameraInfo camera = new CameraInfo();
        camera.setId("cam-101");
        camera.setName("大一班");
        CameraInfo back = new CameraInfo();
        // parseFrom reads what toJson wrote, so the non-ASCII name must survive encoding both
        // ways.
        back.parseFrom(camera.toJson());
        assertEquals("cam-101", back.getId());
        assertEquals("大一班", back.getName());
    }

    @Test
    public void fileProviderUriUnderAppFilesResolvesToAppFilesDir() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".fileprovider/files_root/snap/a.jpg");
        // where a device keeps getExternalFilesDir(null)
        File expected = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/files/snap/a.jpg");
        // The files_root segment maps to the app's external files folder:
        // .../files_root/snap/a.jpg becomes <external
        // storage>/Android/data/<package>/files/snap/a.jpg.
        assertEquals(expected.getPath(), FilePathUtil.getUriPath(app, uri));
    }

    @Test
    public void errorsComeBackThroughCallback() throws Exception {
        // isInit is private, so reflection sets it to false to get the not-initialised path
        // without a fresh SDK instance.
        Field isInit = BelvilorSdk.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(sdk, false);
        try {
            Reply<String> beforeInit = call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("cam-101", cb));
            assertEquals(102002, beforeInit.code);
            // Even a failure before init is delivered through the callback, and the call returns
            // an empty request id.
            assertEquals("", beforeInit.requestId);
        } finally {
            // Restored in finally so that a failed assertion still leaves the shared singleton
            // initialised for the rest of this test and for later tests.
            isInit.set(sdk, true);
        }
        assertEquals(102001, call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("", cb)).code);
        // Both an empty camera id and a phone-live type of 3 (the phone-live test uses 1) are
        // expected to give 102001.
        assertEquals(102001, call((ApiCallback<PhoneLiveResponse> cb) -> sdk.startPhoneLive("家长会", 3, cb)).code);

        Reply<String> unknown = call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("cam-999", cb));
        assertFalse(unknown.ok);
        assertEquals(3100017, unknown.code);
        // cam-103, which the camera list reports as offline, gives 3100006, while the unknown
        // cam-999 gives 3100017.
        assertEquals(3100006, call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("cam-103", cb)).code);

        sdk.updateAppAuth(SurveillanceServer.APP_ID, "wrong-secret");
        // A wrong secret makes the server answer 401; initSdk puts the right secret back before
        // the next test.
        assertEquals(401, call((ApiCallback<String> cb) -> sdk.getCameraLiveUrl("cam-101", cb)).code);
    }

    // ------------------------------------------------------------------ helpers

    static final class Reply<T> implements ApiCallback<T> {
        /**
         * volatile because the callback may run on a thread other than the one polling in call().
         * Since done is written after the other fields, seeing done as true also makes ok, code
         * and data visible.
         */
        volatile boolean done;
        boolean ok;
        int code;
        T data;
        /**
         * Not set by the callback: call() stores here whatever the SDK call itself returned.
         */
        String requestId;

        @Override
        public void onResponse(boolean isSuccess, int errCode, T data) {
            this.ok = isSuccess;
            this.code = errCode;
            this.data = data;
            // Set last so that a reader who sees done also sees the values written above it.
            this.done = true;
        }
    }

    /** Makes the call and runs the main looper until its callback has come. */
    static <T> Reply<T> call(Function<ApiCallback<T>, String> api) {
        Reply<T> reply = new Reply<>();
        // The Reply is the callback, and the SDK call's return value becomes requestId before any
        // waiting starts.
        reply.requestId = api.apply(reply);
        long end = System.currentTimeMillis() + 15000;
        while (!reply.done && System.currentTimeMillis() < end) {
            // Runs callbacks that have been posted to the Robolectric main looper; without this,
            // answers delivered on the main thread would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background work such as network threads move forward
                // between looper passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The loop also ends at the 15 s deadline, so a missing callback fails here instead of
        // hanging the test.
        assertTrue("no answer within 15 s", reply.done);
        return reply;
    }

    /**
     * ids, devIds, alarmIds and favoriteIds each map a list to its ids in the same order, which
     * lets tests compare them with List.of.
     */
    private static List<String> ids(List<CameraInfo> cameras) {
        List<String> ids = new ArrayList<>();
        for (CameraInfo c : cameras) {
            ids.add(c.getId());
        }
        return ids;
    }

    private static List<String> devIds(DeviceListResponse response) {
        List<String> ids = new ArrayList<>();
        for (DevInfo d : response.getDevList()) {
            ids.add(d.getId());
        }
        return ids;
    }

    private static List<String> alarmIds(List<AlarmInfo> alarms) {
        List<String> ids = new ArrayList<>();
        for (AlarmInfo a : alarms) {
            ids.add(a.getAlarmId());
        }
        return ids;
    }

    private static List<String> favoriteIds(FavoriteListResponse response) {
        List<String> ids = new ArrayList<>();
        for (FavoriteListResponse.FavoriteInfo f : response.getFavoriteList()) {
            ids.add(f.getFavoriteId());
        }
        return ids;
    }
}
