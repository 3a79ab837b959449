/*
 * Response built on ResBaseInfo whose ResDataInfo payload describes one reply: its id and content,
 * the subject it belongs to by type, id and name, the reply it answers by id and name, and a
 * display name. Every member is a plain field with an accessor, so no field is checked against
 * another.
 */
package com.dormenix.kgparent.bean;

public class PosterReplyInfo extends ResBaseInfo {

    private ResDataInfo resData;

    public ResDataInfo getResData() {
        return resData;
    }

    public void setResData(ResDataInfo resData) {
        this.resData = resData;
    }

    public static class ResDataInfo {

        private String id;
        private String replyContent;
        /**
         * subjectType is an int that defaults to 0 when absent, while every id here is a string.
         */
        private int subjectType;
        /**
         * toReplyId and toReplyName are stored separately, and nothing here keeps them matched;
         * both stay null until set.
         */
        private String toReplyId;
        private String subjectId;
        private String subjectName;
        private String toReplyName;
        /**
         * A separate value, not derived from the other names here.
         */
        private String replyShowName;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSubjectType() {
            return subjectType;
        }

        public void setSubjectType(int subjectType) {
            this.subjectType = subjectType;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public String getToReplyId() {
            return toReplyId;
        }

        public void setToReplyId(String toReplyId) {
            this.toReplyId = toReplyId;
        }

        public String getToReplyName() {
            return toReplyName;
        }

        public void setToReplyName(String toReplyName) {
            this.toReplyName = toReplyName;
        }

        public String getReplyShowName() {
            return replyShowName;
        }

        public void setReplyShowName(String replyShowName) {
            this.replyShowName = replyShowName;
        }
    }

}
