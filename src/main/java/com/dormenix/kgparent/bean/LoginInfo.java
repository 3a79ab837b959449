/*
 * Holds the login answer: a user id, a phone number and a token wrapped in its own Token object.
 * Reaching the token string takes getResData().getToken().getToken(), and each step is null until
 * set, so each must be checked.
 */
package com.dormenix.kgparent.bean;

public class LoginInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * The outer Token is an object, not the string; its inner field of the same name holds the
         * text.
         */
        private Token token;
        private String userId;
        private String userPhone;

        public Token getToken() {
            return token;
        }

        public void setToken(Token token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public static class Token {

            private String token;

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }
        }
    }
}
