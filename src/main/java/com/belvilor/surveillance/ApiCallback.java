package com.belvilor.surveillance;

/**
 * SDK接口回调
 *
 * @param <T> 应答数据类型
 */
public interface ApiCallback<T> {

    /**
     * @param isSuccess 是否成功（errCode为0）
     * @param errCode   结果码，见{@link BelvilorError}
     * @param data      应答数据
     */
    void onResponse(boolean isSuccess, int errCode, T data);
}
