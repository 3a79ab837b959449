// Small replacement for FastClickUtil of Aliyun's short-video demo crop module
// (com.aliyun.demo.crop), because no registry serves that module. Tells a repeated tap on the same
// key within a short window.
package com.aliyun.demo.crop.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class FastClickUtil {

    private static final long WINDOW_MS = 1000;
    private static final Map<String, Long> sLastClick = new HashMap<>();

    private FastClickUtil() {
    }

    /** True when the last accepted tap on key was less than a second ago; otherwise records this one. */
    public static synchronized boolean isFastClickActivity(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClick.get(key);
        if (last != null && now - last < WINDOW_MS) {
            return true;
        }
        sLastClick.put(key, now);
        return false;
    }
}
