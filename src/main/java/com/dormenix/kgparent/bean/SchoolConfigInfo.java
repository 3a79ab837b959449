/*
 * Response built on ResBaseInfo whose ResData payload carries a string limit and three int
 * settings. babyOnlineApplyLimit repeats the field of the same name in CameraInfo.ResData.
 */
package com.dormenix.kgparent.bean;

public class SchoolConfigInfo extends ResBaseInfo{

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String babyOnlineApplyLimit;//宝宝在线申请的权限

        /**
         * Defaults to 0 when unset, as does cardEnable, which then reads as the closed state.
         */
        private int streamType;
        private int cardEnable ;//电子班牌开启状态 1-开启 0-关闭

        public String getBabyOnlineApplyLimit() {
            return babyOnlineApplyLimit;
        }

        public void setBabyOnlineApplyLimit(String babyOnlineApplyLimit) {
            this.babyOnlineApplyLimit = babyOnlineApplyLimit;
        }

        public int getStreamType() {
            return streamType;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        public int getCardEnable() {
            return cardEnable;
        }

        public void setCardEnable(int cardEnable) {
            this.cardEnable = cardEnable;
        }

        //宝宝在线服务开关  配置直播服务时使用，每个宝宝分园区对应的baby_online_switch标识。1：开启；2：关闭
        private int babyOnlineSwitch = 1;

        /**
         * Unlike the other ints, this field starts at 1, so an instance where it is never set
         * reads as on rather than as 0.
         */
        public int getBabyOnlineSwitch() {
            return babyOnlineSwitch;
        }

        public void setBabyOnlineSwitch(int babyOnlineSwitch) {
            this.babyOnlineSwitch = babyOnlineSwitch;
        }
    }
}
