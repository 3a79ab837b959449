/*
 * Holds the playback address from a recording-url reply. parseFrom reads it after the parent's
 * part, and toJson writes it back.
 */
package com.belvilor.surveillance.protocol.record;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取录像地址应答
 */
public class RecordUrlResponse extends BaseResponse {

    private String url;

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("url", url);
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
        // jo must be non-null, as optString is called on it without a check.
        setUrl(jo.optString("url"));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
