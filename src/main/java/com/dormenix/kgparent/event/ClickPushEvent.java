/*
 * Mutable bean for the fields of a clicked push message: send time, body, notification id, topic
 * and message id, each a plain string with a getter and setter. There is no constructor that sets
 * them, so every field stays null until its setter runs.
 */
package com.dormenix.kgparent.event;

/**
 * description: 点击推送消息
 */

public class ClickPushEvent {
    private String sendTime;
    private String msgBody;
    private String _ALIYUN_NOTIFICATION_ID_;
    private String msgTopic;
    private String msgId;

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String get_ALIYUN_NOTIFICATION_ID_() {
        return _ALIYUN_NOTIFICATION_ID_;
    }

    public void set_ALIYUN_NOTIFICATION_ID_(String _ALIYUN_NOTIFICATION_ID_) {
        this._ALIYUN_NOTIFICATION_ID_ = _ALIYUN_NOTIFICATION_ID_;
    }

    public String getMsgTopic() {
        return msgTopic;
    }

    public void setMsgTopic(String msgTopic) {
        this.msgTopic = msgTopic;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
