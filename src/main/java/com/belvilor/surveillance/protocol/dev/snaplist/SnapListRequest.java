/*
 * Turns a SnapListReqBean into the snapshot list query: agentType at top level, paging under
 * "pageInfo", optional camera ids under "cameraList", and the time window under "searchInfo". The
 * bean must be set before toJson.
 */
package com.belvilor.surveillance.protocol.dev.snaplist;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询抓拍列表请求消息
 */
public class SnapListRequest extends BaseRequest
{

    private SnapListReqBean reqBean;

    /**
     * 默认构造函数
     * 
     * @param request 请求名称
     */
    public SnapListRequest(String request)
    {
        super(request);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            o.putOpt("agentType", getSnapListReqBean().getAgentType());
            // pageInfo and searchInfo are always added as objects, even when every value inside is
            // null and the object ends up empty.
            JSONObject subO = new JSONObject();
            subO.putOpt("pageNum", getSnapListReqBean().getPageNum());
            subO.putOpt("pageSize", getSnapListReqBean().getPageSize());
            o.putOpt("pageInfo", subO);
            // An empty camera list omits the key entirely. For example, ["c1","c2"] becomes
            // "cameraList":["c1","c2"], while [] adds nothing.
            if (!getSnapListReqBean().getCameraList().isEmpty())
            {
                JSONArray arr = new JSONArray();
                for (String camera : getSnapListReqBean().getCameraList())
                {
                    arr.put(camera);
                }
                o.putOpt("cameraList", arr);
            }
            // A fresh object is needed here because the first one is already attached under
            // pageInfo.
            subO = new JSONObject();
            subO.putOpt("beginTime", getSnapListReqBean().getBeginTime());
            subO.putOpt("endTime", getSnapListReqBean().getEndTime());
            o.putOpt("searchInfo", subO);
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    public SnapListReqBean getSnapListReqBean()
    {
        return reqBean;
    }

    public void setSnapListReqBean(SnapListReqBean reqBean)
    {
        this.reqBean = reqBean;
    }

}
