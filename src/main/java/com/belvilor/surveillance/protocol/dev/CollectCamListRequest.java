/*
 * Builds the query for the favourite-camera list. toJson merges the camera id and the folder id
 * into the parent's JSON, and because putOpt skips null, an id that was never set never reaches
 * the body.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收藏摄像机列表请求
 */
public class CollectCamListRequest extends BaseRequest {

    /**
     * 摄像机Id，为空时不限
     */
    private String cameraId;

    /**
     * 收藏夹Id，为空时不限
     */
    private String favoriteId;

    public CollectCamListRequest(String action) {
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
            json.putOpt("favoriteId", favoriteId);
        } catch (JSONException e) {
            // Errors are only logged, and the partly filled object is returned as it stands.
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
}
