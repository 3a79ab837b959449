/*
 * Base class for response messages. It carries the result code and description, stored in the
 * fields ret and retMsg but read from and written to the JSON keys resultCode and resultDesc.
 */
package com.belvilor.base.json;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答消息基类：resultCode为结果码（0成功），resultDesc为结果描述
 */
public class BaseResponse extends JsonBean {

    /**
     * 结果码
     */
    private int ret;

    /**
     * 结果描述
     */
    private String retMsg;

    public BaseResponse() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            // The code is always written; putOpt leaves resultDesc out when retMsg is null.
            o.put("resultCode", ret);
            o.putOpt("resultDesc", retMsg);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    /**
     * A null object leaves the fields as they are; missing keys give 0 and "".
     */
    @Override
    public void parseFrom(JSONObject jo) {
        // The base class is called first, even with null, and the null check only guards this
        // class's own keys.
        super.parseFrom(jo);
        if (jo == null) {
            return;
        }
        setRet(jo.optInt("resultCode"));
        setRetMsg(jo.optString("resultDesc"));
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
