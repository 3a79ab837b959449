/*
 * Paging parameters and result total for list requests, written to and read from the JSON keys
 * pageNum, pageSize and totalNum.
 */
package com.belvilor.surveillance.base;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页信息：页码从1开始；应答中的totalNum为符合条件的总数
 */
public class PageInfo extends JsonBean {

    private int pageNum;

    private int pageSize;

    private int totalNum;

    /**
     * Used when parsing a response; all fields start at 0.
     */
    public PageInfo() {
    }

    /**
     * Used for requests; totalNum stays 0, so toJson leaves it out. For example, new PageInfo(2,
     * 20) writes only pageNum 2 and pageSize 20.
     */
    public PageInfo(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    /**
     * totalNum is only written when known (positive).
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // pageNum and pageSize are always written, even when they are 0.
            json.put("pageNum", pageNum);
            json.put("pageSize", pageSize);
            if (totalNum > 0) {
                json.put("totalNum", totalNum);
            }
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    /**
     * null leaves the fields unchanged.
     */
    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);
        if (json == null) {
            return;
        }
        // Any key missing from the object is read as 0, which replaces the value held before.
        setPageNum(json.optInt("pageNum"));
        setPageSize(json.optInt("pageSize"));
        setTotalNum(json.optInt("totalNum"));
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
