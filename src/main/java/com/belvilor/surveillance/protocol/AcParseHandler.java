/*
 * Converts requests to bodies and bodies to responses for HttpJsonHandler. The body is the
 * request's JSON, with appId added when one is set. A response body is parsed into a new instance
 * of the requested class.
 */
package com.belvilor.surveillance.protocol;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.ParseHandler;
import com.belvilor.base.utils.StringUtil;
import com.belvilor.base.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台消息转换：请求体为请求的toJson，应用认证时附带appId；应答体解析为应答对象
 */
public class AcParseHandler implements ParseHandler {

    /**
     * 应用认证时的appId，用户认证时为null
     */
    private volatile String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public JSONObject buildBody(BaseRequest request) {
        JSONObject body = request.toJson();
        // A request that returns null from toJson still gets an empty object, so appId can be
        // added to it.
        if (body == null) {
            body = new JSONObject();
        }
        if (!StringUtil.isEmpty(appId)) {
            try {
                // Written last, so it replaces any appId key that the request wrote itself.
                body.put("appId", appId);
            } catch (JSONException e) {
                LogN.x(e);
            }
        }
        return body;
    }

    @Override
    public <T extends BaseResponse> T parse(String body, Class<T> responseClass) throws JSONException {
        // Text that is not a JSON object, such as "" or an array, throws JSONException;
        // HttpJsonHandler then turns that into a parse-error response.
        JSONObject json = new JSONObject(body);
        T response = Utils.optInstance(responseClass);
        if (response != null) {
            response.parseFrom(json);
        }
        return response;
    }
}
