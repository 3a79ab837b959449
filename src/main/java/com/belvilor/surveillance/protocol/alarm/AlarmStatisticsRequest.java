/*
 * Request body for alarm statistics, optionally limited to one camera. The path comes from the
 * constructor.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 警情统计请求
 */
public class AlarmStatisticsRequest extends BaseRequest {

    /**
     * 摄像机Id
     */
    private String cameraId;

    /**
     * The caller provides the request path.
     */
    public AlarmStatisticsRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // With no camera set, the body carries no cameraId key.
            json.putOpt("cameraId", cameraId);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }
}
