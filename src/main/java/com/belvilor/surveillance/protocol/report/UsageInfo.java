/*
 * Carries one usage-report entry: who acted, in which session, which operation and phase, its
 * outcome and its timing. It maps that entry to and from JSON under fixed keys, on top of
 * JsonBean's own. toJson always stamps the client type from AcProtocol and always writes the int
 * fields, except duration, which it leaves out unless it is positive. parseFrom reads the same
 * keys back with org.json's defaults, so a missing duration comes back as 0 and round-trips
 * unchanged.
 */
package com.belvilor.surveillance.protocol.report;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.surveillance.protocol.AcProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 关键业务上报信息，包含用户操作的一些关键业务，如用户登录、录像回放、抓拍、预览等；
 * <p/>
 */
public class UsageInfo extends JsonBean{

    /**
     * 用户账号
     **/
    private String userId;

    /**
     * 用户会话
     **/
    private String sessionId;

    /**
     * 业务代码
     **/
    private int usageCode;

    /**
     * 操作类型
     **/
    private int actionType;

    /**
     * 操作流水号
     **/
    private String transactionId;

    /**
     * 操作时间
     **/
    private String actionTime;

    /**
     * 操作结果，0-成功 1-失败
     **/
    private int actionResult;

    /**
     * 操作时长
     **/
    private int duration;

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("userId", getUserId());
            json.putOpt("sessionId", getSessionId());
            // The client type is not a field: every serialised entry gets the same value, and
            // parseFrom does not read it back.
            json.put("cuType", AcProtocol.CU_TYPE_ANDROID); // 固定为3
            json.put("usageCode", getUsageCode());
            json.put("actionType", getActionType());
            json.putOpt("transactionId", getTransactionId());
            json.putOpt("actionTime", getActionTime());
            json.put("actionResult", getActionResult());
            // A duration of 0 or below counts as no duration, so the key is left out. A value of 5
            // is sent as duration: 5.
            if(getDuration() > 0) {
                json.put("duration", getDuration());
            }

        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        // optString and optInt return an empty string and 0 for absent keys, so missing fields
        // come back as "" and 0, not null. Unlike RecordInfo, there is no null check on json here.
        setUserId(json.optString("userId"));
        setSessionId(json.optString("sessionId"));
        setUsageCode(json.optInt("usageCode"));
        setActionType(json.optInt("actionType"));
        setTransactionId(json.optString("transactionId"));
        setActionTime(json.optString("actionTime"));
        setActionResult(json.optInt("actionResult"));
        setDuration(json.optInt("duration"));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getUsageCode() {
        return usageCode;
    }

    public void setUsageCode(int usageCode) {
        this.usageCode = usageCode;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getActionTime() {
        return actionTime;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public int getActionResult() {
        return actionResult;
    }

    public void setActionResult(int actionResult) {
        this.actionResult = actionResult;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
