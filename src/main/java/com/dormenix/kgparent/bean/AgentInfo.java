/*
 * Holds a response, built on ResBaseInfo, whose payload is one ResData object of four strings: a
 * name, a contacts value, a phone and an address, each with a plain getter and setter. Nothing is
 * validated or formatted here, so a value that was never set stays null and callers must check it
 * before display.
 */
package com.dormenix.kgparent.bean;

public class AgentInfo extends ResBaseInfo{

    /**
     * Null until setResData is called; the getter returns the stored reference as is.
     */
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String externalName;
        private String externalContacts;
        private String externalPhone;
        private String externalAddress;

        public String getExternalName() {
            return externalName;
        }

        public void setExternalName(String externalName) {
            this.externalName = externalName;
        }

        public String getExternalContacts() {
            return externalContacts;
        }

        public void setExternalContacts(String externalContacts) {
            this.externalContacts = externalContacts;
        }

        public String getExternalPhone() {
            return externalPhone;
        }

        public void setExternalPhone(String externalPhone) {
            this.externalPhone = externalPhone;
        }

        public String getExternalAddress() {
            return externalAddress;
        }

        public void setExternalAddress(String externalAddress) {
            this.externalAddress = externalAddress;
        }
    }
}
