package com.belvilor.base.http;

/**
 * 上传进度回调
 */
public interface ProgressCallback {

    /**
     * @param done  已上传字节数
     * @param total 总字节数
     */
    void onProgress(long done, long total);
}
