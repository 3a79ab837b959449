/*
 * Parses a recording-list reply into a PageInfo and a list of RecordInfo, and can write both back.
 * The constructor creates pageInfo up front, so toJson and parseFrom can call it without a null
 * check.
 */
package com.belvilor.surveillance.protocol.record;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.surveillance.base.PageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像列表查询应答
 */
public class RecordListResponse extends BaseResponse {

    /** 分页参数 **/
    private PageInfo pageInfo;

    /** 录像列表 **/
    private List<RecordInfo> recordList;

    public RecordListResponse() {
        // Filled in place by parseFrom.
        pageInfo = new PageInfo();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // pageInfo must stay non-null. This line and parseFrom call it directly, so
            // setPageInfo must only be given a real object.
            json.putOpt("pageInfo", pageInfo.toJson());
            json.putOpt("recordList", getJSONArrayFrom(getRecordList()));
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);
        // optJSONObject returns null when pageInfo is absent or is not an object, and that null
        // goes straight to PageInfo.parseFrom.
        pageInfo.parseFrom(json.optJSONObject("pageInfo"));
        setRecordList(parseJsonList(RecordInfo.class, json.optJSONArray("recordList")));
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<RecordInfo> getRecordList() {
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        return recordList;
    }

    public void setRecordList(List<RecordInfo> recordList) {
        this.recordList = recordList;
    }
}
