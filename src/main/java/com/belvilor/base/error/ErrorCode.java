package com.belvilor.base.error;

/**
 * 结果码定义接口
 */
public interface ErrorCode {

    /**
     * 成功
     */
    int SUCCESS = 0;

    /**
     * 失败
     */
    int FAILED = -1;

}
