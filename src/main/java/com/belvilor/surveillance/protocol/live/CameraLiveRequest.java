/*
 * Builds the request for a camera's live stream address. toJson merges the camera id and the
 * stream, address and agent types into the parent's JSON.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取摄像机实时流地址请求
 */
public class CameraLiveRequest extends BaseRequest {

    /**
     * 摄像机Id
     */
    private String cameraId;

    /**
     * 码流类型(0:未知,1:标清,2:高清,3:灵巧客)
     */
    private int streamID;

    /**
     * 地址类型
     */
    private int urlType;

    /**
     * 代理类型(0:hls,1:flv)
     */
    private int agentType;

    public CameraLiveRequest(String action) {
        super(action);
    }

    /**
     * Null strings are left out; ints are always written.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("cameraId", cameraId);
            // The wire key is streamId with a lower-case d, unlike the field and accessors named
            // streamID. Code that matches on the key must use the wire spelling.
            json.put("streamId", streamID);
            json.put("urlType", urlType);
            // The three ints are always written. An untouched request sends streamId 0, which the
            // field note calls unknown, and agentType 0, which it calls hls.
            json.put("agentType", agentType);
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

    public int getStreamID() {
        return streamID;
    }

    public void setStreamID(int streamID) {
        this.streamID = streamID;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }
}
