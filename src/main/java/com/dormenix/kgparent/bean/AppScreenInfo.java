/*
 * Response listing screen images, each with an image URL and a status flag.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class AppScreenInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private List<ResultInfo> resultList;

        public List<ResultInfo> getResultList() {
            return resultList;
        }

        public void setResultList(List<ResultInfo> resultList) {
            this.resultList = resultList;
        }

        /**
         * Only entries with status 1 are to be shown; an entry whose status was never set keeps
         * the int default 0 and is not shown.
         */
        public static class ResultInfo {

            /**
             * 1 = show this image.
             */
            private int status;
            private String imageUrl;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }
        }
    }
}
