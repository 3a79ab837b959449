/*
 * Runs the app under Robolectric as Android would, for the tests and for StartApp. standIns starts
 * the local servers once per JVM and writes their URLs into the system properties the app reads,
 * and fresh clears static state that would otherwise leak from one test into the next. An AppRun
 * instance keeps its own stack of ActivityControllers. step() advances the main looper, starts
 * each in-package activity the app asked for, and destroys finished ones, resuming the one
 * beneath. run, until and click are all built on step(), and login strings clicks and waits
 * together in order.
 */
package com.dormenix.kgparent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.aliyun.demo.crop.util.FastClickUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.LogCollector;
import standin.ObjectStorage;
import standin.SurveillanceServer;
import standin.UpdateServer;

/**
 * Runs the app the way Android does, for the tests and the start command: the stand-in servers on
 * loopback with every server setting pointed at them, the manifest's launcher activity, and each
 * activity that the app starts after it, created and resumed in turn while the main looper runs.
 */
public final class AppRun {

    /**
     * Static and guarded by the synchronized standIns, so the servers start once however many test
     * classes call it.
     */
    private static boolean started;

    /** Activities created so far, oldest first. */
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /**
     * Starts the stand-ins once per JVM and sets the settings. Call it from @BeforeClass: the
     * Application (created before each test) reads the camera server setting in onCreate.
     */
    public static synchronized void standIns() throws Exception {
        if (started) {
            return;
        }
        // Each start() returns the URL that the property then carries; both update properties get
        // the same server.
        System.setProperty("kgparent.api", Backend.start());
        System.setProperty("kgparent.obs", ObjectStorage.start());
        SurveillanceServer.start();
        System.setProperty("belvilor.server", SurveillanceServer.url());
        System.setProperty("hook.collector.url", LogCollector.start());
        String update = UpdateServer.start();
        System.setProperty("update.server.url", update);
        System.setProperty("update.server.url.test", update);
        started = true;
    }

    /**
     * The stand-ins' seed state, a new preferences file for this test's application and a new event
     * bus: the app's singletons outlive a test, while Robolectric gives each test a new application.
     */
    public static void fresh() throws Exception {
        Backend.reset();
        ObjectStorage.reset();
        UpdateServer.reset();
        // Nulling the static field stops a preferences object bound to an earlier test's
        // Application from being reused.
        Field prefs = PreferenceUtil.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // With greenrobot's defaultInstance set to null, the next EventBus.getDefault() builds a
        // new bus, so subscribers from earlier tests are dropped.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the community feed's tap guard: each test's clock starts anew
        Field taps = FastClickUtil.class.getDeclaredField("sLastClick");
        taps.setAccessible(true);
        ((java.util.Map<?, ?>) taps.get(null)).clear();
    }

    /** Finishes the activities from the top down, as back would. */
    public void closeAll() {
        // Capped at 20 rounds, so an activity that never ends up finished cannot loop forever;
        // each round steps the looper 50 ms so step() can destroy it.
        for (int i = 0; i < 20 && top() != null; i++) {
            top().finish();
            run(50);
        }
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        // The launch intent comes from the package manager, which reads the launcher activity from
        // the manifest.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names, pausing the one on top. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            // Only intents with an explicit component work here; the class is loaded by name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity top = top();
            // Mirrors Android's order, where the old top pauses before the new activity is
            // created.
            if (top != null && !top.isFinishing()) {
                last().pause();
            }
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // its views are laid out when this returns.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for the given time (in steps, so that answers of the stand-ins, which
     * arrive on other threads, are handled), starting each activity that the app starts and taking
     * finished ones off the stack.
     */
    public void run(long millis) {
        // Time is measured on the looper's clock, which each step moves 50 ms; run(100) therefore
        // makes two steps, reaching start+50 and then start+100.
        long end = SystemClock.uptimeMillis() + millis;
        do {
            step();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Runs the main looper for this much real time without moving its clock (answers come in). */
    public void settle(long realMillis) {
        // idle() runs only tasks that are already due, so delayed tasks stay pending while work
        // posted from other threads gets handled.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs as run() does until the condition holds; fails after 10 s of waiting. */
    public void until(BooleanSupplier condition) {
        // The deadline is in wall-clock time, not looper time, so a condition that never holds
        // fails after 10 s however far the looper clock has moved.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; top activity: " + top());
            }
            step();
        }
    }

    private void step() {
        // After moving the looper 50 ms, the short sleep lets other threads post their results
        // before the next turn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next;
        // Intents for other packages are dequeued and dropped, so they never reach start().
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            }
        }
        // Walking from the end means remove(i) shifts only entries that have already been visited.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                controllers.remove(i);
                // Once an entry is removed, i equals the new size only if it was the top. For
                // example, if index 2 of three finishes, the size becomes 2 and index 1 is
                // resumed; i > 0 means there is an activity left to resume.
                if (i == controllers.size() && i > 0) {
                    last().resume();
                }
            }
        }
    }

    /**
     * Logs in on the login screen at the top, as a person would: phone, "get code", the code that
     * the backend stand-in sent, the agreement ticked, "login"; returns when the login screen closed.
     */
    public void login(String phone) {
        // Each wait stands for an asynchronous step: the screen appearing, the backend recording
        // the code, and the activity being destroyed by step() after login closes it.
        until(() -> top() instanceof com.dormenix.kgparent.activity.LoginActivity);
        Activity login = top();
        ((TextView) login.findViewById(R.id.phone_et)).setText(phone);
        click(R.id.get_varify_tv);
        until(() -> Backend.smsCode(phone) != null);
        ((TextView) login.findViewById(R.id.varify_et)).setText(Backend.smsCode(phone));
        click(R.id.agree_tv);
        click(R.id.login_tv);
        until(login::isDestroyed);
    }

    public Activity top() {
        // Null when no activity is on the stack; closeAll and step rely on that.
        return controllers.isEmpty() ? null : last().get();
    }

    private ActivityController<? extends Activity> last() {
        return controllers.get(controllers.size() - 1);
    }

    /** Clicks the view with this id in the top activity. */
    public void click(int id) {
        // The view is looked up in the current top activity, so the right activity has to be on
        // top when click is called.
        View v = top().findViewById(id);
        v.performClick();
        step();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the activity's last permission request: those named with this word allowed, the rest denied. */
    public static void allowOnly(Activity activity, String word) {
        // Answers the request by substring. With word "CAMERA", "android.permission.CAMERA" is
        // granted and every other requested permission is denied.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        int[] answers = new int[ask.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = ask.requestedPermissions[i].contains(word) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, answers);
    }

    /** Whether an activity of this class was started since the last look. */
    public static boolean started(Class<? extends Activity> type) {
        // This drains the whole started-activity queue, so intents seen here are never started by
        // a later step().
        boolean found = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found |= next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }
}
