/*
 * Builds a usage-report request: the base request's JSON with the attached UsageInfo nested under
 * the report key.
 */
package com.belvilor.surveillance.protocol.report;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 业务上报请求
 * <p/>
 */
public class UsageReportRequest extends BaseRequest {

    private UsageInfo usageInfo;

    public UsageReportRequest(String action) {
        super(action);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // With no UsageInfo set, the request goes out with no report key at all rather than an
            // empty object.
            if (null != usageInfo) {
                json.put("report", usageInfo.toJson());
            }
        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }

    public UsageInfo getUsageInfo() {
        return usageInfo;
    }

    public void setUsageInfo(UsageInfo usageInfo) {
        this.usageInfo = usageInfo;
    }
}
