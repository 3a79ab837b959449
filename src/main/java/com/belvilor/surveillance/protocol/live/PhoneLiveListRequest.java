/*
 * Builds a paged live list query by nesting the PageInfo JSON under "pageInfo" in the base
 * request.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;
import com.belvilor.surveillance.base.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询直播列表请求
 */
public class PhoneLiveListRequest extends BaseRequest
{

    /**
     * Paging bounds for callers: 50 items by default, at most 5000, with pages counted from 1.
     * toJson does not apply or check them; the values come only from pageInfo.
     */
    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final int MAX_PAGE_SIZE = 5000;
    public static final int START_OF_INDEX = 1;

    /**
     * 页码与页大小
     */
    private PageInfo pageInfo;

    /**
     * 默认构造函数
     * 
     * @param request 请求名称
     */
    public PhoneLiveListRequest(String request)
    {
        super(request);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            // pageInfo must be set before toJson, since its toJson is called directly.
            o.putOpt("pageInfo", pageInfo.toJson());
        }
        catch (JSONException e)
        {
            LogN.x(e);
        }
        return o;
    }

    public PageInfo getPageInfo()
    {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo)
    {
        this.pageInfo = pageInfo;
    }
}
