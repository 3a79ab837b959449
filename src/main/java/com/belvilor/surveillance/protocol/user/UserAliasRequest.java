/*
 * Builds a request that adds the user's new alias to the base request's JSON. A null alias is left
 * out, because putOpt skips null values.
 */
package com.belvilor.surveillance.protocol.user;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 修改用户别名请求
 * <p/>
 */
public class UserAliasRequest extends BaseRequest {

    /**
     * 别名
     **/
    private String alias;

    public UserAliasRequest(String action) {
        super(action);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("alias", getAlias());
        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
