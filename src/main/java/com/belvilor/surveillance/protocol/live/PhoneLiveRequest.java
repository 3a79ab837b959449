/*
 * Builds the request to start a phone live broadcast by adding its title and visibility to the
 * BaseRequest JSON.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机直播请求对象
 */
public class PhoneLiveRequest extends BaseRequest
{

    /**
     * Values for liveVisible: 1 limits the broadcast to the system, and 2 makes it visible
     * globally.
     */
    public static final int VISIBLE_RANGE_INNER = 1;
    public static final int VISIBLE_RANGE_GLOBAL = 2;

    /**
     * 手机直播标题
     */
    private String liveTitle;

    /**
     * 可见范围：1：系统内部；2：全局可见
     */
    private int liveVisible;

    /**
     * 默认构造函数
     * 
     * @param request 请求名称
     */
    public PhoneLiveRequest(String request)
    {
        super(request);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            o.putOpt("liveTitle", liveTitle);
            // liveVisible is a boxed int and is always written; left unset, it goes out as 0,
            // which is neither constant. A null title is omitted.
            o.putOpt("liveVisible", liveVisible);
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    public String getLiveTitle()
    {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle)
    {
        this.liveTitle = liveTitle;
    }

    public int getLiveVisible()
    {
        return liveVisible;
    }

    public void setLiveVisible(int liveVisible)
    {
        this.liveVisible = liveVisible;
    }
}
