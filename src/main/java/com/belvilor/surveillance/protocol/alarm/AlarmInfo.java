/*
 * Holds one alarm event as it is read from and written to JSON. parseFrom fills every field from a
 * JSONObject, toJson writes them back under the same keys, and getId returns alarmId as the unique
 * key. confirmState travels as the int 1 or 0 but is kept as a boolean. compareTo orders events by
 * alarmTime in descending string order, and the three ALARM_CHECK constants name the values that
 * checkState carries.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.resource.UniqueInfo;
import com.belvilor.base.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件信息对象
 */

public class AlarmInfo extends JsonBean implements UniqueInfo, Comparable<AlarmInfo> {

    /**
     * 未提交自检信息
     */
    public static final int ALARM_CHECK_NO = 0;

    /**
     * 自检信息有误
     */
    public static final int ALARM_CHECK_RESULT_ERROR = 1;

    /**
     * 自检信息正确
     */
    public static final int ALARM_CHECK_RESULT_TRUE = 2;

    // 报警标识
    private String alarmId;

    // 报警设备id
    private String alarmDevId;

    // 报警类型
    private String alarmType;

    // 报警时间
    private String alarmTime;

    // 清除时间
    private String clearTime;

    // 报警状态
    private String alarmState;

    // 是否已确认 0-否 1-是
    private boolean isConfirm;

    // 补充信息
    private String addition;

    // 报警等级
    private int alarmLevel;

    // 报警等级名称
    private String alarmLevelName;

    // 报警自检状态 0-未提交自检，1-自检信息有误 2-自检信息正确
    private int checkState;

    // 告警图片路径
    private String alarmPic;

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        // The superclass gets the object first, even when it is null; a null object then stops
        // field parsing, and every field keeps its previous value.
        if (null == json) {
            return;
        }

        // optString and optInt give an empty string or 0 for a missing key, so a missing alarm
        // type reads as empty, which isIntelligent and the list response both treat as no type.
        setAlarmId(json.optString("alarmId"));
        setAlarmDevId(json.optString("alarmDevId"));
        setAlarmType(json.optString("alarmType"));
        setAlarmTime(json.optString("alarmTime"));
        setClearTime(json.optString("clearTime"));
        setAlarmState(json.optString("alarmState"));
        // Only 1 counts as confirmed; 0, a missing key or any other number gives false.
        setConfirm(json.optInt("confirmState") == 1);
        setAddition(json.optString("addition"));
        setAlarmLevel(json.optInt("alarmLevel"));
        setAlarmLevelName(json.optString("alarmLevelName"));
        setCheckState(json.optInt("checkState"));
        setAlarmPic(json.optString("alarmPic"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips null values, so unset string fields are left out of the output instead
            // of being written as null.
            json.putOpt("alarmId", getAlarmId());
            json.putOpt("alarmDevId", getAlarmDevId());
            json.put("alarmType", getAlarmType());
            json.putOpt("alarmTime", getAlarmTime());
            json.putOpt("clearTime", getClearTime());
            json.putOpt("alarmState", getAlarmState());
            json.putOpt("addition", getAddition());
            // The level is boxed to an Integer, so putOpt always writes it, 0 included.
            json.putOpt("alarmLevel", getAlarmLevel());
            // Confirmation and check state are always written, and the boolean goes back to 1 or 0
            // to match what parseFrom reads.
            json.put("confirmState", isConfirm() ? 1 : 0);
            json.putOpt("alarmLevelName", getAlarmLevelName());
            json.put("checkState", getCheckState());
            json.putOpt("alarmPic", getAlarmPic());
        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }

    @Override
    public String getId() {
        return alarmId;
    }

    /**
     * 判断是否为智能事件
     */
    public boolean isIntelligent() {
        // This is a substring match, so a type containing ALARM_AI anywhere counts; a null or
        // empty type is never intelligent.
        return (!StringUtil.isEmpty(alarmType) && alarmType.contains("ALARM_AI"));
    }

    @Override
    public int compareTo(AlarmInfo info) {
        // The operands are reversed to give descending order: for times "10:05" and "10:00", the
        // 10:05 event sorts first. String.valueOf turns a null time into the text null, so the
        // comparison still runs instead of throwing.
        return String.valueOf(info.alarmTime).compareTo(String.valueOf(alarmTime));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GETTER & SETTER
    ////////////////////////////////////////////////////////////////////////////////

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

    public String getAlarmDevId() {
        return alarmDevId;
    }

    public void setAlarmDevId(String alarmDevId) {
        this.alarmDevId = alarmDevId;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public String getAlarmLevelName() {
        return alarmLevelName;
    }

    public void setAlarmLevelName(String alarmLevelName) {
        this.alarmLevelName = alarmLevelName;
    }

    public String getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(String alarmState) {
        this.alarmState = alarmState;
    }

    public String getAlarmTime() {
        // Null comes back here as an empty string, but compareTo reads the raw field, not this
        // getter.
        return null == alarmTime ? "" : alarmTime;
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

    public String getClearTime() {
        return clearTime;
    }

    public void setClearTime(String clearTime) {
        this.clearTime = clearTime;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setConfirm(boolean confirm) {
        isConfirm = confirm;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public String getAlarmPic() {
        return alarmPic;
    }

    public void setAlarmPic(String alarmPic) {
        this.alarmPic = alarmPic;
    }
}
