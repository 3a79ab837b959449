/*
 * Holds the user described by a login answer and maps it to and from JSON through JsonBean's
 * toJson and parseFrom. parseFrom reads userId, userName and token; toJson writes the same three
 * back and leaves out any that are null. resultDesc is reached only through its accessors, and
 * neither JSON method touches it.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息；登录失败时只带结果描述resultDesc
 */
public class UserInfoBean extends JsonBean {

    /**
     * 用户Id
     */
    private String userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 会话token（注销时使用）
     */
    private String token;

    /**
     * 结果描述
     */
    private String resultDesc;

    public UserInfoBean() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("userId", userId);
            o.putOpt("userName", userName);
            o.putOpt("token", token);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        // Null input, as when an answer has no userInfo object, returns before any field is
        // touched, so the earlier values remain.
        if (jo == null) {
            return;
        }
        // optString gives an empty string for a missing key, so after a parse these three fields
        // are never null; each parse overwrites all three.
        setUserId(jo.optString("userId"));
        setUserName(jo.optString("userName"));
        setToken(jo.optString("token"));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
