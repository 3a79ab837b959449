/*
 * Drives the splash screen from a real launch through AppRun, covering three paths: the launch
 * picture with its skip countdown, the path with no picture that moves straight on, and the move
 * of an older single-string login record into separate preference keys. Servers are started once
 * by the class setup, and AppRun.fresh resets state before each test. still() runs the main looper
 * without moving its clock, so the tests can tell work that waits on a timer from work that does
 * not.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.LoginInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.Backend;

/** SplashActivity's jobs (app-screens.md 1-2), from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own AppRun and the
     * activities it tracks.
     */
    private final AppRun app = new AppRun();

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
    }

    @Test
    public void launchImageCountsDownAndSkipOpensMain() {
        Activity splash = app.launch();
        ImageView image = splash.findViewById(R.id.img_rv);
        TextView time = splash.findViewById(R.id.time_tv);
        // the clock stands still while the picture comes in
        still(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("跳过 3", time.getText().toString());
        // Advances the looper clock by one second, which ticks the countdown down by one.
        app.run(1000);
        assertEquals("跳过 2", time.getText().toString());
        app.run(1000);
        assertEquals("跳过 1", time.getText().toString());
        // Tapping the countdown ends the splash early, with time still left on it.
        time.performClick();
        // The wait ends on LoginActivity, but the first entry in app.controllers must be
        // MainActivity, the screen the splash opened.
        app.until(() -> app.top() instanceof LoginActivity);
        assertTrue(splash.isDestroyed());
        assertTrue(app.controllers.get(0).get() instanceof MainActivity);
    }

    @Test
    public void withoutImageGoesStraightOn() {
        // With 0, the backend answers with no launch picture.
        Backend.setAppScreen(0);
        Activity splash = app.launch();
        View time = splash.findViewById(R.id.time_tv);
        // the answer comes in while the clock stands still: no timer is needed to go on
        still(splash::isFinishing);
        // A further 300 ms lets the finishing splash be destroyed; the countdown label must have
        // stayed hidden the whole time.
        app.run(300);
        assertTrue(splash.isDestroyed());
        assertEquals(View.GONE, time.getVisibility());
        assertTrue(app.controllers.get(0).get() instanceof MainActivity);
    }

    @Test
    public void legacyLoginRecordMovesToNewKeys() {
        Backend.setAppScreen(0);
        // Fetches a token over the login API before launch, so the old record carries a token the
        // backend accepts.
        String token = token(Backend.PHONE);
        // Writes the older format: pipe-separated fields in which the first, third, fourth and
        // sixth hold user id, token, class id and student id, as the assertions below read them
        // back.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_info", "par-1|王芳|" + token + "|cls-1|小一班|stu-1|李小明|x|y").commit();
        // Launching runs the move: each field lands under its own key and the old user_info entry
        // is cleared.
        app.launch();
        assertEquals(token, PreferenceUtil.getAccessToken());
        assertEquals("par-1", PreferenceUtil.getUserId());
        assertEquals("cls-1", PreferenceUtil.getCurrentClassId());
        assertEquals("stu-1", PreferenceUtil.getCurrentStudentId());
        assertNull(PreferenceUtil.getUserInfo());
        // the moved token keeps the parent signed in
        app.until(() -> app.top() instanceof MainActivity && !PreferenceUtil.needUpdateLatestInfo());
        assertEquals(token, PreferenceUtil.getAccessToken());
    }

    /** A token the backend gave an earlier version of the app. */
    private static String token(String phone) {
        // Both calls block on their first emission, so the SMS request completes before
        // Backend.smsCode is read for the code.
        ApiService api = RetrofitServiceManager.getInstance().create(ApiService.class);
        api.sendSms(json("{\"projectCode\":\"edus-parent\",\"phone\":\"" + phone + "\",\"smsType\":\"3\"}")).blockingFirst();
        LoginInfo info = api.loginWithSms(json("{\"projectCode\":\"edus-parent\",\"phone\":\"" + phone
                + "\",\"verifyCode\":\"" + Backend.smsCode(phone) + "\"}")).blockingFirst();
        // The token string sits two levels down in the login response.
        return info.getResData().getToken().getToken();
    }

    private static RequestBody json(String s) {
        // Uses the OkHttp overload of RequestBody.create that takes the media type first.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
    }

    /** Runs what is due on the main looper, without moving its clock, until the condition holds. */
    private static void still(BooleanSupplier condition) {
        // A 10-second wall-clock limit; the looper's own clock never moves here, so it cannot time
        // the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle() runs only the tasks already due on the paused main looper; delayed tasks such
            // as countdown ticks stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads, such as network callbacks, post their
                // results before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
