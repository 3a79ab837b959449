/*
 * Describes a received push message: its topic, id and send time as strings, plus a body object,
 * all filled through setters. The body holds only the student the message concerns, so a
 * subscriber can compare that value with the current student before acting on it.
 */
package com.dormenix.kgparent.event;

/**
 * description: 收到推送消息
 */

public class ReceivePushEvent {
    private String msgTopic;
    private String msgId;
    /**
     * Kept as the sender's text; no time parsing happens here.
     */
    private String sendTime;
    private MsgBodyBean msgBody;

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

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public MsgBodyBean getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(MsgBodyBean msgBody) {
        this.msgBody = msgBody;
    }

    /**
     * msgBody itself may be null when there is no body, so check it before reading studentId.
     */
    public static class MsgBodyBean {
        /**
         * 消息所属的学生，为空表示不区分学生
         */
        private String studentId;

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }
    }
}
