/*
 * Builds the request for a recording's playback address. It carries the camera id, the recording's
 * description nested as a JSON object, and the stream, address and agent types as ints, all merged
 * into the parent's JSON.
 */
package com.belvilor.surveillance.protocol.record;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取录像播放地址请求
 */
public class RecordUrlRequest extends BaseRequest {

    /** 摄像机Id **/
    private String cameraId;

    /** 录像信息 **/
    private RecordInfo recordInfo;

    /** 码流类型 **/
    private int streamType;

    /** 地址类型 **/
    private int urlType;

    /** 代理类型（0：hls，1：flv） **/
    private int agentType;

    public RecordUrlRequest(String action) {
        super(action);
    }

    /**
     * The string and the nested record are left out when null. The three ints are always written,
     * as 0 if never set.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("cameraId", cameraId);
            // This check keeps toJson from being called on a missing recordInfo; the body then
            // simply lacks that key.
            if (recordInfo != null) {
                json.putOpt("recordInfo", recordInfo.toJson());
            }
            json.put("streamType", streamType);
            json.put("urlType", urlType);
            // agentType is 0 by default, which the field note calls hls, so a caller that wants
            // flv must set it to 1.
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

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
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
