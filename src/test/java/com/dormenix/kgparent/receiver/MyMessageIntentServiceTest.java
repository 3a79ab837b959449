/*
 * Checks how MyMessageIntentService turns Aliyun push Intents into app effects. Each test builds
 * an Intent with the push service's action and extras and runs it through a newly created service.
 * It then inspects what the service left behind: events posted on the default EventBus,
 * notification ids saved in PreferenceUtil, or the activity started from the application. Events
 * of both subscribed types go into one list, so their order across types can be asserted.
 */
package com.dormenix.kgparent.receiver;

import com.dormenix.kgparent.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.event.JSNotiEvent;
import com.dormenix.kgparent.event.ReceivePushEvent;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Push Intents, as the push stand-in delivers them, through the app's push service.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessageIntentServiceTest {

    /**
     * Filled by the two subscribers in posting order; JUnit makes a new instance, and so a new
     * list, for each test.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void register() throws Exception {
        AppRun.fresh();
        // Subscribing after AppRun.fresh means only events posted from the test body are
        // collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering keeps the process-wide default bus from delivering to this finished test
        // instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onJSNoti(JSNotiEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onReceivePush(ReceivePushEvent event) {
        events.add(event);
    }

    @Test
    public void signInNotificationReloadsPickUpRecords() throws Exception {
        deliver(notification("/edus/client/signIn/signInNoticeMsg", "n1"));

        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof JSNotiEvent);
        // The stored value is expected to be the id preceded by a comma.
        assertEquals(",n1", PreferenceUtil.getReplyRecordNotiId());
    }

    @Test
    public void taskAndClassPostNotificationsStoreIdsAndRefreshHome() throws Exception {
        deliver(notification("/edus/client/poster/taskMsg", "n2"));
        deliver(notification("/edus/client/poster/addClassBlog", "n3"));

        assertEquals(",n2", PreferenceUtil.getQinziNotiId());
        assertEquals(",n3", PreferenceUtil.getClassDymicNotiId());
        // Task and class-post notifications each post one ReceivePushEvent, in delivery order.
        assertEquals(2, events.size());
        ReceivePushEvent task = (ReceivePushEvent) events.get(0);
        assertEquals("/edus/client/poster/taskMsg", task.getMsgTopic());
        assertEquals("m-n2", task.getMsgId());
        // msgBody arrives as a JSON string inside the extras, yet it is read back as an object
        // with studentId "s1".
        assertEquals("s1", task.getMsgBody().getStudentId());
        assertEquals("/edus/client/poster/addClassBlog", ((ReceivePushEvent) events.get(1)).getMsgTopic());
    }

    @Test
    public void customMessagePostsReceivePushEvent() {
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_RECEIVE);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TYPE, AliyunMessageIntentService.TYPE_MESSAGE);
        // Here msgBody is a nested JSON object, not a string as in the notification extras.
        intent.putExtra(AliyunMessageIntentService.EXTRA_CONTENT,
                "{\"msgTopic\":\"/edus/client/poster/taskMsg\",\"msgId\":\"m9\",\"msgBody\":{\"studentId\":\"s2\"}}");
        deliver(intent);

        ReceivePushEvent event = (ReceivePushEvent) events.get(0);
        assertEquals("m9", event.getMsgId());
        assertEquals("s2", event.getMsgBody().getStudentId());
    }

    @Test
    public void openedNotificationOpensItsPage() throws Exception {
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION_OPENED);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TITLE, "班级动态");
        // Only the title and extras map are set for an opened notification; the title is expected
        // to become the page title.
        intent.putExtra(AliyunMessageIntentService.EXTRA_EXTRA_MAP, extras("/edus/client/poster/addClassBlog", "n4").toString());
        deliver(intent);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from the application context is expected to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TurnPageEvent page = (TurnPageEvent) started.getSerializableExtra("config");
        // The class-dynamic page is expected with 0 filled into its Constants.CLASS_DYNAMIC
        // format, under the asset www root.
        assertEquals("file:///android_asset/www/" + String.format(Constants.CLASS_DYNAMIC, 0), page.getUrl());
        assertEquals("班级动态", page.getTitle());
    }

    private static void deliver(Intent intent) {
        // Creates the service and hands it the Intent with flags 0 and start id 1; both steps run
        // before deliver returns.
        Robolectric.buildService(MyMessageIntentService.class, intent).create().startCommand(0, 1);
    }

    private static JSONObject extras(String topic, String id) throws Exception {
        JSONObject extra = new JSONObject();
        extra.put("msgTopic", topic);
        extra.put("_ALIYUN_NOTIFICATION_ID_", id);
        // msgId is derived from the notification id, so "n2" gives "m-n2".
        extra.put("msgId", "m-" + id);
        extra.put("sendTime", "2026-12-15 08:00:00");
        extra.put("msgBody", "{\"studentId\":\"s1\"}");
        return extra;
    }

    private static Intent notification(String topic, String id) throws Exception {
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_RECEIVE);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TYPE, AliyunMessageIntentService.TYPE_NOTIFICATION);
        // No assertion checks the title or the summary.
        intent.putExtra(AliyunMessageIntentService.EXTRA_TITLE, "通知");
        intent.putExtra(AliyunMessageIntentService.EXTRA_SUMMARY, "内容");
        intent.putExtra(AliyunMessageIntentService.EXTRA_EXTRA_MAP, extras(topic, id).toString());
        return intent;
    }
}
