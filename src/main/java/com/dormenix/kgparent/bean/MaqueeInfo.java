/*
 * Carries one content string inside ResData under the usual ResBaseInfo envelope; the string is
 * returned exactly as set and is null until then.
 */
package com.dormenix.kgparent.bean;

public class MaqueeInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
