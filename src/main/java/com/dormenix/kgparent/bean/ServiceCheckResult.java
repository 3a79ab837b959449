/*
 * Holds one int status inside ResData under the ResBaseInfo envelope.
 */
package com.dormenix.kgparent.bean;

public class ServiceCheckResult extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * 1 = service stopped.
         */
        private int status;

        /**
         * Reads 0 when never set, which is not 1, so a missing status counts as not stopped.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
