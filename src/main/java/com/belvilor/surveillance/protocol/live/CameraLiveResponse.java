/*
 * Holds the live stream address from a reply. parseFrom fills url after the parent's parsing, and
 * toJson writes it back.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取摄像机实时流地址应答
 */
public class CameraLiveResponse extends BaseResponse {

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
        // jo must be non-null, since optString is called on it directly.
        setUrl(jo.optString("url"));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
