/*
 * Login request: BaseRequest's JSON for the action plus the phone number passed in, under the key
 * phone. A null phone leaves the key out, and a JSONException is only logged.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录请求
 */
public class UserInRequest extends BaseRequest {

    /**
     * 手机号
     */
    private String phone;

    public UserInRequest(String action, String phone) {
        super(action);
        this.phone = phone;
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("phone", phone);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }
}
