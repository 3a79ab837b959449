package com.belvilor.base.http;

import okhttp3.Callback;

/**
 * 带进度的HTTP回调：既接收OkHttp的结果，也接收上传进度
 */
public interface HttpProgressCallback extends Callback, ProgressCallback {
}
