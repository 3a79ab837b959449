/*
 * Parses the alarm list reply. BaseResponse handles the common part, then the paging block and the
 * alarmList array are read, and entries with no alarm type are dropped.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.utils.StringUtil;
import com.belvilor.surveillance.base.PageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 报警信息查询响应报文
 */

public class AlarmListResponse extends BaseResponse {

    // 分页参数
    private PageInfo pageInfo;

    // 事件列表
    private List<AlarmInfo> alarmList;

    public AlarmListResponse() {
        // Created up front so that parseFrom can fill it without a null check.
        pageInfo = new PageInfo();
    }

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        // json must not be null here, because it is dereferenced directly.
        pageInfo.parseFrom(json.optJSONObject("pageInfo"));

        alarmList = parseJsonList(AlarmInfo.class, json.optJSONArray("alarmList"));
        if (null != alarmList && !alarmList.isEmpty()) {
            // 去掉没有报警类型的事件
            Iterator<AlarmInfo> ite = alarmList.iterator();
            // Removal goes through the iterator so the list can shrink while it is walked. For
            // example, three parsed alarms with one empty type leave two, while pageInfo keeps its
            // counts as sent.
            while (ite.hasNext()) {
                AlarmInfo info = ite.next();
                if (StringUtil.isEmpty(info.getAlarmType())) {
                    ite.remove();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GETTER & SETTER
    ////////////////////////////////////////////////////////////////////////////////

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<AlarmInfo> getAlarmList() {
        // A missing list is replaced by an empty one that is stored, so later additions stick.
        return null == alarmList ? (alarmList = new ArrayList<>()) : alarmList;
    }

    public void setAlarmList(List<AlarmInfo> alarmList) {
        this.alarmList = alarmList;
    }
}
