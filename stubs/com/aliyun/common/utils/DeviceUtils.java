// Small replacement for DeviceUtils of Aliyun's common utility module (com.aliyun.common), because
// no registry serves it. getUDID: an id made once per install and kept in the app's preferences.
package com.aliyun.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {

    private static final String PREFS = "com.aliyun.common.device";
    private static final String KEY_UDID = "udid";

    private DeviceUtils() {
    }

    public static synchronized String getUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}
