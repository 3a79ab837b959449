/*
 * Switches the status bar's icons and text to the dark style by adding a flag to the window's
 * decor view.
 */
package com.dormenix.kgparent.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * 状态栏文字和图标改为深色（6.0以上）
     */
    public static void setStatusBarTextDark(Window window) {
        // The light-status-bar flag exists only from API 23, so on older devices, or with a null
        // window, the call does nothing.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        // OR-ing keeps the system UI flags already set instead of replacing them.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
