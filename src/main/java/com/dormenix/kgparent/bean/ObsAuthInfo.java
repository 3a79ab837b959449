/*
 * Carries five strings inside ResData: a bucket name, an end point, ak, sk and a security token.
 * They are stored and returned unchanged with no checks, and each is null until set, so a caller
 * needing all five must verify each before use.
 */
package com.dormenix.kgparent.bean;

public class ObsAuthInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String bucketName;
        private String endPoint;
        /**
         * Stored alongside sk and securityToken; the class does not tie them together, so setting
         * one leaves the others as they were.
         */
        private String ak;
        private String sk;
        private String securityToken;

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(String endPoint) {
            this.endPoint = endPoint;
        }

        public String getAk() {
            return ak;
        }

        public void setAk(String ak) {
            this.ak = ak;
        }

        public String getSk() {
            return sk;
        }

        public void setSk(String sk) {
            this.sk = sk;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }
    }
}
