/*
 * Reflection helper that creates instances through a no-argument constructor, plus a collection
 * size that treats null as 0.
 */
package com.belvilor.base.utils;

import com.belvilor.app.utils.LogN;

import java.util.Collection;

/**
 * 通用工具类
 */
public final class Utils {

    private Utils() {
    }

    /**
     * 通过无参构造函数创建实例，失败时返回null
     */
    public static <T> T optInstance(Class<T> c) {
        if (c == null) {
            return null;
        }
        try {
            // Any failure, such as a missing constructor, an inaccessible constructor or an
            // exception thrown by the constructor, is logged and gives null.
            return c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogN.x(e);
            return null;
        }
    }

    /**
     * 集合大小，null为0
     */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
