/*
 * Builds the request body that asks for an alarm snapshot. The caller sets the alarm id, start
 * time and type through the setters after constructing it with an action, and toJson adds those
 * three keys on top of what the parent's toJson produced.
 */
package com.belvilor.surveillance.protocol.alarm.snap;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 警情抓拍请求
 */
public class AlarmSnapRequest extends BaseRequest {

    /**
     * 警情Id
     */
    private String alarmId;

    /**
     * 警情开始时间
     */
    private String alarmTime;

    /**
     * 警情类型
     */
    private String alarmType;

    public AlarmSnapRequest(String action) {
        super(action);
    }

    /**
     * Null fields are left out.
     */
    @Override
    public JSONObject toJson() {
        // Starts from the parent's JSON so the alarm keys are added to it rather than replacing
        // it.
        JSONObject json = super.toJson();
        try {
            json.putOpt("alarmId", alarmId);
            json.putOpt("alarmTime", alarmTime);
            json.putOpt("alarmType", alarmType);
        } catch (JSONException e) {
            // A JSONException is only logged. The object built so far is still returned, so a
            // failure gives a partial body instead of an exception.
            LogN.x(e);
        }
        return json;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }
}
