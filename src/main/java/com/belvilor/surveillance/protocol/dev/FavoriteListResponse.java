/*
 * Turns a favourite-folder list reply into FavoriteInfo objects and back again. parseFrom hands
 * the favoriteList array to the inherited parseJsonList with FavoriteInfo.class, and each entry
 * then fills itself in FavoriteInfo.parseFrom. toJson reverses this through getJSONArrayFrom.
 * FavoriteInfo has getters but no setters, so its fields change only through parseFrom.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.json.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏夹列表应答
 */
public class FavoriteListResponse extends BaseResponse {

    /**
     * 收藏夹
     */
    public static class FavoriteInfo extends JsonBean {

        private String favoriteId;

        private String favoriteName;

        /**
         * 父收藏夹Id，根收藏夹为空
         */
        private String parentId;

        /**
         * Null fields are written by omission, so a FavoriteInfo that was never parsed adds no
         * keys of its own.
         */
        @Override
        public JSONObject toJson() {
            JSONObject o = super.toJson();
            try {
                o.putOpt("favoriteId", favoriteId);
                o.putOpt("favoriteName", favoriteName);
                o.putOpt("parentId", parentId);
            } catch (JSONException e) {
                LogN.x(e);
            }
            return o;
        }

        @Override
        public void parseFrom(JSONObject jo) {
            super.parseFrom(jo);
            // Guards against a null object, so an absent entry leaves all three fields null
            // instead of throwing.
            if (jo == null) {
                return;
            }
            favoriteId = jo.optString("favoriteId");
            favoriteName = jo.optString("favoriteName");
            // Every field is read with optString, so a parsed entry never holds null. A missing
            // key, such as a root folder without parentId, becomes "".
            parentId = jo.optString("parentId");
        }

        public String getFavoriteId() {
            return favoriteId;
        }

        public String getFavoriteName() {
            return favoriteName;
        }

        public String getParentId() {
            return parentId;
        }
    }

    private List<FavoriteInfo> favoriteList;

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("favoriteList", getJSONArrayFrom(getFavoriteList()));
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        setFavoriteList(parseJsonList(FavoriteInfo.class, jo.optJSONArray("favoriteList")));
    }

    public List<FavoriteInfo> getFavoriteList() {
        if (favoriteList == null) {
            favoriteList = new ArrayList<>();
        }
        return favoriteList;
    }

    public void setFavoriteList(List<FavoriteInfo> favoriteList) {
        this.favoriteList = favoriteList;
    }
}
