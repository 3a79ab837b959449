/*
 * Covers the main screen from launch: the login redirect, tab count following the community
 * setting, and the consent dialog. It also covers device reports and analytics, profile refresh
 * and stale tokens, the update dialog, pick-up tab notifications, double back to exit, tab choice
 * from an intent, dialog arguments across a recreate, and a stopped service. signedIn() stores a
 * real token from Backend before launch, so the app starts already signed in. The helpers find the
 * main activity and the dialogs by walking app.controllers from the top, and read tabs from the
 * bottom bar's item container.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.bean.LoginInfo;
import com.dormenix.kgparent.fragment.AlertDialog;
import com.dormenix.kgparent.fragment.AlertDialog4Service;
import com.dormenix.kgparent.fragment.AlertDialogOneBtn;
import com.dormenix.kgparent.fragment.EditDialog;
import com.dormenix.kgparent.fragment.ImgViewDiaglog;
import com.dormenix.kgparent.fragment.ProtocolDialog;
import com.dormenix.kgparent.fragment.ShareDialog;
import com.dormenix.kgparent.fragment.WebDialog;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.update.dialogfragment.UpdateDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.Backend;
import standin.LogCollector;
import standin.UpdateServer;

/** MainActivity's jobs (app-screens.md 3-14), from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final AppRun app = new AppRun();

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
        Backend.setAppScreen(0);
    }

    @Test
    public void withoutTokenLoginOpensOverMain() {
        app.launch();
        app.until(() -> app.top() instanceof LoginActivity);
        // Without a token the login screen opens over a main screen that keeps running, and no
        // agreement query is sent.
        assertFalse(main().isFinishing());
        assertTrue(Backend.requests("queryAgreement").isEmpty());
    }

    @Test
    public void loginGivesFiveTabsWithCommunityAndFourWithout() {
        app.launch();
        app.login(Backend.PHONE);
        MainActivity main = main();
        // With the community open there are five tabs, and the pager's adapter has five pages to
        // match.
        app.until(() -> tabs(main) == 5);
        assertEquals(5, pager(main).getAdapter().getCount());
        // Login also creates the storage client.
        assertNotNull(KinderGartenApplication.getObsClient());
        tab(main, 2).performClick();
        app.run(100);
        assertEquals(2, pager(main).getCurrentItem());

        // signed out and in again after the school closed the community
        Backend.setUserConfig("parentCommunityOpenStatus", "false");
        LoginActivity.startActivity(main);
        app.login(Backend.PHONE);
        app.until(() -> tabs(main) == 4);
        assertEquals(4, pager(main).getAdapter().getCount());
    }

    @Test
    public void pendingAgreementsAskUntilAcceptedAndDeclineExits() {
        // Signed in without consent, so launch shows the agreement dialog.
        signedIn(Backend.PHONE, false);
        app.launch();
        ProtocolDialog dialog = shown(ProtocolDialog.class);
        assertEquals("服务协议", text(dialog, R.id.protocol_tv_1));
        assertEquals("隐私协议", text(dialog, R.id.protocol_tv_2));
        // Declining closes every activity and records no consent.
        dialog.getView().findViewById(R.id.cancel_tv).performClick();
        app.run(100);
        assertTrue(app.controllers.isEmpty());
        assertTrue(Backend.agreed("par-1").isEmpty());

        app.launch();
        dialog = shown(ProtocolDialog.class);
        // The agreement link opens SubActivity; OK records both agreements, keeps main running and
        // stores the protocol URLs.
        dialog.getView().findViewById(R.id.protocol_tv_2).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), link.getComponent().getClassName());
        dialog.getView().findViewById(R.id.ok_tv).performClick();
        app.until(() -> Backend.agreed("par-1").size() == 2);
        assertFalse(main().isFinishing());
        assertTrue(PreferenceUtil.getProtocol().contains("agreement-privacy.html"));
    }

    @Test
    public void signedInMainReportsDeviceOnceAndDailyAndStartsAnalytics() {
        signedIn(Backend.PHONE, true);
        // Earlier analytics inits are counted first, so only one from this launch satisfies the
        // wait.
        int inits = LogCollector.inits().size();
        app.launch();
        // The report is done when the flag is cleared and the stored report day equals today's day
        // of year.
        app.until(() -> !PreferenceUtil.needReport()
                && PreferenceUtil.getReportDay() == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                && LogCollector.inits().size() > inits);
        assertEquals(2, Backend.reports().size());

        // A second launch the same day queries agreements again but sends no further report; the
        // 500 ms leave room for a late one.
        app.launch();
        app.until(() -> Backend.requests("queryAgreement").size() == 2);
        app.run(500);
        assertEquals(2, Backend.reports().size());
    }

    @Test
    public void profileIsRefreshedOrStaleTokenSendsToLogin() {
        signedIn(Backend.PHONE, true);
        app.launch();
        app.until(() -> !PreferenceUtil.needUpdateLatestInfo());
        assertEquals("stu-1", PreferenceUtil.getCurrentStudentId());
        assertNotNull(PreferenceUtil.getUserName());

        // A stale token with a refresh pending sends the app to login, clears the token and toasts
        // to log in again.
        PreferenceUtil.setAccessToken("stale");
        PreferenceUtil.setNeedUpdateLatestInfo(true);
        app.launch();
        app.until(() -> app.top() instanceof LoginActivity);
        assertNull(PreferenceUtil.getAccessToken());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_again), AppRun.toast());
    }

    @Test
    public void newerVersionShowsUpdateDialog() {
        UpdateServer.publish("YOUR_UPDATE_APP_KEY", "2.9.0", 290, "新版本", false, new byte[]{1, 2, 3});
        signedIn(Backend.PHONE, true);
        app.launch();
        // A published newer version makes launch show the update dialog and set the new-version
        // flag.
        shown(UpdateDialog.class);
        app.until(PreferenceUtil::hasNewVersion);
    }

    @Test
    public void pickUpTabClearsItsNotificationsAndShowsGuideOnce() {
        signedIn(Backend.PHONE, true);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        // Two notifications are posted and their ids stored as the comma list the pick-up tab
        // clears.
        nm.notify(7, n);
        nm.notify(8, n);
        PreferenceUtil.setReplyRecordNotiId("7,8,");
        app.launch();
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = main();
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        tab(main, 1).performClick();
        // Opening the tab sends one clear request, removes both notifications, empties the stored
        // list and leaves Backend with no unread messages of that type.
        app.until(() -> Backend.requests("clearMsg").size() == 1);
        assertEquals(0, shadowOf(nm).size());
        assertEquals("", PreferenceUtil.getReplyRecordNotiId());
        assertEquals(0, Backend.unread("par-1", "5"));

        // The guide mask is the last child of the content root once inflated from its ViewStub; a
        // tap hides it, and returning to the tab does not show it again.
        View mask = root.getChildAt(root.getChildCount() - 1);
        assertFalse(mask instanceof ViewStub);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        tab(main, 0).performClick();
        tab(main, 1).performClick();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        signedIn(Backend.PHONE, true);
        app.launch();
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = main();
        // The first back only toasts; the second, 50 ms later and so within two seconds, finishes
        // the activity.
        main.onBackPressed();
        app.run(50);
        assertEquals(main.getString(R.string.exit_tip), AppRun.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void indexExtraSelectsTab() {
        signedIn(Backend.PHONE, true);
        app.launch();
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = main();
        // A new intent with an index extra selects that pager page.
        controllerOf(main).newIntent(new Intent(main, MainActivity.class).putExtra("index", 2));
        app.run(100);
        assertEquals(2, pager(main).getCurrentItem());
    }

    @Test
    public void dialogsKeepTheirTextsThroughARecreate() {
        signedIn(Backend.PHONE, true);
        app.launch();
        app.until(() -> app.top() instanceof MainActivity);
        // Half a second first, so the startup dialogs and requests have settled before these are
        // shown.
        app.run(500);
        FragmentManager fm = main().getSupportFragmentManager();
        AlertDialog.getInstance("提示一", "确定退出吗？", "退出", "再想想").show(fm, "alert");
        AlertDialogOneBtn.getInstance("提示二", "已保存", "知道了").show(fm, "one");
        ProtocolDialog.getInstance("服务协议", "隐私协议", "u1", "u2").show(fm, "protocol");
        ShareDialog.getInstance("宝贝成长分享", "img.png", "page?id=1").show(fm, "share");
        EditDialog.getInstance("说点什么吧").show(fm, "edit");
        ImgViewDiaglog.getInstance(new ArrayList<>(Arrays.asList("a.png", "b.png")), "灯笼", 0, false, false).show(fm, "img");
        WebDialog.getInstance("xiu-1", 2, "par-1").show(fm, "web");
        app.run(300);

        // a rotation: the dialogs come back from the saved state with their arguments
        controllerOf(main()).recreate();
        app.run(300);
        fm = main().getSupportFragmentManager();
        assertEquals("提示一", text((DialogFragment) fm.findFragmentByTag("alert"), R.id.title_tv));
        assertEquals("再想想", text((DialogFragment) fm.findFragmentByTag("alert"), R.id.cancel_tv));
        assertEquals("已保存", text((DialogFragment) fm.findFragmentByTag("one"), R.id.message_tv));
        assertEquals("隐私协议", text((DialogFragment) fm.findFragmentByTag("protocol"), R.id.protocol_tv_2));
        assertEquals("page?id=1", fm.findFragmentByTag("share").getArguments().getString("link_url"));
        assertEquals("说点什么吧", ((EditText) fm.findFragmentByTag("edit").getView().findViewById(R.id.reply_et)).getHint().toString());
        assertEquals("灯笼", text((DialogFragment) fm.findFragmentByTag("img"), R.id.content_tv));
        assertEquals("2条评论", text((DialogFragment) fm.findFragmentByTag("web"), R.id.reply_count_tv));
    }

    @Test
    public void stoppedServiceOffersOnlyExit() {
        // With the service stopped, the exit dialog appears even before login; exit closes every
        // activity.
        Backend.setServiceStatus(1);
        app.launch();
        AlertDialog4Service onLogin = shown(AlertDialog4Service.class);
        onLogin.getView().findViewById(R.id.exit_tv).performClick();
        app.run(100);
        assertTrue(app.controllers.isEmpty());

        // Signed in, the same dialog shows over main, and exit finishes it.
        signedIn(Backend.PHONE, true);
        app.launch();
        AlertDialog4Service onMain = shown(AlertDialog4Service.class);
        MainActivity main = main();
        onMain.getView().findViewById(R.id.exit_tv).performClick();
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** A token of an earlier session stored as the login screen stores it, consent given or not. */
    private static void signedIn(String phone, boolean agreed) {
        // Makes the same sendSms and loginWithSms calls as the login screen, blocking on each,
        // then stores the token and user id. Both agreements are accepted only when agreed is
        // true, which keeps the consent dialog away.
        ApiService api = RetrofitServiceManager.getInstance().create(ApiService.class);
        api.sendSms(json("{\"projectCode\":\"edus-parent\",\"phone\":\"" + phone + "\",\"smsType\":\"3\"}")).blockingFirst();
        LoginInfo info = api.loginWithSms(json("{\"projectCode\":\"edus-parent\",\"phone\":\"" + phone
                + "\",\"verifyCode\":\"" + Backend.smsCode(phone) + "\"}")).blockingFirst();
        PreferenceUtil.setAccessToken(info.getResData().getToken().getToken());
        PreferenceUtil.setUserId(info.getResData().getUserId());
        if (agreed) {
            api.agreeAgreement(json("{\"ids\":[\"agr-1\",\"agr-2\"],\"agreementStatus\":1}")).blockingFirst();
        }
    }

    private static RequestBody json(String s) {
        // Wraps the JSON text as a UTF-8 JSON request body for the ApiService calls.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
    }

    /**
     * Searches from the top down, so the newest main activity is returned; it fails when there is
     * none.
     */
    private MainActivity main() {
        for (int i = app.controllers.size() - 1; i >= 0; i--) {
            Activity a = app.controllers.get(i).get();
            if (a instanceof MainActivity) {
                return (MainActivity) a;
            }
        }
        throw new AssertionError("no main screen");
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        // Matches by identity, so a recreated activity has its own controller.
        for (ActivityController<? extends Activity> c : app.controllers) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError();
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        // The array carries the match out of the lambda, which may only capture effectively final
        // locals. Only a dialog whose Dialog is showing counts, and the search stops after the
        // topmost activity holding one. Every activity is cast to FragmentActivity.
        Object[] found = new Object[1];
        app.until(() -> {
            for (int i = app.controllers.size() - 1; i >= 0 && found[0] == null; i--) {
                Activity a = app.controllers.get(i).get();
                for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                        found[0] = f;
                    }
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static String text(DialogFragment d, int id) {
        return ((android.widget.TextView) d.getView().findViewById(id)).getText().toString();
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.view_pager);
    }

    private static int tabs(MainActivity main) {
        // Counts the child views of the bottom bar's item container, one per tab.
        return ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildCount();
    }

    private static View tab(MainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(i);
    }
}
