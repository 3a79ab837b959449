/*
 * Stand-in for the Aliyun mobile push SDK entry point (com.alibaba.sdk.android.push; served by no registry
 * this project can reach). No push server is contacted. init(Context) must run first (Application.onCreate);
 * then getCloudPushService().getDeviceId() gives an id kept for the install.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    /** Keeps the application context for the push service. */
    public static void init(Context context) {
        SERVICE.attach(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
