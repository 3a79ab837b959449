/*
 * Base class for request messages. It carries the request path, which HttpJsonHandler passes to
 * HttpService.restHttp; the message body comes from toJson().
 */
package com.belvilor.base.json;

import com.belvilor.base.bean.json.JsonBean;

/**
 * 请求消息基类：action为请求路径（如 /uas/v1/api/user/login），消息体由子类的toJson给出
 */
public class BaseRequest extends JsonBean {

    /**
     * 请求名称
     */
    private String action;

    /**
     * @param action 请求名称
     */
    public BaseRequest(String action) {
        // The action is fixed at construction and has no setter.
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
