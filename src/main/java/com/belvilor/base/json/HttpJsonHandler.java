/*
 * Sends one JSON request and turns its outcome into a response object of the given class. post()
 * builds the body with the ParseHandler from JsonService, sends it with HttpService.restHttp using
 * the request's action, and receives the result in a JsonHttpResponse. A non-2xx status, a parse
 * failure, a network error or a failed send each becomes an error response from errorResponse().
 * Every result goes through deliver(), which posts it to the main thread and drops it if stop()
 * has been called. JsonService.init() must have run before post(), because its handlers are used
 * without a null check.
 */
package com.belvilor.base.json;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.error.ErrorCode;
import com.belvilor.base.error.ErrorManager;
import com.belvilor.base.http.HttpService;
import com.belvilor.base.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送一个json请求并将应答（或失败）转换为应答对象，在主线程回调
 *
 * @param <T> 应答类型
 */
public class HttpJsonHandler<T extends BaseResponse> {

    /**
     * 应答回调
     */
    public interface ResponseCallback<T> {

        void onResponse(T response);
    }

    private final Class<T> responseClass;

    /**
     * Bound to the main looper explicitly, so a handler created on any thread still calls back on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by stop(); a response that arrives afterwards is dropped. A delivery already running
     * (stop called from inside the callback) is not affected.
     */
    private volatile boolean stopped = false;

    public HttpJsonHandler(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * 发送请求，URL为服务器地址加上请求名称
     *
     * @return 0 已发送，其它为失败（此时回调也会收到失败应答）
     */
    public int post(BaseRequest request, final ResponseCallback<T> callback) {
        final JsonService jsonService = JsonService.getInstance();
        JSONObject body = jsonService.getParseHandler().buildBody(request);

        int result = HttpService.getInstance().restHttp(request.getAction(), body, new JsonHttpResponse() {

            @Override
            protected void onResult(int httpCode, String text) {
                // Only 200–299 bodies are parsed. For example, a 401 becomes an error response
                // whose code comes from ErrorManager; with AcErrorManager that code is
                // HTTP_UNAUTHORIESD, while a 500 becomes ACS_UNKNOW_ERROR.
                if (httpCode < 200 || httpCode >= 300) {
                    deliver(callback, errorResponse(httpCode, null));
                    return;
                }
                T response;
                try {
                    // parse can return null when the response class cannot be instantiated;
                    // deliver() then drops it.
                    response = jsonService.getParseHandler().parse(text, responseClass);
                } catch (JSONException e) {
                    LogN.x(e);
                    response = errorResponse(httpCode, e);
                }
                deliver(callback, response);
            }

            @Override
            protected void onError(IOException e) {
                // An httpCode of 0 marks that no HTTP answer arrived.
                deliver(callback, errorResponse(0, e));
            }
        });

        // A send that restHttp rejects still reaches the callback as an error response with
        // httpCode 0, so a caller that only watches the callback still sees the failure.
        if (result != ErrorCode.SUCCESS) {
            deliver(callback, errorResponse(0, null));
        }
        return result;
    }

    /**
     * 停止：之后到达的应答不再回调
     */
    public void stop() {
        stopped = true;
    }

    /**
     * An empty response of the requested type, carrying the mapped code and message.
     */
    private T errorResponse(int httpCode, Throwable error) {
        ErrorManager errorManager = JsonService.getInstance().getErrorManager();
        // This is null when responseClass has no usable no-argument constructor, and then nothing
        // is delivered.
        T response = Utils.optInstance(responseClass);
        if (response != null) {
            // Subclasses read their keys without a null check, so they parse an empty object.
            response.parseFrom(new JSONObject());
            int code = errorManager.getErrorCode(httpCode, error);
            response.setRet(code);
            response.setRetMsg(errorManager.getErrorMsg(code));
        }
        return response;
    }

    private void deliver(final ResponseCallback<T> callback, final T response) {
        // With a null callback the request is still sent, but its result is thrown away.
        if (callback == null || response == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The flag is read on the main thread when the post runs, so a stop() between
                // posting and running still drops the response.
                if (!stopped) {
                    callback.onResponse(response);
                }
            }
        });
    }
}
