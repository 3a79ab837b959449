/*
 * A plain holder of two strings set before posting; a receiver must treat a null data as having no
 * argument, not pass on the text "null".
 */
package com.dormenix.kgparent.event;

/**
 * description: 转发给H5的消息（call 为函数名，data 为参数，可为空）
 */

public class PostMessageEvent {
    private String call;
    private String data;

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
