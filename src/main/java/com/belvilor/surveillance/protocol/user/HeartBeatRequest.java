/*
 * Heartbeat request: the JSON from BaseRequest.toJson for the given action, plus the userId passed
 * to the constructor. A null userId leaves its key out, and a JSONException is logged while the
 * partly built object is still returned.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户心跳请求
 */
public class HeartBeatRequest extends BaseRequest {

    /**
     * 用户Id
     */
    private String userId;

    public HeartBeatRequest(String action, String userId) {
        super(action);
        this.userId = userId;
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("userId", userId);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }
}
