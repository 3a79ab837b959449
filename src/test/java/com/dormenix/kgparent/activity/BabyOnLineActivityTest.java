/*
 * Drives the live class camera screen from app launch under Robolectric. Each test resets state,
 * logs in, and taps the home tab's baby-online entry through enter(). It then checks views, the
 * Backend request log and the private video controller. Backend state (an order, a trial, removed
 * class cameras, an offline lens) is set before enter() or during play, so it decides what the
 * screen loads. Time moves only by hand: the Choreographer is paused in setup and resumed after
 * each test, and minute() advances the main looper one minute and waits for the status check this
 * brings.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilor.app.media.MediaStatus;
import com.belvilor.surveillance.media.AcVideoPlayController;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.event.PayResultEvent;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.fragment.PriceInfoDialog;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.Backend;
import standin.SurveillanceServer;

/**
 * The live class camera (jobs 56-63) from the app's start: logged in, the home tab's baby-online
 * entry, against the backend and surveillance stand-ins. The backend gives no order and no trial;
 * only these tests' own Backend.giveOrder / giveTrial do.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyOnLineActivityTest {

    /**
     * The logged-in parent's id as Backend records it; the trial is granted per parent, while
     * orders and camera removal are keyed by the child read after login.
     */
    private static final String PARENT = "par-1";

    /**
     * One AppRun per test instance; it keeps the activity controllers launched so far and the
     * helpers that click, run the looper and wait on conditions.
     */
    private final AppRun app = new AppRun();
    /**
     * Student id of the logged-in parent, read only after login has stored it; Backend.giveOrder
     * and removeClassCameras take this id.
     */
    private String child;

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the servers once for the class; each test then only resets their state in the
        // setup below.
        AppRun.standIns();
    }

    @Before
    public void loggedIn() throws Exception {
        // Reset comes before launch, so no preferences or Backend state from an earlier test reach
        // this one.
        AppRun.fresh();
        // frames come as the clock moves: otherwise each frame of the spinners moves the clock
        ShadowChoreographer.setPaused(true);
        // Launch then login: the student id is only available once login has completed.
        app.launch();
        app.login(Backend.PHONE);
        child = PreferenceUtil.getCurrentStudentId();
    }

    @org.junit.After
    public void framesAsBefore() {
        // Paused frames are static Robolectric state, so they are resumed here to leave later
        // tests unaffected.
        ShadowChoreographer.setPaused(false);
    }

    /** The home tab's baby-online entry; returns once the camera info has arrived. */
    private BabyOnLineActivity enter() {
        // Waits for the home tab to be inflated, since clicking before the entry exists would find
        // no view.
        app.until(() -> app.top().findViewById(R.id.baby_on_line_iv) != null);
        app.click(R.id.baby_on_line_iv);
        // The loading layout turning GONE marks that the camera info answer has been applied;
        // checks made earlier would see the layout's default texts.
        app.until(() -> app.top() instanceof BabyOnLineActivity
                && app.top().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return (BabyOnLineActivity) app.top();
    }

    private static String text(BabyOnLineActivity a, int id) {
        return AppRun.text(a, id);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(BabyOnLineActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the private controller field by reflection; if the field is renamed, every caller
     * fails with an AssertionError.
     */
    private static AcVideoPlayController player(BabyOnLineActivity a) {
        try {
            Field f = BabyOnLineActivity.class.getDeclaredField("mPlayController");
            f.setAccessible(true);
            return (AcVideoPlayController) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps play (the TextureView has its surface, as on screen) and waits for the picture. */
    private void play(BabyOnLineActivity a) {
        // An off-screen TextureView has no SurfaceTexture here, so one is attached only when
        // missing; a second play on the same screen keeps the earlier one.
        TextureView surface = a.findViewById(R.id.player_surface);
        if (!surface.isAvailable()) {
            surface.setSurfaceTexture(new SurfaceTexture(0));
        }
        app.click(R.id.play_iv);
        AcVideoPlayController player = player(a);
        // Waits for both the controller's PLAYING status and the fullscreen button, which the
        // screen shows once the picture is up.
        app.until(() -> player.isInStatus(MediaStatus.PLAYING) && shown(a, R.id.btn_fullscreen));
    }

    /** Lets a minute pass and waits for the status check it brings. */
    private void minute() {
        // Counts earlier status requests so that the wait below ends on the check this minute
        // causes, not on an older one.
        int n = Backend.requests("getCameraStatus").size();
        // With frames paused, idleFor moves the main looper clock sixty seconds and runs every
        // task that falls due in that span, including the minute's status check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        app.until(() -> Backend.requests("getCameraStatus").size() > n);
        // One more second lets the status answer be handled on the main thread before the caller
        // asserts.
        app.run(1000);
    }

    @Test
    public void withoutOrderOrTrialShowsInfoPriceAndBuysWithTheBill() {
        BabyOnLineActivity a = enter();
        // Without an order or a trial the screen shows the not-opened state, the classroom's
        // all-day hours and the trial-ended tip, with play disabled and the area list hidden.
        assertEquals("当前状态：未开通", text(a, R.id.state_tv));
        assertEquals("摄像头开放时间为：00:00-23:59", text(a, R.id.open_time_tv));
        assertEquals("大一班教室", text(a, R.id.class_tv));
        assertEquals(a.getString(R.string.try_end), text(a, R.id.tip_tv));
        assertFalse(a.findViewById(R.id.play_iv).isEnabled());
        assertFalse(shown(a, R.id.area_rv));

        // play asks for no stream
        a.findViewById(R.id.play_iv).performClick();
        // performClick calls the listener even on a disabled view, so this checks the activity's
        // own guard: half a second later no camera id was requested.
        app.run(500);
        assertTrue(Backend.requests("getCameraID").isEmpty());

        app.click(R.id.price_tv);
        // The price dialog is found by type among the activity's fragments; a missing dialog fails
        // the assertNotNull below.
        DialogFragment price = (DialogFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PriceInfoDialog).findFirst().orElse(null);
        assertNotNull(price);
        assertTrue(((TextView) price.getDialog().findViewById(R.id.content_tv)).getText().toString().startsWith("本服务"));
        // Its OK button dismisses it, and after 300 ms it is no longer among the fragments.
        price.getDialog().findViewById(R.id.ok_tv).performClick();
        app.run(300);
        assertFalse(a.getSupportFragmentManager().getFragments().contains(price));

        assertTrue(shown(a, R.id.buy_tv));
        a.findViewById(R.id.buy_tv).performClick();
        // The buy tap is read back from the recorded started intents; its config extra carries the
        // order page URL with a JSON params query naming the month bill.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TurnPageEvent page = (TurnPageEvent) order.getSerializableExtra("config");
        assertTrue(page.getUrl(), page.getUrl().contains(Constants.ORDER_SUBMISSION + "?params={"));
        assertTrue(page.getUrl(), page.getUrl().contains("\"billId\":\"bill-month\""));

        // paid on the order page: the info is loaded again 4 s later
        Backend.giveOrder(child, 30);
        EventBus.getDefault().post(new PayResultEvent(true));
        // After 3 s the state still reads not opened, which shows the reload waits; until() then
        // runs the remaining delay until the expiry date appears.
        app.run(3000);
        assertEquals("当前状态：未开通", text(a, R.id.state_tv));
        app.until(() -> text(a, R.id.state_tv).startsWith("有效期至："));
        // The 30 days passed to giveOrder come back as the remaining-days text.
        assertEquals("距离到期还有30天", text(a, R.id.expire_days_tv));
    }

    @Test
    public void classWithoutCameraAppliesOnce() {
        // With the class cameras removed before entry, the buy button turns into an apply button,
        // the price link hides and the no-camera text shows.
        Backend.removeClassCameras(child);
        BabyOnLineActivity a = enter();
        app.until(() -> text(a, R.id.buy_tv).equals("申请开通"));
        assertFalse(shown(a, R.id.price_tv));
        assertTrue(shown(a, R.id.no_camera_tv));

        // One tap applies: the button then reads applied and is disabled, and Backend has exactly
        // one apply request.
        app.click(R.id.buy_tv);
        app.until(() -> text(a, R.id.buy_tv).equals("已申请"));
        assertFalse(a.findViewById(R.id.buy_tv).isEnabled());
        assertEquals(1, Backend.requests("babyOnLineApply").size());
    }

    @Test
    public void orderPlaysThroughTheSdkChecksEachMinuteGoesFullscreenAndStopsOnLeaving() {
        Backend.giveOrder(child, 30);
        BabyOnLineActivity a = enter();
        // With an order the area list holds two entries; the area test below uses position 0 as
        // the classroom and 1 as the yard.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.area_rv)).getAdapter().getItemCount());

        play(a);
        // watchType 2 marks an ordered watch; the trial test expects 1.
        assertTrue(Backend.requests("getCameraID").get(0).contains("\"watchType\":\"2\""));
        // Playing has stored the surveillance server's base URL and its app id and secret, joined
        // by a comma, in preferences.
        assertEquals(SurveillanceServer.url(), PreferenceUtil.getBelviLorBaseUrl());
        assertEquals(SurveillanceServer.APP_ID + "," + SurveillanceServer.APP_SECRET, PreferenceUtil.getBelviLorAppIdSecret());
        assertFalse(shown(a, R.id.play_iv));
        assertFalse(shown(a, R.id.progress_bar));

        // One minute adds exactly one status check, and the stream keeps playing after it.
        int checks = Backend.requests("getCameraStatus").size();
        minute();
        assertEquals(checks + 1, Backend.requests("getCameraStatus").size());
        assertTrue(player(a).isMediaPlaying());

        // fullscreen turns landscape; back returns to portrait before leaving
        app.click(R.id.btn_fullscreen);
        // The fullscreen tap only requests landscape; rotate() then applies the matching
        // configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertFalse(shown(a, R.id.back_iv));
        // In fullscreen the first back only returns to portrait, so the activity is not finishing
        // and its back icon shows again.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertFalse(a.isFinishing());
        assertTrue(shown(a, R.id.back_iv));

        // leaving stops the player and its status checks
        AcVideoPlayController player = player(a);
        a.onBackPressed();
        app.until(a::isDestroyed);
        app.run(1000);
        assertFalse(player.isMediaPlaying());
        checks = Backend.requests("getCameraStatus").size();
        // Two minutes would bring two more checks if the timer still ran, so an unchanged count
        // shows that leaving stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        app.run(1000);
        assertEquals(checks, Backend.requests("getCameraStatus").size());
    }

    @SuppressWarnings("unchecked")
    private void rotate(int orientation) {
        // Copies the current configuration, changes only its orientation and hands it to the top
        // controller, the last in app.controllers; the unchecked cast expects BabyOnLineActivity
        // there.
        Configuration c = new Configuration(app.top().getResources().getConfiguration());
        c.orientation = orientation;
        ((ActivityController<BabyOnLineActivity>) app.controllers.get(app.controllers.size() - 1)).configurationChange(c);
        // A short run lets the activity handle the change before the caller asserts.
        app.run(100);
    }

    @Test
    public void anotherAreaSwitchesTheLensAndAnOfflineCameraStopsPlay() {
        Backend.giveOrder(child, 30);
        BabyOnLineActivity a = enter();
        play(a);

        // the yard, tapped while the classroom plays: its name and hours, and play asks for its lens
        RecyclerView areas = a.findViewById(R.id.area_rv);
        // Tapping the yard while the classroom plays pauses the stream and shows play again, with
        // the yard's name and its two open periods joined by a comma.
        areas.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.until(() -> player(a).isInStatus(MediaStatus.PAUSE) && shown(a, R.id.play_iv));
        assertEquals("户外操场", text(a, R.id.class_tv));
        assertEquals("摄像头开放时间为：08:00-11:30,14:00-17:30", text(a, R.id.open_time_tv));
        app.click(R.id.play_iv);
        // Play then sends a second camera id request, and that request names the yard's lens.
        app.until(() -> Backend.requests("getCameraID").size() == 2);
        assertTrue(Backend.requests("getCameraID").get(1).contains("\"lensId\":\"lens-public-1\""));

        // back to the classroom, which goes offline while it plays
        app.run(1000);
        areas.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.run(300);
        assertEquals("大一班教室", text(a, R.id.class_tv));
        play(a);
        // The classroom lens goes offline while it plays; the next minute's status check finds it,
        // pauses play, shows the offline tip and disables play.
        Backend.setCameraOnline("lens-class-1", false);
        minute();
        app.until(() -> player(a).isInStatus(MediaStatus.PAUSE));
        assertEquals(a.getString(R.string.device_offline), text(a, R.id.tip_tv));
        assertFalse(a.findViewById(R.id.play_iv).isEnabled());
    }

    @Test
    public void anAreaWithoutOpenTimesShowsItsEmptyHours() {
        BabyOnLineActivity a = enter();
        // Calls videoClick directly with an area built by hand whose open-time list is empty; the
        // hours text then ends right after its prefix.
        com.dormenix.kgparent.bean.CameraAuthInfo info = new com.dormenix.kgparent.bean.CameraAuthInfo();
        info.setLensId("lens-new-1");
        info.setPositionName("新教室");
        info.setCameraStatus(1);
        info.setInCameraOpenTime(1);
        info.setOpenTimeList(new java.util.ArrayList<>());
        a.videoClick(info);
        assertEquals("新教室", text(a, R.id.class_tv));
        assertEquals("摄像头开放时间为：", text(a, R.id.open_time_tv));
    }

    @Test
    public void trialStopsAfterItsSixthCheck() {
        // two plays: the stand-in refuses the status check once no play is left after this one's report
        Backend.giveTrial(PARENT, 2);
        BabyOnLineActivity a = enter();
        // Two trial plays left enable play even without an order.
        assertTrue(a.findViewById(R.id.play_iv).isEnabled());

        int checks = Backend.requests("getCameraStatus").size();
        play(a);
        // watchType 1 marks a trial watch, and play reports one use through tryPlay.
        assertTrue(Backend.requests("getCameraID").get(0).contains("\"watchType\":\"1\""));
        app.until(() -> Backend.requests("tryPlay").size() == 1);
        // Five minutes bring five checks; with the one counted since play began, six checks have
        // passed by the time the tip turns to trial ended, playback pauses and play stays
        // disabled.
        for (int i = 0; i < 5; i++) {
            minute();
        }
        app.until(() -> text(a, R.id.tip_tv).equals(a.getString(R.string.try_end)));
        assertEquals(checks + 6, Backend.requests("getCameraStatus").size());
        assertTrue(player(a).isInStatus(MediaStatus.PAUSE));
        assertFalse(a.findViewById(R.id.play_iv).isEnabled());
    }
}
