/*
 * Closes a Closeable without throwing a checked exception: null is ignored and an IOException is
 * logged through LogN.x.
 */
package com.belvilor.base.utils;

import com.belvilor.app.utils.LogN;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具类
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * 静默关闭，null忽略
     */
    public static void closeIO(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught; a runtime exception from close() still propagates.
            LogN.x(e);
        }
    }
}
