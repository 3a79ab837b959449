/*
 * Maps local request failures to result codes and gives a short English message for each code. The
 * checks run in a fixed order: exception type first, then the HTTP status.
 */
package com.belvilor.surveillance.protocol;

import com.belvilor.base.error.ErrorManager;
import com.belvilor.surveillance.BelvilorError;

import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * 本地失败的结果码：超时100007，网络100003，应答解析100005，HTTP 401为401，其它100001
 */
public class AcErrorManager implements ErrorManager, BelvilorError {

    @Override
    public int getErrorCode(int httpCode, Throwable error) {
        // Checked before the status, so a timeout reported with httpCode 0 gives ACS_TIMEOUT_ERROR
        // rather than ACS_NETWORK_ERROR.
        if (error instanceof SocketTimeoutException) {
            return ACS_TIMEOUT_ERROR;
        }
        // HttpJsonHandler passes a parse failure together with a 2xx status, so the exception type
        // has to decide this case.
        if (error instanceof JSONException) {
            return ACS_PROTOCOL_PARSE_ERROR;
        }
        // Only 401 keeps its own value as the code; any other non-zero status, such as 500, falls
        // through to ACS_UNKNOW_ERROR.
        if (httpCode == HTTP_UNAUTHORIESD) {
            return HTTP_UNAUTHORIESD;
        }
        if (httpCode == 0) {
            // No HTTP answer at all: the request failed on the way (or was never sent).
            return ACS_NETWORK_ERROR;
        }
        return ACS_UNKNOW_ERROR;
    }

    @Override
    public String getErrorMsg(int errorCode) {
        // Any code not listed here, including codes sent by the server, gets "unknown error".
        switch (errorCode) {
            case ACS_TIMEOUT_ERROR:
                return "request timeout";
            case ACS_PROTOCOL_PARSE_ERROR:
                return "response parse error";
            case HTTP_UNAUTHORIESD:
                return "unauthorized";
            case ACS_NETWORK_ERROR:
                return "network error";
            default:
                return "unknown error";
        }
    }
}
