/*
 * Password-change request: the action goes to BaseRequest, and the old and new passwords fixed at
 * construction are added to its JSON as oldPasswd and newPasswd. The strings are sent as given,
 * with no hashing in this class. A JSONException is logged and the partly filled object is
 * returned.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户密码请求
 */
public class UserChangePasswordRequest extends BaseRequest {

    /**
     * 原密码
     */
    private String oldPasswd;

    /**
     * 新密码
     */
    private String newPasswd;

    public UserChangePasswordRequest(String action, String oldPasswd, String newPasswd) {
        super(action);
        this.oldPasswd = oldPasswd;
        this.newPasswd = newPasswd;
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("oldPasswd", oldPasswd);
            json.putOpt("newPasswd", newPasswd);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }
}
