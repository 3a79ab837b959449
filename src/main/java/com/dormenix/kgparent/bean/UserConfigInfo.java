/*
 * Carries three status values (push, audio, parent community) inside a nested ResData, each read
 * and replaced through its own getter and setter; resData and every status stay null until set.
 */
package com.dormenix.kgparent.bean;

/**
 * 用户配置Bean
 */
public class UserConfigInfo extends ResBaseInfo{
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {
        /**
         * All three statuses are plain Strings: this class neither parses them nor limits them to
         * a fixed set of values.
         */
        private String appPushStatus;
        private String audioOpenStatus;
        private String parentCommunityOpenStatus;

        public String getAppPushStatus() {
            return appPushStatus;
        }

        public void setAppPushStatus(String appPushStatus) {
            this.appPushStatus = appPushStatus;
        }

        public String getAudioOpenStatus() {
            return audioOpenStatus;
        }

        public void setAudioOpenStatus(String audioOpenStatus) {
            this.audioOpenStatus = audioOpenStatus;
        }

        public String getParentCommunityOpenStatus() {
            return parentCommunityOpenStatus;
        }

        public void setParentCommunityOpenStatus(String parentCommunityOpenStatus) {
            this.parentCommunityOpenStatus = parentCommunityOpenStatus;
        }
    }
}
