/*
 * Read-only pair of string key and value.
 */
package com.belvilor.base.bean.abs;

/**
 * 字符串键值对
 */
public interface StringKeyValue {

    String getKey();

    String getValue();
}
