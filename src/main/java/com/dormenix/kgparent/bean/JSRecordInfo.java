/*
 * Models a list of record results, each pairing a Sender and a Reciever that carry the same four
 * strings: a time, a name, a relation type and a photo link. ResData holds the list under the
 * ResBaseInfo envelope, and the two halves of a result are set independently, so either may be
 * null.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class JSRecordInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * Null until set; an empty list and null are different states and callers should handle
         * both.
         */
        private List<RecordResult> resultList;

        public List<RecordResult> getResultList() {
            return resultList;
        }

        public void setResultList(List<RecordResult> resultList) {
            this.resultList = resultList;
        }

        public static class RecordResult {

            /**
             * Sender and reciever are separate objects with separate time strings; nothing here
             * ties the two times together or orders them.
             */
            private Sender sender;
            private Reciever reciever;

            public Sender getSender() {
                return sender;
            }

            public void setSender(Sender sender) {
                this.sender = sender;
            }

            public Reciever getReciever() {
                return reciever;
            }

            public void setReciever(Reciever reciever) {
                this.reciever = reciever;
            }

            public static class Sender {

                private String time;
                private String senderName;
                /**
                 * Kept as a string, unlike the int relationType in UserInfo.Student and HomeInfo's
                 * AdmirePerson, so comparisons with those need a conversion.
                 */
                private String senderRelationType;
                private String senderPhotoUrl;

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getSenderName() {
                    return senderName;
                }

                public void setSenderName(String senderName) {
                    this.senderName = senderName;
                }

                public String getSenderRelationType() {
                    return senderRelationType;
                }

                public void setSenderRelationType(String senderRelationType) {
                    this.senderRelationType = senderRelationType;
                }

                public String getSenderPhotoUrl() {
                    return senderPhotoUrl;
                }

                public void setSenderPhotoUrl(String senderPhotoUrl) {
                    this.senderPhotoUrl = senderPhotoUrl;
                }
            }

            /**
             * Mirrors Sender field for field with reciever-prefixed names, keeping the spelling
             * used throughout this class.
             */
            public static class Reciever {

                private String time;
                private String recieverName;
                /**
                 * Also a string, like senderRelationType.
                 */
                private String recieverRelationType;
                private String recieverPhotoUrl;

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getRecieverName() {
                    return recieverName;
                }

                public void setRecieverName(String recieverName) {
                    this.recieverName = recieverName;
                }

                public String getRecieverRelationType() {
                    return recieverRelationType;
                }

                public void setRecieverRelationType(String recieverRelationType) {
                    this.recieverRelationType = recieverRelationType;
                }

                public String getRecieverPhotoUrl() {
                    return recieverPhotoUrl;
                }

                public void setRecieverPhotoUrl(String recieverPhotoUrl) {
                    this.recieverPhotoUrl = recieverPhotoUrl;
                }
            }
        }
    }
}
