/*
 * Stand-in for the Aliyun push SDK's message service base class. A push arrives as an Intent started on
 * the app's subclass (declared in the manifest for the three actions below); onStartCommand hands it to
 * onHandleIntent, which reads it and calls the matching callback on the main thread, then stops the
 * service for that start id.
 *
 * Intents:
 *   ACTION_RECEIVE (com.alibaba.sdk.android.push.RECEIVE), EXTRA_TYPE =
 *     TYPE_NOTIFICATION         -> onNotification(ctx, title, summary, extraMap)
 *     TYPE_NOTIFICATION_IN_APP  -> onNotificationReceivedInApp(ctx, title, summary, extraMap, openType, openActivity, openUrl)
 *     TYPE_MESSAGE              -> onMessage(ctx, new CPushMessage(content))
 *   ACTION_NOTIFICATION_OPENED (com.alibaba.push2.action.NOTIFICATION_OPENED), EXTRA_TYPE =
 *     TYPE_OPENED (or absent)   -> onNotificationOpened(ctx, title, summary, extraMap as JSON text)
 *     TYPE_CLICKED_NO_ACTION    -> onNotificationClickedWithNoAction(ctx, title, summary, extraMap as JSON text)
 *   ACTION_NOTIFICATION_REMOVED (com.alibaba.push2.action.NOTIFICATION_REMOVED) -> onNotificationRemoved(ctx, messageId)
 * Extras: EXTRA_TITLE, EXTRA_SUMMARY, EXTRA_EXTRA_MAP (a JSON object text, string values),
 * EXTRA_CONTENT, EXTRA_MESSAGE_ID, EXTRA_OPEN_TYPE (int), EXTRA_OPEN_ACTIVITY, EXTRA_OPEN_URL.
 */
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AliyunMessageIntentService extends Service {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_NOTIFICATION_IN_APP = "notificationInApp";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_OPENED = "opened";
    public static final String TYPE_CLICKED_NO_ACTION = "clickedWithNoAction";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The callback runs here on the thread that calls onStartCommand, the main thread,
            // while the SDK's AliyunMessageIntentService, an IntentService, runs onHandleIntent on
            // a worker thread.
            onHandleIntent(intent);
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Context context = this;
        String type = intent.getStringExtra(EXTRA_TYPE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String extraJson = intent.getStringExtra(EXTRA_EXTRA_MAP);
        switch (intent.getAction()) {
            case ACTION_RECEIVE:
                if (TYPE_NOTIFICATION.equals(type)) {
                    onNotification(context, title, summary, toMap(extraJson));
                } else if (TYPE_NOTIFICATION_IN_APP.equals(type)) {
                    onNotificationReceivedInApp(context, title, summary, toMap(extraJson),
                            intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
                            intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                            intent.getStringExtra(EXTRA_OPEN_URL));
                } else if (TYPE_MESSAGE.equals(type)) {
                    onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                String extras = extraJson == null ? "{}" : extraJson;
                if (TYPE_CLICKED_NO_ACTION.equals(type)) {
                    onNotificationClickedWithNoAction(context, title, summary, extras);
                } else {
                    onNotificationOpened(context, title, summary, extras);
                }
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.isNull(key) ? null : obj.get(key).toString());
            }
        } catch (JSONException e) {
            // not a JSON object: no extras
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                                        int openType, String openActivity, String openUrl);
}
