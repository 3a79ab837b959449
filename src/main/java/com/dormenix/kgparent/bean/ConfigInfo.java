/*
 * Carries configuration values from a backend answer on the ResBaseInfo envelope, with two integer
 * settings nested in ResData. Both ints read 0 when never set, so a caller cannot tell an absent
 * value from an explicit zero.
 */
package com.dormenix.kgparent.bean;

public class ConfigInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private int cardEnable;
        private int allowableParentCount;

        public int getCardEnable() {
            return cardEnable;
        }

        public void setCardEnable(int cardEnable) {
            this.cardEnable = cardEnable;
        }

        public int getAllowableParentCount() {
            return allowableParentCount;
        }

        public void setAllowableParentCount(int allowableParentCount) {
            this.allowableParentCount = allowableParentCount;
        }
    }
}
