/*
 * Builds the body of the alarm list query by adding the paging and search objects to the JSON from
 * BaseRequest, under the keys pageInfo and searchInfo.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.base.json.BaseRequest;
import com.belvilor.surveillance.base.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警信息查询请求报文
 */

public class AlarmListRequest extends BaseRequest {

    // 分页参数
    private PageInfo pageInfo;

    // 报警查询参数
    private AlarmSearch alarmSearch;


    public AlarmListRequest(String url) {
        super(url);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // Neither getter returns null, so these calls do not fail when a field was never set.
            json.putOpt("pageInfo", getPageInfo().toJson());
            json.putOpt("searchInfo", getAlarmSearch().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GETTER & SETTER
    ////////////////////////////////////////////////////////////////////////////////

    public AlarmSearch getAlarmSearch() {
        // An unset search gives a fresh default on each call and is not stored, so changes made to
        // the returned object are lost.
        return null == alarmSearch ? new AlarmSearch() : alarmSearch;
    }

    public void setAlarmSearch(AlarmSearch alarmSearch) {
        this.alarmSearch = alarmSearch;
    }

    public PageInfo getPageInfo() {
        return null == pageInfo ? new PageInfo() : pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

}
