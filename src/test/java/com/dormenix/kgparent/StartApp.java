/*
 * Launches the whole app once for a manual run and records what appears on screen. It starts the
 * servers through AppRun.standIns, launches the manifest's launcher activity, and then advances
 * the looper 100 ms at a time for start.seconds. After each advance it checks the top activity and
 * the latest dialog. Each new one is printed and drawn to a numbered PNG, and with start.login set
 * the login screen is filled in through AppRun.login.
 */
package com.dormenix.kgparent;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The start command (README): starts the stand-in servers, then the app as Android would (its
 * Application, then the launcher activity), runs the main looper for start.seconds (default 15),
 * prints each activity and dialog that opens and saves a PNG of each under target/screens/. With
 * start.login=PHONE it logs in on the login screen as a person would, with the code the backend sent.
 * Not a test: its name keeps it out of the test run; the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Output folder, overridable with the start.screens property.
     */
    private final File screens = new File(System.getProperty("start.screens", "target/screens"));
    /**
     * Keyed by identity, so each activity or dialog instance is recorded once even if it defines
     * equals.
     */
    private final Map<Object, Boolean> seen = new IdentityHashMap<>();
    /**
     * Running counter that orders the screenshot file names.
     */
    private int shot;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        AppRun app = new AppRun();
        app.launch();
        long seconds = Long.getLong("start.seconds", 15);
        // Ten 100 ms runs per second of looper time, so the default 15 gives 150 iterations.
        for (long t = 0; t < seconds * 10; t++) {
            app.run(100);
            Activity top = app.top();
            if (top != null && !seen.containsKey(top)) {
                seen.put(top, true);
                // Waits 1.5 s of real time first, so replies from the servers can fill the screen
                // before it is drawn.
                app.settle(1500);
                System.out.println("[start] activity " + top.getClass().getName());
                save(top.getClass().getSimpleName(), top.getWindow().getDecorView());
            }
            String phone = System.getProperty("start.login");
            // The isFinishing check stops a login screen that is already closing from being driven
            // again.
            if (phone != null && top instanceof com.dormenix.kgparent.activity.LoginActivity && !top.isFinishing()) {
                System.out.println("[start] logging in as " + phone);
                app.login(phone);
            }
            // Only the most recent dialog is seen, so dialogs that open and close between two
            // checks are missed.
            Dialog dialog = AppRun.dialog();
            if (dialog != null && dialog.isShowing() && !seen.containsKey(dialog)) {
                seen.put(dialog, true);
                System.out.println("[start] dialog " + dialog.getClass().getName());
                save("dialog", dialog.getWindow().getDecorView());
            }
        }
        System.out.println("[start] screens saved in " + screens.getAbsolutePath());
    }

    private void save(String name, View view) throws Exception {
        // A view that has not been laid out has no size to draw into, so it is skipped.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third shot of LoginActivity is saved as 03-LoginActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] saved " + file);
    }
}
