/*
 * Parses the device-list reply into group and device lists, each item read through GroupInfo or
 * DevInfo. The same two lists are written back out by toJson.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备列表请求响应内容
 *
 */

public class DeviceListResponse extends BaseResponse {

    /** 摄像头分组列表 */
    private List<GroupInfo> groupList;

    /** 设备列表 */
    private List<DevInfo> devList;

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);
        // The null check comes after super.parseFrom, so the base class is called even with null
        // input.
        if (json == null) {
            return;
        }

        // A list is replaced only when its key is present. Otherwise any earlier list is kept.
        if (json.has("groupList")) {
            setGroupList(parseJsonList(GroupInfo.class, json.optJSONArray("groupList")));
        }

        if (json.has("devList")) {
            setDevList(parseJsonList(DevInfo.class, json.optJSONArray("devList")));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // Both arrays are built even when empty, because the getters never return null.
            json.putOpt("groupList", getJSONArrayFrom(getGroupList()));
            json.putOpt("devList", getJSONArrayFrom(getDevList()));
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public List<GroupInfo> getGroupList() {
        // Created on first access, so getGroupList and getDevList never return null.
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        return groupList;
    }

    public void setGroupList(List<GroupInfo> groupList) {
        this.groupList = groupList;
    }

    public List<DevInfo> getDevList() {
        if (devList == null) {
            devList = new ArrayList<>();
        }
        return devList;
    }

    public void setDevList(List<DevInfo> devList) {
        this.devList = devList;
    }
}
