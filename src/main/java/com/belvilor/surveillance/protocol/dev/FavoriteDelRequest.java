/*
 * Builds the delete-folder request, which carries one key, the folder id, on top of the parent's
 * JSON.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除收藏夹请求
 */
public class FavoriteDelRequest extends BaseRequest {

    /**
     * 收藏夹Id
     */
    private String favoriteId;

    public FavoriteDelRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // An unset favoriteId is simply omitted, so toJson still succeeds and returns a body
            // that names no folder.
            json.putOpt("favoriteId", favoriteId);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }
}
