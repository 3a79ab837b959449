/*
 * Gives every answer type the shared status fields: subclasses add their own resData, while
 * resCode and the list of code and text message pairs come from here.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

/**
 * Envelope of every backend answer: resCode, the messages and (in subclasses) resData.
 */
public class ResBaseInfo {

    /**
     * 1 means success; any other value is a failure described by resMsg.
     */
    private int resCode;
    /**
     * Null until set; each entry pairs a msgCode string with its msgText.
     */
    private List<ResMsg> resMsg;

    /**
     * An unset code reads 0, which is not 1, so an answer without a code counts as a failure.
     */
    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public List<ResMsg> getResMsg() {
        return resMsg;
    }

    public void setResMsg(List<ResMsg> resMsg) {
        this.resMsg = resMsg;
    }

    public static class ResMsg {

        private String msgCode;
        private String msgText;

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public String getMsgText() {
            return msgText;
        }

        public void setMsgText(String msgText) {
            this.msgText = msgText;
        }
    }
}
