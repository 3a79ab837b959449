/*
 * Holds one phone live broadcast entry: id, title, cover and play urls, visibility, status and
 * publisher details. parseFrom reads each key with the org.json opt methods after the JsonBean
 * base fields, and toJson writes the same nine keys back. PhoneLiveListResponse passes this class
 * to parseJsonList to build its liveList.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机直播基本信息
 */
public class PhoneLiveBean extends JsonBean
{
    /**
     * 手机直播标识
     */
    private String liveId;

    /**
     * 手机直播标题
     */
    private String liveTitle;

    /**
     * 封面截图
     */
    private String liveCoverUrl;

    /**
     * 手机直播播放地址
     */
    private String livePlayUrl;

    /**
     * 可见范围
     */
    private int liveVisible;

    /**
     * 手机直播状态
     */
    private int liveStatus;

    /**
     * 发布者ID
     */
    private String publisherId;

    /**
     * 发布者名称
     */
    private String publisherName;

    /**
     * 发布时间
     */
    private String publishTime;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // putOpt skips string fields that are null. liveVisible and liveStatus are boxed ints,
            // so they are always written, as 0 when never set.
            o.putOpt("liveId", liveId);
            o.putOpt("liveTitle", liveTitle);
            o.putOpt("liveCoverUrl", liveCoverUrl);
            o.putOpt("livePlayUrl", livePlayUrl);
            o.putOpt("liveVisible", liveVisible);
            o.putOpt("liveStatus", liveStatus);
            o.putOpt("publisherId", publisherId);
            o.putOpt("publisherName", publisherName);
            o.putOpt("publishTime", publishTime);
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
        // optString returns an empty string for a missing key, so a title left null on the sending
        // side comes back as "" rather than null after a round trip through toJson and parseFrom.
        setLiveId(jo.optString("liveId"));
        setLiveTitle(jo.optString("liveTitle"));
        setLiveCoverUrl(jo.optString("liveCoverUrl"));
        setLivePlayUrl(jo.optString("livePlayUrl"));
        // optInt gives 0 when the key is missing or not numeric, and it converts numeric strings,
        // so "liveStatus":"1" is read as 1.
        setLiveVisible(jo.optInt("liveVisible"));
        setLiveStatus(jo.optInt("liveStatus"));
        setPublisherId(jo.optString("publisherId"));
        setPublisherName(jo.optString("publisherName"));
        setPublishTime(jo.optString("publishTime"));
    }

    public String getLiveId()
    {
        return liveId;
    }

    public void setLiveId(String liveId)
    {
        this.liveId = liveId;
    }

    public String getLiveTitle()
    {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle)
    {
        this.liveTitle = liveTitle;
    }

    public String getLiveCoverUrl()
    {
        return liveCoverUrl;
    }

    public void setLiveCoverUrl(String liveCoverUrl)
    {
        this.liveCoverUrl = liveCoverUrl;
    }

    public String getLivePlayUrl()
    {
        return livePlayUrl;
    }

    public void setLivePlayUrl(String livePlayUrl)
    {
        this.livePlayUrl = livePlayUrl;
    }

    /**
     * Returns 0 for a bean whose source had no liveVisible key, a value that matches neither
     * PhoneLiveRequest visibility constant.
     */
    public int getLiveVisible()
    {
        return liveVisible;
    }

    public void setLiveVisible(int liveVisible)
    {
        this.liveVisible = liveVisible;
    }

    /**
     * A liveStatus of 0 cannot be told apart from a missing key, since both parse to 0.
     */
    public int getLiveStatus()
    {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus)
    {
        this.liveStatus = liveStatus;
    }

    public String getPublisherId()
    {
        return publisherId;
    }

    public void setPublisherId(String publisherId)
    {
        this.publisherId = publisherId;
    }

    public String getPublisherName()
    {
        return publisherName;
    }

    public void setPublisherName(String publisherName)
    {
        this.publisherName = publisherName;
    }

    public String getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(String publishTime)
    {
        this.publishTime = publishTime;
    }
}
