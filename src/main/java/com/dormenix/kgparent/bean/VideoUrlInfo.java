/*
 * Describes a server response, with ResBaseInfo's common fields, whose payload is a list of
 * playable addresses: resData holds PlayInfo entries, and each entry carries one playURL. The
 * downLoad flag is not part of that payload. It travels with the response object so that whoever
 * handles it can tell the purpose of the request.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class VideoUrlInfo extends ResBaseInfo {

    private ResData resData;
    /**
     * Set by the app: the address is wanted for a download.
     */
    private boolean downLoad;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public boolean isDownLoad() {
        return downLoad;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }

    public static class ResData {

        /**
         * May be null when the response has no list, and may be empty, so a reader taking the
         * first address must check both before calling get(0).
         */
        private List<PlayInfo> playInfoList;

        public List<PlayInfo> getPlayInfoList() {
            return playInfoList;
        }

        public void setPlayInfoList(List<PlayInfo> playInfoList) {
            this.playInfoList = playInfoList;
        }

        public static class PlayInfo {

            private String playURL;

            public String getPlayURL() {
                return playURL;
            }

            public void setPlayURL(String playURL) {
                this.playURL = playURL;
            }
        }
    }
}
