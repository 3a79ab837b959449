/*
 * Response holding a list of agreements, each with an id, a type, a URL and the user's acceptance
 * status.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class AgreementInfo extends ResBaseInfo {

    private List<ResData> resData;

    public List<ResData> getResData() {
        return resData;
    }

    public void setResData(List<ResData> resData) {
        this.resData = resData;
    }

    /**
     * An int field left unset stays 0: a missing agreementType therefore falls under the privacy
     * case, and a missing agreementStatus reads as not yet agreed.
     */
    public static class ResData {

        private String id;
        /**
         * 1 = service agreement, otherwise privacy.
         */
        private int agreementType;
        private String agreementUrl;
        /**
         * 0 = not yet agreed.
         */
        private int agreementStatus;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getAgreementType() {
            return agreementType;
        }

        public void setAgreementType(int agreementType) {
            this.agreementType = agreementType;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public void setAgreementUrl(String agreementUrl) {
            this.agreementUrl = agreementUrl;
        }

        public int getAgreementStatus() {
            return agreementStatus;
        }

        public void setAgreementStatus(int agreementStatus) {
            this.agreementStatus = agreementStatus;
        }
    }
}
