/*
 * Checks the settings screen and the pages it opens, reached from the mine tab after a login
 * through the app. Each test starts with openSettings, then clicks views and waits with app.until
 * for requests, toasts and new activities to settle. Results are checked both on screen and in
 * what Backend recorded for account par-1: phone numbers, push devices and request counts,
 * alongside the saved preferences.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.fragment.AlertDialog;
import com.dormenix.kgparent.fragment.MineFragment;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.Backend;

/**
 * Settings and the pages it opens (app-screens.md 48-55): phone change, about, sign-out and
 * account cancellation, from the mine tab after logging in through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Must differ from Backend.PHONE so the change of number can be seen afterwards.
     */
    private static final String NEW_PHONE = "13900000009";

    private final AppRun app = new AppRun();

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        // Each test starts with the app reset and Backend's app screen set to 0, so state does not
        // carry over between tests.
        AppRun.fresh();
        Backend.setAppScreen(0);
    }

    @Test
    public void showsPhoneAndCacheSizeAndCleaningLeavesZero() throws IOException {
        // A nested file checks that both the size count and the cleaning reach into subfolders of
        // the cache dir.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "some/picture.bin");
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // 3 KB of zeros is enough for the shown size to differ from "0KB".
            out.write(new byte[3 * 1024]);
        }
        Activity settings = openSettings();
        assertEquals(Backend.PHONE, AppRun.text(settings, R.id.phone_num_tv));
        assertNotEquals("0KB", AppRun.text(settings, R.id.cache_size_tv));
        // After cleaning the size is recomputed, and the file itself must be gone, not just the
        // label changed.
        app.click(R.id.cache_clean_view);
        assertEquals("0KB", AppRun.text(settings, R.id.cache_size_tv));
        assertFalse(cache.exists());
    }

    @Test
    public void aboutShowsVersionAndAgentRowsAndAgreementPagesOpen() {
        Activity settings = openSettings();
        app.click(R.id.about_view);
        app.until(() -> app.top() instanceof AboutActivity);
        Activity about = app.top();
        assertEquals("当前版本 V2.8.2", AppRun.text(about, R.id.name_tv));
        // The agent rows fill in after a request, so the test waits for the address row to appear
        // before reading them.
        app.until(() -> about.findViewById(R.id.address_name).getVisibility() == View.VISIBLE);
        assertEquals("阳光教育服务中心", AppRun.text(about, R.id.agent_name_tv));
        assertEquals("张经理", AppRun.text(about, R.id.user_name_tv));
        assertEquals("0571-88886666", AppRun.text(about, R.id.phone_name_tv));
        assertEquals("杭州市西湖区文三路100号", AppRun.text(about, R.id.address_name_tv));
        app.click(R.id.back_iv);
        // Back returns to the very same settings instance, which the agreement checks below still
        // use.
        app.until(() -> app.top() == settings);

        // Each page() call clicks and takes its own started intent, so the three checks do not see
        // each other's intents.
        assertEquals(settings.getString(R.string.service_info), page(settings, R.id.service_tv).getTitle());
        assertEquals(settings.getString(R.string.yinsi), page(settings, R.id.yinsi_tv).getTitle());
        assertTrue(page(settings, R.id.msg_switch_view).getUrl().endsWith(Constants.MSG_SETTING));
    }

    @Test
    public void changingThePhoneNeedsTheCodeSentToTheNewNumberAndSendsToLogin() {
        openSettings();
        app.click(R.id.phone_num_view);
        app.until(() -> app.top() instanceof BindPhoneActivity);
        Activity bind = app.top();
        assertEquals(Backend.PHONE, AppRun.text(bind, R.id.current_phone_tv));
        ((TextView) bind.findViewById(R.id.phone_num_et)).setText(NEW_PHONE);
        app.click(R.id.get_varify_tv);
        // Waiting for the send_ok toast ensures the code request reached Backend before its code
        // is read.
        app.until(() -> bind.getString(R.string.send_ok).equals(AppRun.toast()));
        assertNotNull(Backend.smsCode(NEW_PHONE));
        assertFalse(bind.findViewById(R.id.get_varify_tv).isEnabled());

        // The wrong code is chosen so it can never equal the right one: "222222" when the right
        // code is "111111", otherwise "111111".
        String right = Backend.smsCode(NEW_PHONE);
        ((TextView) bind.findViewById(R.id.valicode_et)).setText(right.equals("111111") ? "222222" : "111111");
        app.click(R.id.change_tv);
        // A wrong code shows the error toast and leaves the account's phone unchanged in Backend.
        app.until(() -> "验证码错误".equals(AppRun.toast()));
        assertEquals(Backend.PHONE, Backend.phoneOf("par-1"));

        ((TextView) bind.findViewById(R.id.valicode_et)).setText(right);
        app.click(R.id.change_tv);
        // A successful change sends the user to login and closes the phone page.
        app.until(() -> app.top() instanceof LoginActivity);
        assertTrue(bind.isDestroyed());
        assertEquals(NEW_PHONE, Backend.phoneOf("par-1"));
        // The new number is stored locally while the access token is cleared, forcing a fresh
        // login.
        assertEquals(NEW_PHONE, PreferenceUtil.getUserPhone());
        assertNull(PreferenceUtil.getAccessToken());
    }

    @Test
    public void signOutAsksThenUnbindsPushAndLogsOutAndOpensLogin() {
        Activity settings = openSettings();
        // Waits for the push device to be registered, so its removal on sign-out can be seen.
        app.until(() -> !Backend.devices("par-1").isEmpty());
        // The logout count is taken now so that exactly one new request can be checked at the end.
        int logouts = Backend.requests("loginOut").size();
        app.click(R.id.log_out_tv);
        AlertDialog ask = shown(AlertDialog.class);
        assertEquals(settings.getString(R.string.logout_warn),
                ((TextView) ask.getView().findViewById(R.id.message_tv)).getText().toString());
        // Showing the dialog sends nothing; unbinding waits for the user to confirm.
        assertTrue(Backend.requests("unBindDevice").isEmpty());
        ask.getView().findViewById(R.id.ok_tv).performClick();
        app.until(() -> app.top() instanceof LoginActivity);
        // Confirming removes the account's push device and sends one logout request before opening
        // login.
        assertTrue(Backend.devices("par-1").isEmpty());
        assertEquals(logouts + 1, Backend.requests("loginOut").size());
        assertNull(PreferenceUtil.getAccessToken());
    }

    @Test
    public void accountCancellationPageOpensAndCloses() {
        Activity settings = openSettings();
        app.click(R.id.logout_tv);
        app.until(() -> app.top() instanceof LogoutActivity);
        Activity page = app.top();
        app.click(R.id.back_iv);
        app.until(() -> app.top() == settings);
        assertTrue(page.isDestroyed());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the app and opens settings from the mine tab. */
    private Activity openSettings() {
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = (MainActivity) app.top();
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar_item_container);
        app.until(() -> bar.getChildCount() == 5);
        bar.getChildAt(4).performClick();
        app.run(100);
        // The settings button lives on the mine tab's fragment, found by type among the activity's
        // fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                f.getView().findViewById(R.id.action_iv).performClick();
            }
        }
        // Settings opens asynchronously from the click, so the helper waits for it to be on top.
        app.until(() -> app.top() instanceof SettingsActivity);
        return app.top();
    }

    /** Clicks the view and returns the web page it started. */
    private static TurnPageEvent page(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each open page must have started SubActivity; its TurnPageEvent config carries the title
        // and URL.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        return (TurnPageEvent) intent.getSerializableExtra("config");
    }

    private <T extends androidx.fragment.app.DialogFragment> T shown(Class<T> type) {
        // A one-slot array lets the waiting lambda hand the found fragment out; the last match in
        // the list wins.
        Object[] found = new Object[1];
        app.until(() -> {
            for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
                // A dialog fragment counts only once its dialog exists and is showing, not merely
                // when it has been added.
                if (type.isInstance(f) && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                        && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // The cast is checked against the requested type, so a wrong match fails here rather than
        // at the caller.
        return type.cast(found[0]);
    }
}
