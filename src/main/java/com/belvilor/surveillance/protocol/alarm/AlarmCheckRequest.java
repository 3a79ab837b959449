/*
 * Request body for reporting a check result on one alarm. It carries the camera, the alarm group,
 * the alarm id and time, and the verdict. The boolean verdict is turned into AlarmInfo's
 * checkState constants when the body is written.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 警情核警请求：核警结果以checkState上报（2：真实警情，1：误报），与AlarmInfo的自检状态一致
 */
public class AlarmCheckRequest extends BaseRequest {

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
     * 警情开始时间
     */
    private String alarmTime;

    /**
     * 是否是真实警情
     */
    private boolean right;

    /**
     * The action is the request path, which HttpJsonHandler sends to HttpService.
     */
    public AlarmCheckRequest(String action) {
        super(action);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("cameraId", cameraId);
            // Always written; if it is never set, the default 0 is sent, which the field comment
            // lists as an alarm rather than a fault.
            json.put("alarmGroupType", alarmGroupType);
            // putOpt leaves out a key whose value is null, so unset string fields are missing from
            // the body rather than sent as null.
            json.putOpt("alarmId", alarmId);
            json.putOpt("alarmTime", alarmTime);
            // An unset verdict defaults to false, so the request reports ALARM_CHECK_RESULT_ERROR
            // unless setRight(true) was called.
            json.put("checkState", right ? AlarmInfo.ALARM_CHECK_RESULT_TRUE : AlarmInfo.ALARM_CHECK_RESULT_ERROR);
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

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
