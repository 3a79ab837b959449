/*
 * Login answer: BaseResponse's result fields plus the nested userInfo object, parsed into and
 * written from a UserInfoBean. When the answer has no userInfo object, optJSONObject yields null
 * and the bean's parseFrom leaves its current values unchanged.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录应答：userInfo为登录用户信息
 */
public class UserInfoResponse extends BaseResponse {

    private UserInfoBean userInfo;

    public UserInfoResponse() {
        // Filled in place by parseFrom, so getUserInfo never returns null.
        userInfo = new UserInfoBean();
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("userInfo", userInfo.toJson());
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        userInfo.parseFrom(jo.optJSONObject("userInfo"));
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
