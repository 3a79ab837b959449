package com.belvilor.base.bean.json;

import org.json.JSONObject;

/**
 * 可与json相互转换的数据
 */
public interface JsonInfo {

    /**
     * 转换为json对象
     */
    JSONObject toJson();

    /**
     * 从json对象解析
     */
    void parseFrom(JSONObject jsonObj);
}
