/*
 * Adapts an OkHttp Callback into two hooks. onResult() receives the status code and body text, and
 * onError() receives the IOException when there is no usable response.
 */
package com.belvilor.base.json;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP应答回调：读出状态码与消息体文本后交给子类
 */
public abstract class JsonHttpResponse implements Callback {

    /**
     * true: HttpService enqueues the call; false: it runs on the caller's thread
     */
    public boolean isAsync() {
        return true;
    }

    /**
     * call and e may both be null (HttpService.get with an empty url).
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure reaches the subclass as onError, and any information in the call is
        // dropped.
        onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String text;
        try {
            ResponseBody body = response.body();
            // A missing body is passed on as an empty string instead of null.
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            onError(e);
            return;
        } finally {
            // The response is closed on both paths; the text has already been read, and the status
            // code is still read afterwards for onResult.
            response.close();
        }
        onResult(response.code(), text);
    }

    /**
     * 收到应答
     *
     * @param httpCode HTTP状态码
     * @param body     消息体文本
     */
    protected abstract void onResult(int httpCode, String body);

    /**
     * 未收到应答
     *
     * @param e 原因，可为null
     */
    protected abstract void onError(IOException e);
}
