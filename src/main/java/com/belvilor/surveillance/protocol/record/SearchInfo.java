/*
 * Holds the recording search conditions that RecordListRequest nests in its query: a begin and end
 * time kept as strings, and an int location. toJson writes them out; this class has no parse
 * method of its own.
 */
package com.belvilor.surveillance.protocol.record;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像检索条件：时间段与录像位置（{@link RecordInfo#TYPE_PLAT}平台，{@link RecordInfo#TYPE_VCU}监控点）
 */
public class SearchInfo extends JsonBean {

    /** 开始时间 **/
    private String beginTime;

    /** 结束时间 **/
    private String endTime;

    /** 录像位置 **/
    private int location;

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("beginTime", beginTime);
            json.putOpt("endTime", endTime);
            // location is always written, so an unset one goes out as 0. The times are dropped
            // when null and are otherwise sent unchecked.
            json.put("location", location);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
