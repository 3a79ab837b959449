/*
 * Logout request: the userId and session token given at construction are added to BaseRequest's
 * JSON for the action. Either one left null is omitted. A JSONException is logged and the object
 * as built so far is still returned.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注销请求
 */
public class UserOutRequest extends BaseRequest {

    /**
     * 用户Id
     */
    private String userId;

    /**
     * 会话token
     */
    private String token;

    public UserOutRequest(String action, String userId, String token) {
        super(action);
        this.userId = userId;
        this.token = token;
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("userId", userId);
            json.putOpt("token", token);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }
}
