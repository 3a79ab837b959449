/*
 * Builds the request to end a phone live broadcast by adding the liveId to the BaseRequest JSON.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停止手机直播请求对象
 */
public class PhoneLiveStopRequest extends BaseRequest
{
    /**
     * 手机直播标识
     */
    private String liveId;

    /**
     * 默认构造函数
     * 
     * @param request 请求名称
     */
    public PhoneLiveStopRequest(String request)
    {
        super(request);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // putOpt skips a null liveId, so the request then carries only the base fields.
            o.putOpt("liveId", liveId);
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    public String getLiveId()
    {
        return liveId;
    }

    public void setLiveId(String liveId)
    {
        this.liveId = liveId;
    }
}
