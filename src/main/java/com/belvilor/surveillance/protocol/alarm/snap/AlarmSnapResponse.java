/*
 * Holds the snapshot address from an alarm-snapshot reply. parseFrom reads it after the parent has
 * parsed its part, and toJson writes it back out.
 */
package com.belvilor.surveillance.protocol.alarm.snap;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 警情抓拍应答
 */
public class AlarmSnapResponse extends BaseResponse {

    private String snapUrl;

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("snapUrl", snapUrl);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    /**
     * A missing key becomes "".
     */
    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        // jo must be non-null here because optString is called on it directly. A numeric value
        // would come back as its text form.
        setSnapUrl(jo.optString("snapUrl"));
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }
}
