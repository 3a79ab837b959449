/*
 * Reads a live broadcast's current state: after the base response fields, parseFrom takes
 * liveStatus as an int and livePlayUrl as a string, and toJson writes both back. The three PUSH
 * constants name the liveStatus values documented on the field.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机直播详情响应对象
 */
public class PhoneLiveDetailResponse extends BaseResponse
{

    /**
     * 等待推流中
     */
    public static final int PUSH_WAIT = 0;

    /**
     * 推流中
     */
    public static final int PUSHING = 1;

    /**
     * 结束推流
     */
    public static final int PUSH_STOP = 2;

    /**
     * 手机直播状态：0：等待推流，1：推流中，2：结束推流
     */
    private int liveStatus;

    /**
     * 手机直播播放地址
     */
    private String livePlayUrl;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            o.putOpt("liveStatus", liveStatus);
            o.putOpt("livePlayUrl", livePlayUrl);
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
        // A missing or non-numeric liveStatus parses as 0, the same as PUSH_WAIT, so an absent
        // status reads as waiting for the stream.
        setLiveStatus(jo.optInt("liveStatus"));
        // A missing play url becomes "" rather than null, so check for emptiness, not null.
        setLivePlayUrl(jo.optString("livePlayUrl"));
    }

    public int getLiveStatus()
    {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus)
    {
        this.liveStatus = liveStatus;
    }

    public String getLivePlayUrl()
    {
        return livePlayUrl;
    }

    public void setLivePlayUrl(String livePlayUrl)
    {
        this.livePlayUrl = livePlayUrl;
    }
}
