/*
 * Serializes a device snapshot request by copying cameraId, snapNum and space from a
 * DevSnapReqBean into the base request JSON.
 */
package com.belvilor.surveillance.protocol.dev.snap;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备抓拍请求消息
 */
public class DevSnapRequest extends BaseRequest
{

    /**
     * Must be set through setDevSnapReqBean before toJson, which dereferences it for each field.
     */
    private DevSnapReqBean reqBean;

    /**
     * 默认构造函数
     * 
     * @param request 请求名称
     */
    public DevSnapRequest(String request)
    {
        super(request);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // Fields are written flat, not as a nested object, and putOpt skips any null field.
            o.putOpt("cameraId", getDevSnapReqBean().getCameraId());
            o.putOpt("snapNum", getDevSnapReqBean().getSnapNum());
            o.putOpt("space", getDevSnapReqBean().getSpace());
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    public DevSnapReqBean getDevSnapReqBean()
    {
        return reqBean;
    }

    public void setDevSnapReqBean(DevSnapReqBean reqBean)
    {
        this.reqBean = reqBean;
    }

}
