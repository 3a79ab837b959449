/*
 * Holds the server's answer to starting a live broadcast: parseFrom reads liveId and livePushUrl
 * after the base response fields, and toJson writes both back under the same keys.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机直播响应对象
 */
public class PhoneLiveResponse extends BaseResponse
{
    /**
     * 手机直播标识
     */
    private String liveId;
    /**
     * 直播推流地址
     */
    private String livePushUrl;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            o.putOpt("liveId", liveId);
            o.putOpt("livePushUrl", livePushUrl);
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
        // optString turns a missing key into "", so an absent push url shows as an empty string,
        // never null, and toJson then writes "" rather than skipping the key.
        setLiveId(jo.optString("liveId"));
        setLivePushUrl(jo.optString("livePushUrl"));
    }

    public String getLiveId()
    {
        return liveId;
    }

    public void setLiveId(String liveId)
    {
        this.liveId = liveId;
    }

    public String getLivePushUrl()
    {
        return livePushUrl;
    }

    public void setLivePushUrl(String livePushUrl)
    {
        this.livePushUrl = livePushUrl;
    }
}
