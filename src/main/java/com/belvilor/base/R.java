package com.belvilor.base;

/**
 * 基础层资源类，参考Android的R资源类
 */
public final class R {

    private R() {

    }
}
