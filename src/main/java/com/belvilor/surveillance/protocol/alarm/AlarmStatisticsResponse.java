/*
 * Response holding alarm counts: the total, the confirmed count and the unconfirmed count. They
 * are read after the base result code and description.
 */
package com.belvilor.surveillance.protocol.alarm;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 警情统计应答：警情总数、已确认数、未确认数
 */
public class AlarmStatisticsResponse extends BaseResponse {

    /**
     * Read from the key totalNum; it is 0 when the key is missing.
     */
    private int totalNum;

    private int confirmNum;

    private int unconfirmNum;

    @Override
    public JSONObject toJson() {
        // The base class writes resultCode and resultDesc first; all three counts are then always
        // written.
        JSONObject o = super.toJson();
        try {
            o.put("totalNum", totalNum);
            o.put("confirmNum", confirmNum);
            o.put("unconfirmNum", unconfirmNum);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo) {
        // The base result code and description are read first; each count is then read with
        // optInt, so a missing count becomes 0.
        super.parseFrom(jo);
        setTotalNum(jo.optInt("totalNum"));
        setConfirmNum(jo.optInt("confirmNum"));
        setUnconfirmNum(jo.optInt("unconfirmNum"));
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getConfirmNum() {
        return confirmNum;
    }

    public void setConfirmNum(int confirmNum) {
        this.confirmNum = confirmNum;
    }

    public int getUnconfirmNum() {
        return unconfirmNum;
    }

    public void setUnconfirmNum(int unconfirmNum) {
        this.unconfirmNum = unconfirmNum;
    }
}
