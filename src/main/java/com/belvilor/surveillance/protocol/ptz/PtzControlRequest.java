/*
 * Builds a pan-tilt control command. toJson merges the camera id, the operation code and two
 * parameters, all kept as strings, into the parent's JSON.
 */
package com.belvilor.surveillance.protocol.ptz;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云台控制请求
 */
public class PtzControlRequest extends BaseRequest {

    /**
     * 摄像机Id
     */
    private String cameraId;

    /**
     * 操作码
     */
    private String opCode;

    /**
     * 参数1
     */
    private String param1;

    /**
     * 参数2
     */
    private String param2;

    public PtzControlRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("cameraId", cameraId);
            json.putOpt("opCode", opCode);
            json.putOpt("param1", param1);
            // The parameters are sent as strings exactly as set, with no numeric conversion. A
            // null one is dropped, so a command that needs only param1 can leave param2 unset.
            json.putOpt("param2", param2);
        } catch (JSONException e) {
            // Failures are logged, and the partly built object is returned.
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

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }
}
