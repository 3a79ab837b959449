/*
 * Builds the request that creates a favourite folder. It sends the folder name and the parent
 * folder id on top of the parent's JSON.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收藏夹请求
 */
public class FavoriteAddRequest extends BaseRequest {

    /**
     * 收藏夹名称
     */
    private String favoriteName;

    /**
     * 父收藏夹Id
     */
    private String parentId;

    public FavoriteAddRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("favoriteName", favoriteName);
            // Leaving parentId null drops the key altogether. No empty string and no JSON null is
            // sent in its place.
            json.putOpt("parentId", parentId);
        } catch (JSONException e) {
            // Only logged; the partly built object is still returned.
            LogN.x(e);
        }
        return json;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
