/*
 * Builds the request that asks whether a message should be sent. It carries a phone number and a
 * message code on top of the parent's JSON.
 */
package com.belvilor.surveillance.protocol.sms;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断消息是否需要发送请求
 */
public class MessageSendJudgeRequest extends BaseRequest {

    /**
     * 手机号
     */
    private String phone;

    /**
     * 消息类型
     */
    private String messageCode;

    public MessageSendJudgeRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("phone", phone);
            // Both values are sent exactly as set. The phone number is not normalised or checked
            // here.
            json.putOpt("messageCode", messageCode);
        } catch (JSONException e) {
            // Only logged; the partly built object is returned.
            LogN.x(e);
        }
        return json;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }
}
