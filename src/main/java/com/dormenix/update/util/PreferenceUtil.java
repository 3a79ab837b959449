package com.dormenix.update.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 升级信息存储：版本号、版本名、升级任务id（上报时使用）
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "apk_update";
    private static final String VERSION_CODE = "version_code";
    private static final String APP_VERSION = "app_version";
    private static final String TASK_ID = "task_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setVersionCode(Context context, int versionCode) {
        getPreferences(context).edit().putInt(VERSION_CODE, versionCode).apply();
    }

    public static int getVersionCode(Context context) {
        return getPreferences(context).getInt(VERSION_CODE, 0);
    }

    public static void setAppVersion(Context context, String appVersion) {
        getPreferences(context).edit().putString(APP_VERSION, appVersion).apply();
    }

    public static String getAppVersion(Context context) {
        return getPreferences(context).getString(APP_VERSION, "");
    }

    public static void setTaskId(Context context, String taskId) {
        getPreferences(context).edit().putString(TASK_ID, taskId).apply();
    }

    public static String getTaskId(Context context) {
        return getPreferences(context).getString(TASK_ID, "");
    }
}
