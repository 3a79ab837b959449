/*
 * Builds the JSON for a permission query: the base request fields from BaseRequest plus the
 * permission type under "code" and the device under "cameraId". Callers set both values and then
 * call toJson.
 */
package com.belvilor.surveillance.protocol.dev.rightget;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询权限请求消息
 */
public class DevRightGetRequest extends BaseRequest
{
    /**
     * 权限类型
     */
    private String code;

    /**
     * 设备ID
     */
    private String cameraId;

    /**
     * 默认构造函数
     * 
     * @param request 请求名称
     */
    public DevRightGetRequest(String request)
    {
        super(request);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // putOpt skips a null value, so an unset code or cameraId leaves its key out instead
            // of writing null.
            o.putOpt("code", getCode());
            o.putOpt("cameraId", getCameraId());
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCameraId()
    {
        return cameraId;
    }

    public void setCameraId(String cameraId)
    {
        this.cameraId = cameraId;
    }
}
