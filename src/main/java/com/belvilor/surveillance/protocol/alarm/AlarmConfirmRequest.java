/*
 * Request body for confirming one alarm, identified by camera, alarm group, alarm id and alarm
 * time. The action given to the constructor is the path that HttpJsonHandler posts to. Unlike the
 * check request, it carries no verdict.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 警情确认请求
 */
public class AlarmConfirmRequest extends BaseRequest {

    /**
     * 摄像机Id
     */
    private String cameraId;

    /**
     * 警情组（0:报警，1:故障）
     */
    private int alarmGroupType;

    /**
     * 警情Id
     */
    private String alarmId;

    /**
     * 警情发生时间
     */
    private String alarmTime;

    /**
     * The caller provides the request path; this class does not fix it.
     */
    public AlarmConfirmRequest(String action) {
        super(action);
    }

    /**
     * Null strings are left out; ints are always written.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("cameraId", cameraId);
            // A group that was never set is sent as 0, which the field comment lists as an alarm.
            json.put("alarmGroupType", alarmGroupType);
            json.putOpt("alarmId", alarmId);
            json.putOpt("alarmTime", alarmTime);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public int getAlarmGroupType() {
        return alarmGroupType;
    }

    public void setAlarmGroupType(int alarmGroupType) {
        this.alarmGroupType = alarmGroupType;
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
}
