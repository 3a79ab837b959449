/*
 * Carries the permission value returned by the server: parseFrom fills the base response fields
 * and then "value", and toJson writes it back under the same key.
 */
package com.belvilor.surveillance.protocol.dev.rightget;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询权限响应消息类型
 */
public class DevRightGetResponse extends BaseResponse
{

    /**
     * 权限值
     */
    private String value;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // A null value is omitted from the output rather than written as JSON null.
            o.putOpt("value", getValue());
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo)
    {
        super.parseFrom(jo);
        setValue(obtString(jo, "value"));
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
