/*
 * Holds the folder id from an add-folder reply. parseFrom fills it after the parent parses the
 * common part, and toJson writes it back.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收藏夹应答
 */
public class FavoriteAddResponse extends BaseResponse {

    private String favoriteId;

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("favoriteId", favoriteId);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    /**
     * A missing key becomes "".
     */
    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        // jo must be non-null. optString also turns a numeric id into its text form.
        setFavoriteId(jo.optString("favoriteId"));
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }
}
