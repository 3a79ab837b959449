/*
 * Builds a password-reset request that carries the token, the login name and the new password. The
 * password is encrypted with AES-256 under a key made from the MD5 of the login name. The plain
 * password is used only inside the constructor; only the encrypted form is kept.
 */
package com.belvilor.surveillance.protocol.sms;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;
import com.belvilor.base.utils.MD5;
import com.belvilor.surveillance.protocol.user.AES256EncryptionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置用户密码请求
 */
public class UserPasswdResetRequest extends BaseRequest {
    /**
     * 	token
     */
    private String token;

    /**
     * 用户名
     */
    private String loginName;

    /**
     * 密码
     */
    private String rePasswd;

    public UserPasswdResetRequest(String action,String token,String userName,String passwd) {
        super(action);

        this.token = token;
        this.loginName = userName;

        // Runs in the constructor, so the object keeps only the encrypted password, keyed from the
        // same name sent as loginName.
        encrypePassword(userName,passwd);

    }


    private void encrypePassword(String userName,String password){
        // 加密密码，密钥为用户名的MD5
        String keyString = MD5.md5(userName);
        try {
            rePasswd = AES256EncryptionUtils.encryptAES256(password, keyString);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("token", token);

            json.putOpt("loginName", loginName);

            json.putOpt("rePasswd",rePasswd);

        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }
}
