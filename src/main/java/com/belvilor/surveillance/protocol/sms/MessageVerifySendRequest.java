/*
 * Builds a request that adds a phone number to the base request's JSON.
 */
package com.belvilor.surveillance.protocol.sms;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageVerifySendRequest extends BaseRequest {

    private String phone;
    public MessageVerifySendRequest(String action) {
        super(action);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // putOpt skips null values, so the phone key is absent until setPhone is given a
            // value.
            json.putOpt("phone", getPhone());
        } catch (JSONException e) {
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

}
