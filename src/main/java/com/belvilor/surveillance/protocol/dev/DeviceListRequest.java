/*
 * Builds the device-list request. Its only extra key is type, which is set through setType before
 * toJson is called.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备列表请求
 */
public class DeviceListRequest extends BaseRequest {

    /**
     * 0：用户所属设备，1：用户所属设备及共享设备
     */
    private int type;

    public DeviceListRequest(String action) {
        super(action);
    }

    /**
     * Null strings are left out; ints are always written.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // type is 0 if it was never set, so an untouched request asks for the user's own
            // devices only, without shared ones.
            json.put("type", type);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
