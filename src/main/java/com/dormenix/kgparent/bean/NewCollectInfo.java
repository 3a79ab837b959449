/*
 * Wraps a single id string inside ResData under the ResBaseInfo envelope; getResData() is null
 * until set, so check it before reading the id.
 */
package com.dormenix.kgparent.bean;

public class NewCollectInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
