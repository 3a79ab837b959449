package com.belvilor.base.error;

/**
 * 本地失败（网络、HTTP状态、解析）到结果码与描述的映射
 */
public interface ErrorManager {

    /**
     * @param httpCode HTTP状态码，未收到应答时为0
     * @param error    失败原因，可为null
     * @return 结果码
     */
    int getErrorCode(int httpCode, Throwable error);

    /**
     * 结果码对应的描述
     */
    String getErrorMsg(int errorCode);
}
