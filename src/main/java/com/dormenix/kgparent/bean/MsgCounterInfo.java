/*
 * Holds a list of message counters, each with a subject type string, a message type string and an
 * int count.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class MsgCounterInfo extends ResBaseInfo {

    /**
     * Unlike most answers here, resData is the list itself rather than a ResData object, so
     * callers iterate getResData() directly.
     */
    private List<MessageCounter> resData;

    public List<MessageCounter> getResData() {
        return resData;
    }

    public void setResData(List<MessageCounter> resData) {
        this.resData = resData;
    }

    public static class MessageCounter {

        private String subjectType;
        private String messageType;
        /**
         * Defaults to 0 when unset; nothing here rejects negative values or merges two entries
         * with the same type pair.
         */
        private int messageCount;

        public String getSubjectType() {
            return subjectType;
        }

        public void setSubjectType(String subjectType) {
            this.subjectType = subjectType;
        }

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public int getMessageCount() {
            return messageCount;
        }

        public void setMessageCount(int messageCount) {
            this.messageCount = messageCount;
        }
    }
}
