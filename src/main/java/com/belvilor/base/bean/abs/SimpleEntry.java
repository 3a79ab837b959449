/*
 * Holds one string key and value as a StringKeyValue, and offers a static helper that joins the
 * values of any StringKeyValue list into one string.
 */
package com.belvilor.base.bean.abs;

import com.belvilor.app.utils.LogN;

import java.util.List;

/**
 * 简单映射组件
 */
public class SimpleEntry implements StringKeyValue {

    /**
     * 值描述信息，多个值之间用逗号分隔,如:值1，值2...
     */
    public static String getValueDescribe(List<? extends StringKeyValue> values) {
        LogN.d();
        String result = "";
        // A null or empty list gives the empty string.
        if (values == null || values.isEmpty()) {
            return result;
        }
        int index = 0;
        // The separator goes after every item but the last, so values "a", "b", "c" give "a, b,
        // c". A null value becomes "null" through String.valueOf.
        while (index < values.size()) {
            result = result.concat(String.valueOf(values.get(index).getValue()));
            if (index < values.size() - 1) {
                result = result.concat(", ");
            }
            index++;
        }
        return result;
    }

    private String key, value;

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
