/*
 * Builds the request body for changing a user's phone number. The setters fill userId and phone,
 * and toJson adds both to the JSON that BaseRequest.toJson builds for the action. putOpt skips a
 * null value, so an unset field is simply absent. A JSONException is logged through LogN, and the
 * object built so far is still returned.
 */
package com.belvilor.surveillance.protocol.sms;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户手机号请求
 */
public class UserPhoneModRequest extends BaseRequest {

    /**
     * 用户Id
     */
    private String userId;

    /**
     * 新手机号
     */
    private String phone;

    public UserPhoneModRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("userId", userId);
            json.putOpt("phone", phone);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
