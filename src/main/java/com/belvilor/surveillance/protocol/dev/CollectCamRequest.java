/*
 * Builds the add-or-remove-favourite request. The caller fills the camera id, folder id, display
 * name and operType, and toJson layers them onto the parent's JSON.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏/取消收藏摄像机请求
 */
public class CollectCamRequest extends BaseRequest {

    /**
     * 摄像机Id
     */
    private String cameraId;

    /**
     * 收藏夹Id
     */
    private String favoriteId;

    /**
     * 收藏名称（摄像机名称）
     */
    private String userName;

    /**
     * 1：收藏，0：取消收藏
     */
    private int operType;

    public CollectCamRequest(String action) {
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
            json.putOpt("favoriteId", favoriteId);
            json.putOpt("userName", userName);
            // operType is an int, so it is always sent. Left unset it goes out as 0, which by the
            // field note means cancel the favourite, not add it.
            json.put("operType", operType);
        } catch (JSONException e) {
            // A failed put is only logged. Keys already added stay in the returned object.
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

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }
}
