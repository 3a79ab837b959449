/*
 * Holds one device with its id, name, status and cameras, and converts it to and from JSON.
 * parseFrom builds the camera list from a nested array through CameraInfo's own parsing. toJson
 * writes the list back under the lower-case key.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.resource.UniqueInfo;
import com.belvilor.base.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 *
 */

public class DevInfo extends JsonBean implements UniqueInfo {

    /** 设备ID */
    private String id;

    /** 设备名称 */
    private String name;

    /** 设备状态 */
    private int status;

    /** 设备下摄像头列表 */
    private List<CameraInfo> cameraList;

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        // Missing keys give an empty id or name and a status of 0.
        setId(json.optString("devId"));
        setName(json.optString("name"));
        setStatus(json.optInt("status"));

        // Accepts both spellings of the key and prefers "CameraList". When neither is present, the
        // camera list is left as it was.
        if (json.has("CameraList")) {
            setCameraList(
                parseJsonList(CameraInfo.class, json.optJSONArray("CameraList")));
        } else if (json.has("cameraList")) {
            setCameraList(
                parseJsonList(CameraInfo.class, json.optJSONArray("cameraList")));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("devId", getId());
            json.putOpt("name", getName());
            json.put("status", getStatus());

            // The camera array is written only for a non-empty list, and always under
            // "cameraList". Calling getCameraList here also creates an empty list when none was
            // set.
            if (Utils.sizeOf(getCameraList()) != 0) {
                json.putOpt("cameraList", JsonBean.getJSONArrayFrom(getCameraList()));
            }
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<CameraInfo> getCameraList() {
        // Created on first access, so callers never get null and can add to the result directly.
        if (cameraList == null) {
            cameraList = new ArrayList<>();
        }
        return cameraList;
    }

    public void setCameraList(List<CameraInfo> cameraList) {
        this.cameraList = cameraList;
    }
}
