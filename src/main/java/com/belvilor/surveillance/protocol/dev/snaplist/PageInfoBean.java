/*
 * Holds the paging block of a snapshot-list exchange: the page number, page size and total match
 * count. These are parsed from JSON and written back as plain ints.
 */
package com.belvilor.surveillance.protocol.dev.snaplist;

import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓拍列表的分页信息
 */
public class PageInfoBean extends JsonBean
{
    private int pageNum;

    private int pageSize;

    /**
     * 符合条件的总数
     */
    private int totalNum;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            o.put("pageNum", pageNum);
            o.put("pageSize", pageSize);
            // All three ints are always written, so unset fields appear as 0 instead of being left
            // out.
            o.put("totalNum", totalNum);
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
        // A null object leaves the previous values untouched instead of zeroing them.
        if (jo == null)
        {
            return;
        }
        setPageNum(jo.optInt("pageNum"));
        setPageSize(jo.optInt("pageSize"));
        // optInt gives 0 for a missing or non-numeric key, so a totalNum of 0 cannot be told apart
        // from an absent field.
        setTotalNum(jo.optInt("totalNum"));
    }

    public int getPageNum()
    {
        return pageNum;
    }

    public void setPageNum(int pageNum)
    {
        this.pageNum = pageNum;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getTotalNum()
    {
        return totalNum;
    }

    public void setTotalNum(int totalNum)
    {
        this.totalNum = totalNum;
    }
}
