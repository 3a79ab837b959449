/*
 * Receives push callbacks from the push SDK's message service and turns them into EventBus events
 * or screen launches. Arriving notifications are sorted by their msgTopic extra. Some topics first
 * append the notification id to a comma-separated list in preferences. Pick-up and drop-off
 * notices then post only a JSNotiEvent, and all others post a ReceivePushEvent built from the
 * extras. Custom messages are parsed straight into a ReceivePushEvent, and tapping a notification
 * opens a SubActivity page chosen by its topic. Removal, no-action clicks and in-app arrivals are
 * ignored.
 */
package com.dormenix.kgparent.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.event.ClickPushEvent;
import com.dormenix.kgparent.event.JSNotiEvent;
import com.dormenix.kgparent.event.ReceivePushEvent;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 阿里云推送的第二个服务，消息推送服务，应用在前台时，自定义消息将回调onMessage方法
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    // 推送topic
    private static final String SIGN_IN_NOTICE_MSG = "/edus/client/signIn/signInNoticeMsg";
    /**
     * Topics are matched against the msgTopic extra exactly. A topic not listed here still posts a
     * ReceivePushEvent when it arrives, but opens nothing when tapped.
     */
    private static final String SIGN_OUT_NOTICE_MSG = "/edus/client/signIn/signOutNoticeMsg";
    private static final String BUS_SIGN_NOTICE_MSG = "/edus/client/signIn/busSignNoticeMsg";
    private static final String TASK_NOTICE_MSG = "/edus/client/poster/taskMsg";
    private static final String CLASS_DYMIC_NOTI = "/edus/client/poster/addClassBlog";
    private static final String FEEDBACK_MSG = "/edus/client/general/suggestionReply";
    private static final String VERIFYFACEIMAGE = "/edus/client/person/verifyFaceImage";

    /**
     * 通知到达回调
     *
     * @param context 上下文
     * @param title   标题
     * @param summary 内容
     * @param extraMap  附加参数
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {

        // topic is null when the extra is absent; TextUtils.equals then matches no branch, and the
        // generic event is still posted.
        String topic = extraMap.get("msgTopic");
        String id = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
        // 收到推送，将消息id存起来
        if (TextUtils.equals(SIGN_IN_NOTICE_MSG, topic) || TextUtils.equals(SIGN_OUT_NOTICE_MSG, topic)) {
            // Each id is appended after a comma, so a stored "a" plus id "7" becomes "a,7"; this
            // method only ever adds to the list.
            String notiId = PreferenceUtil.getReplyRecordNotiId() + "," + id;
            PreferenceUtil.setReplyRecordNotiId(notiId);
            // 接送通知只发 JSNotiEvent
            EventBus.getDefault().post(new JSNotiEvent());
            // Returning here keeps sign-in and sign-out notices from also posting a
            // ReceivePushEvent.
            return;
            // 亲子任务
        } else if (TextUtils.equals(TASK_NOTICE_MSG, topic)) {
            String notiId = PreferenceUtil.getQinziNotiId() + "," + id;
            // Task notices record their id in their own list and then, unlike sign-in notices,
            // still post the ReceivePushEvent below.
            PreferenceUtil.setQinziNotiId(notiId);
            // 班级动态
        } else if (TextUtils.equals(CLASS_DYMIC_NOTI, topic)) {
            String dymicNotiId = PreferenceUtil.getClassDymicNotiId() + "," + id;
            PreferenceUtil.setClassDymicNotiId(dymicNotiId);
        }

        ReceivePushEvent event = new ReceivePushEvent();
        event.setMsgTopic(topic);
        event.setMsgId(extraMap.get("msgId"));
        event.setSendTime(extraMap.get("sendTime"));
        // msgBody arrives as a JSON string inside the extras and is parsed separately into the
        // nested MsgBodyBean.
        event.setMsgBody(JSON.parseObject(extraMap.get("msgBody"), ReceivePushEvent.MsgBodyBean.class));
        EventBus.getDefault().post(event);
    }


    /**
     * 自定义消息回调
     *
     * @param context 上下文
     * @param messageInfo 消息体
     */
    @Override
    protected void onMessage(Context context, CPushMessage messageInfo) {
        // The whole message content must be JSON shaped like ReceivePushEvent, unlike
        // onNotification, which assembles the event field by field from the extras.
        ReceivePushEvent event =  JSON.parseObject(messageInfo.getContent(), ReceivePushEvent.class);
        EventBus.getDefault().post(event);
    }

    /**
     * 通知清除回调
     *
     * @param context 上下文
     * @param messageId 消息id
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {

    }

    /**
     * 无动作通知点击回调。
     * 当在后台或阿里云控制台指定的通知动作为无逻辑跳转时,
     * 通知点击回调为onNotificationClickedWithNoAction而不会触发onNotificationOpened回调。
     *
     * @param context    上下文
     * @param title        标题
     * @param summary        内容
     * @param extraMap       附加字段
     *                       eg: {k1:v1,k2:v2}
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }

    /**
     * 应用处于前台时，通知到达回调。
     *
     * @param context 上下文
     * @param title 标题
     * @param summary 内容
     * @param extraMap 附加参数
     * @param openType 通知打开类型
     * @param openActivity 通知打开Activity
     * @param openUrl 通知打开URL
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    /**
     * 处理点击推送通知回调
     * @param context 上下文
     * @param title 标题
     * @param summary 内容
     * @param extras 拓展字段
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extras) {

        // extras is parsed into a ClickPushEvent whose msgTopic alone picks the page; an unmatched
        // topic falls through every branch and nothing opens.
        ClickPushEvent event = JSON.parseObject(extras, ClickPushEvent.class);
        // Sign-in and sign-out topics share one record page.
        if (TextUtils.equals(event.getMsgTopic(), SIGN_IN_NOTICE_MSG) ||
                TextUtils.equals(event.getMsgTopic(), SIGN_OUT_NOTICE_MSG)) {
            // 接送记录界面
            SubActivity.startActivity(context, Constants.SHUTTLE, getString(R.string.record_jiesong), true, true);

        } else if (TextUtils.equals(event.getMsgTopic(), BUS_SIGN_NOTICE_MSG)) {
            // 乘车记录界面
            SubActivity.startActivity(context, Constants.RIDE_RECORD,  getString(R.string.ride_record), false, true);

        } else if (TextUtils.equals(event.getMsgTopic(), TASK_NOTICE_MSG)) {
            // 亲子任务界面
            SubActivity.startActivity(context, Constants.CHILD_TASK, getString(R.string.child_exchange), true, true);

        } else if (TextUtils.equals(event.getMsgTopic(), CLASS_DYMIC_NOTI)) {
            // 班级动态界面
            SubActivity.startActivity(context, String.format(Constants.CLASS_DYNAMIC, 0), getString(R.string.class_dymic), true, "moreAction", null, 1, true);

        } else if (TextUtils.equals(event.getMsgTopic(), FEEDBACK_MSG)) {
            SubActivity.startActivity(context, Constants.FEEDBACK_LIST, getString(R.string.feedback_list_title),
                    true, true);

        } else if (TextUtils.equals(event.getMsgTopic(), VERIFYFACEIMAGE)) {
            SubActivity.startActivity(context, Constants.JS_FAMILY, getString(R.string.check_family),
                    true, true);
        }
    }
}
