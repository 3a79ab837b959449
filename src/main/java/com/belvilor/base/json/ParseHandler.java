package com.belvilor.base.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求与应答的json转换
 */
public interface ParseHandler {

    /**
     * 构造请求消息体
     */
    JSONObject buildBody(BaseRequest request);

    /**
     * 将应答消息体解析为应答对象
     *
     * @throws JSONException 消息体不是json对象
     */
    <T extends BaseResponse> T parse(String body, Class<T> responseClass) throws JSONException;
}
