package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报内容：统计类型、统计值与统计时间
 */
public class ReportInfo extends JsonBean {

    /**
     * 统计类型
     */
    private String statType;

    /**
     * 统计值
     */
    private String statValue;

    /**
     * 统计时间
     */
    private String statTime;

    public ReportInfo() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("statType", statType);
            json.putOpt("statValue", statValue);
            json.putOpt("statTime", statTime);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }

    public String getStatValue() {
        return statValue;
    }

    public void setStatValue(String statValue) {
        this.statValue = statValue;
    }

    public String getStatTime() {
        return statTime;
    }

    public void setStatTime(String statTime) {
        this.statTime = statTime;
    }
}
