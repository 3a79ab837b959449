/*
 * Holds the filter fields of an alarm list query and serializes them for AlarmListRequest, which
 * places the result under searchInfo. Only toJson has logic; getDevList creates and keeps an empty
 * list on first use.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.surveillance.protocol.dev.DevInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警信息查询参数
 */

public class AlarmSearch extends JsonBean {

    // 开始时间
    private String beginTime;

    // 结束时间
    private String endTime;

    // 确认状态
    private boolean isConfirm;

    // 自检状态 0-未提交自检，1-自检信息有误 2-自检信息正确
    private int checkState;

    // 事件组类型
    private int alarmGroupType;

    // 事件类型列表
    private List<String> typeList;

    // 设备列表
    private List<DevInfo> devList;

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Unlike the device list, typeList has no default and is passed on as stored, possibly
            // null.
            json.putOpt("typeList", buildJSONArray(null, getTypeList()));
            // The confirmation filter is always sent as 1 or 0, so false writes 0 instead of
            // leaving the key out.
            json.putOpt("confirmState", isConfirm() ? 1 : 0);
            json.putOpt("beginTime", getBeginTime());
            json.putOpt("endTime", getEndTime());
            // Boxed ints are never null, so checkState and alarmGroupType are always written, 0
            // included.
            json.putOpt("checkState", checkState);
            // getDevList never returns null, so the device list is always converted, and it is
            // empty when no device was added.
            json.putOpt("devList", getJSONArrayFrom(getDevList()));
            json.putOpt("alarmGroupType", getAlarmGroupType());
        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GETTER & SETTER
    ////////////////////////////////////////////////////////////////////////////////

    public List<String> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<String> typeList) {
        this.typeList = typeList;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public List<DevInfo> getDevList() {
        // The new list is stored, so callers can add devices straight to the returned list.
        return devList == null ? (devList = new ArrayList<>()) : devList;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public int getAlarmGroupType() {
        return alarmGroupType;
    }

    public void setAlarmGroupType(int alarmGroupType) {
        this.alarmGroupType = alarmGroupType;
    }

    public void setDevList(List<DevInfo> devList) {
        this.devList = devList;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setConfirm(boolean confirm) {
        isConfirm = confirm;
    }
}
