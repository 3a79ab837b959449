// Small replacement for ThreadUtils of Aliyun's short-video demo modules (com.aliyun.video.common),
// because no registry serves those modules. Runs work on a background pool or on the main thread.
package com.aliyun.video.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    private static final ExecutorService SUB = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void runOnSubThread(Runnable runnable) {
        SUB.execute(runnable);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** Runs on the main thread after delayMillis. */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
