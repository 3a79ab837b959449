/*
 * Carries the favourite cameras of a list reply. parseFrom turns the cameraList array into
 * CameraInfo objects through the inherited parseJsonList, and toJson turns the list back into an
 * array through getJSONArrayFrom.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏摄像机列表应答
 */
public class CollectCamListResponse extends BaseResponse {

    /**
     * 收藏的摄像机
     */
    private List<CameraInfo> cameraList;

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("cameraList", getJSONArrayFrom(getCameraList()));
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        // optJSONArray gives null when the key is absent or is not an array. Whatever
        // parseJsonList returns is stored as is.
        setCameraList(parseJsonList(CameraInfo.class, jo.optJSONArray("cameraList")));
    }

    public List<CameraInfo> getCameraList() {
        // Lazily creates an empty list, so callers and toJson never get null, even after
        // setCameraList(null).
        if (cameraList == null) {
            cameraList = new ArrayList<>();
        }
        return cameraList;
    }

    public void setCameraList(List<CameraInfo> cameraList) {
        this.cameraList = cameraList;
    }
}
