/*
 * Stand-in for the Aliyun push service object (see PushServiceFactory). The device id is made once
 * (random UUID) and kept in the app's SharedPreferences, so it is stable for the install; register
 * answers with it. Messages reach the app as Intents to its AliyunMessageIntentService subclass.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {

    private static final String PREFS = "standin_cloud_push";
    private static final String KEY_DEVICE_ID = "device_id";

    private Context context;

    /** Called by PushServiceFactory.init. */
    public synchronized void attach(Context appContext) {
        this.context = appContext;
    }

    /** Registers this device with the push service; the callback gets the device id. */
    public void register(Context context, CommonCallback callback) {
        if (this.context == null) {
            attach(context.getApplicationContext());
        }
        String id = getDeviceId();
        if (callback != null) {
            // Answers at once on the caller's thread with the local id and never calls onFailed,
            // unlike the real SDK, which registers with its server and reports back later.
            callback.onSuccess(id);
        }
    }

    /** The install's device id, or null before PushServiceFactory.init. */
    public synchronized String getDeviceId() {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
