/*
 * Response built on ResBaseInfo whose ResData payload combines three int values with four time
 * strings marking the begin and end of a morning window and an afternoon window. The class only
 * stores values. It neither parses the times nor checks that a begin time comes before its end
 * time, so any comparison happens in callers.
 */
package com.dormenix.kgparent.bean;

public class BabyViewTime extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * Plain holder; every getter returns the stored value unchanged.
     */
    public static class ResData {
        /**
         * Int fields default to 0 when never set, so a 0 can mean either an explicit value or an
         * absent one.
         */
        private int enablePlay;

        public int getEnablePlay() {
            return enablePlay;
        }

        public void setEnablePlay(int enablePlay) {
            this.enablePlay = enablePlay;
        }

        public int getCameraStatus() {
            return cameraStatus;
        }

        public void setCameraStatus(int cameraStatus) {
            this.cameraStatus = cameraStatus;
        }

        public int getInCameraOpenTime() {
            return inCameraOpenTime;
        }

        public void setInCameraOpenTime(int inCameraOpenTime) {
            this.inCameraOpenTime = inCameraOpenTime;
        }

        private int cameraStatus;
        private int inCameraOpenTime;
        /**
         * All four times are kept as raw strings, and no format is enforced here.
         */
        private String morningBeginTime;
        private String morningEndTime;
        private String afternoonBeginTime;
        private String afternoonEndTime;

        public String getMorningBeginTime() {
            return morningBeginTime;
        }

        public void setMorningBeginTime(String morningBeginTime) {
            this.morningBeginTime = morningBeginTime;
        }

        public String getMorningEndTime() {
            return morningEndTime;
        }

        public void setMorningEndTime(String morningEndTime) {
            this.morningEndTime = morningEndTime;
        }

        public String getAfternoonBeginTime() {
            return afternoonBeginTime;
        }

        public void setAfternoonBeginTime(String afternoonBeginTime) {
            this.afternoonBeginTime = afternoonBeginTime;
        }

        public String getAfternoonEndTime() {
            return afternoonEndTime;
        }

        public void setAfternoonEndTime(String afternoonEndTime) {
            this.afternoonEndTime = afternoonEndTime;
        }
    }
}
