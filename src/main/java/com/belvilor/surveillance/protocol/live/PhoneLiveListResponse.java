/*
 * Parses a paged live broadcast list: the base response fields, the page info filled in place, and
 * the liveList rebuilt from PhoneLiveBean entries. Only parseFrom is overridden here, so
 * serialization is whatever BaseResponse provides.
 */
package com.belvilor.surveillance.protocol.live;

import com.belvilor.base.json.BaseResponse;
import com.belvilor.surveillance.base.PageInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 查询直播列表响应消息类型
 */
public class PhoneLiveListResponse extends BaseResponse
{

    /**
     * 页码与页大小
     */
    private PageInfo pageInfo;

    /**
     * 手机直播列表
     */
    private List<PhoneLiveBean> liveList;

    /**
     * 默认构造函数
     */
    public PhoneLiveListResponse()
    {
        // Created here so that parseFrom can fill it in place.
        pageInfo = new PageInfo();
    }

    @Override
    public void parseFrom(JSONObject jo)
    {
        super.parseFrom(jo);

        pageInfo.parseFrom(jo.optJSONObject("pageInfo"));
        // optJSONArray returns null when liveList is absent or not an array. liveList is replaced
        // on every parse.
        setLiveList(parseJsonList(PhoneLiveBean.class, jo.optJSONArray("liveList")));
    }

    public PageInfo getPageInfo()
    {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo)
    {
        this.pageInfo = pageInfo;
    }

    public List<PhoneLiveBean> getLiveList()
    {
        return liveList;
    }

    public void setLiveList(List<PhoneLiveBean> liveList)
    {
        this.liveList = liveList;
    }
}
