/*
 * Describes one snapshot record: content id, camera id, snap time, content size and storage url,
 * all as strings. parseFrom reads the five keys after the JsonBean base fields, and toJson writes
 * them back under the same names, so a parsed bean serializes to the same keys. SnapListResponse
 * builds its list of these through JsonBean.parseJsonList.
 */
package com.belvilor.surveillance.protocol.dev.snaplist;

import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapBean extends JsonBean
{

    /**
     * 内容ID
     */
    private String contentId;

    /**
     * 设备ID
     */
    private String cameraId;

    /**
     * 抓图时间
     */
    private String snapTime;

    /**
     * 图片大小
     */
    private String contentSize;

    /**
     * 图片存储地址
     */
    private String url;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // putOpt leaves out null fields. A JSONException is printed, and the partly filled
            // object is still returned.
            o.putOpt("contentId", getContentId());
            o.putOpt("cameraId", getCameraId());
            o.putOpt("snapTime", getSnapTime());
            o.putOpt("contentSize", getContentSize());
            o.putOpt("url", getUrl());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo)
    {
        super.parseFrom(jo);
        // Each key is read through the inherited obtString, in the same order that toJson writes
        // them.
        setContentId(obtString(jo, "contentId"));
        setCameraId(obtString(jo, "cameraId"));
        setSnapTime(obtString(jo, "snapTime"));
        setContentSize(obtString(jo, "contentSize"));
        setUrl(obtString(jo, "url"));
    }

    public String getContentId()
    {
        return contentId;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public String getCameraId()
    {
        return cameraId;
    }

    public void setCameraId(String cameraId)
    {
        this.cameraId = cameraId;
    }

    public String getSnapTime()
    {
        return snapTime;
    }

    public void setSnapTime(String snapTime)
    {
        this.snapTime = snapTime;
    }

    public String getContentSize()
    {
        return contentSize;
    }

    public void setContentSize(String contentSize)
    {
        this.contentSize = contentSize;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

}
