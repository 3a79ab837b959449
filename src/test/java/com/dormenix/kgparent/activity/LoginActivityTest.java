/*
 * Checks the login screen from the app's launch. The tests cover phone validation before a code is
 * sent, the code button's countdown, the agreement links and tick box, a login that needs both the
 * right code and the tick, and back leaving the app. open() launches and waits until LoginActivity
 * is on top, so preferences and Backend state must be set before it runs. Backend's request log,
 * devices and recorded consents show what reached the server and what did not.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Backend;

/** LoginActivity's jobs (app-screens.md 15-18), from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final AppRun app = new AppRun();
    /**
     * Set by open(); set() writes into this activity's views, so open() must run first.
     */
    private Activity login;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
        Backend.setAppScreen(0);
    }

    private void open() {
        app.launch();
        app.until(() -> app.top() instanceof LoginActivity);
        login = app.top();
    }

    @Test
    public void codeOnlyForElevenDigitsThenCountdown() {
        // A ten-digit number is stored beforehand; the screen prefills it and refuses to send a
        // code to it.
        PreferenceUtil.setUserPhone("1380000000");
        open();
        assertEquals("1380000000", AppRun.text(login, R.id.phone_et));
        app.click(R.id.get_varify_tv);
        assertEquals(login.getString(R.string.phone_is_valide), AppRun.toast());
        set(R.id.phone_et, "");
        app.click(R.id.get_varify_tv);
        assertEquals(login.getString(R.string.phone_is_empty), AppRun.toast());
        app.run(200);
        assertTrue(Backend.requests("sendSms").isEmpty());

        set(R.id.phone_et, Backend.PHONE);
        app.click(R.id.get_varify_tv);
        app.until(() -> login.getString(R.string.send_ok).equals(AppRun.toast()));
        TextView get = login.findViewById(R.id.get_varify_tv);
        // The button shows the remaining seconds with an s suffix, just under 90 since some time
        // has passed; it is disabled while counting.
        int left = Integer.parseInt(get.getText().toString().replace("s", ""));
        assertTrue(left > 85 && left <= 90);
        assertFalse(get.isEnabled());
        // One second later it reads one less.
        app.run(1000);
        assertEquals((left - 1) + "s", get.getText().toString());
        // Ninety idle seconds run the countdown out, so the button is enabled again with its
        // original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(get.isEnabled());
        assertEquals(login.getString(R.string.get_varify_code), get.getText().toString());
    }

    @Test
    public void agreementLinksOpenTheirPagesAndTickToggles() {
        open();
        // Waits for the agreement titles to load before tapping a link.
        app.until(() -> "《服务协议》".equals(AppRun.text(login, R.id.agreement_tv_1)));
        assertEquals("《隐私协议》", AppRun.text(login, R.id.agreement_tv_2));
        login.findViewById(R.id.agreement_tv_2).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TurnPageEvent config = (TurnPageEvent) page.getSerializableExtra("config");
        assertEquals("《隐私协议》", config.getTitle());
        assertTrue(config.getUrl().endsWith("agreement-privacy.html"));

        // Each tap on the tick flips its selected state.
        app.click(R.id.agree_tv);
        assertTrue(login.findViewById(R.id.agree_tv).isSelected());
        app.click(R.id.agree_tv);
        assertFalse(login.findViewById(R.id.agree_tv).isSelected());
    }

    @Test
    public void loginNeedsRightCodeAndTickThenBindsDeviceAndConsents() {
        open();
        app.until(() -> "《服务协议》".equals(AppRun.text(login, R.id.agreement_tv_1)));
        set(R.id.phone_et, Backend.PHONE);
        app.click(R.id.get_varify_tv);
        // the send's answer toasts too: wait for it, so that it doesn't cover the login's toast
        app.until(() -> login.getString(R.string.send_ok).equals(AppRun.toast()));
        String code = Backend.smsCode(Backend.PHONE);

        set(R.id.varify_et, code.equals("111111") ? "222222" : "111111");
        app.click(R.id.agree_tv);
        app.click(R.id.login_tv);
        // A wrong code toasts an error and stores no token.
        app.until(() -> "验证码错误".equals(AppRun.toast()));
        assertNull(PreferenceUtil.getAccessToken());

        set(R.id.varify_et, "");
        app.click(R.id.login_tv);
        set(R.id.varify_et, code);
        app.click(R.id.agree_tv);
        app.click(R.id.login_tv);
        assertEquals("请勾选协议", AppRun.toast());
        app.run(200);
        assertEquals(1, Backend.requests("loginWithSms").size());

        // With the tick set again the login succeeds, closes the screen and shows main with a
        // success toast.
        app.click(R.id.agree_tv);
        app.click(R.id.login_tv);
        app.until(login::isDestroyed);
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(login.getString(R.string.login_success), AppRun.toast());
        // After login the push device id is bound to the parent, and both agreements are recorded.
        String device = PushServiceFactory.getCloudPushService().getDeviceId();
        app.until(() -> Backend.devices("par-1").contains(device) && Backend.agreed("par-1").size() == 2);
    }

    @Test
    public void backClosesTheApp() {
        open();
        // Back on the login screen finishes it, leaving no activity controller.
        login.onBackPressed();
        app.run(100);
        assertTrue(app.controllers.isEmpty());
    }

    /**
     * Sets the text on the view directly, as typing would.
     */
    private void set(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }
}
