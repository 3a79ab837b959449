/*
 * Reads the display metrics from a Context's resources to turn dp into pixels and to report the
 * screen height and dpi.
 */
package com.dormenix.kgparent.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
