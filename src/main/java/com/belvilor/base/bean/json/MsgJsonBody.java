/*
 * Keeps the raw JSONObject it was parsed from, so a message's fields are read on demand by key
 * instead of being mapped to fields. parseFrom must run first; until then msgJson is null and the
 * getters return null or an empty list. parseTo hands that same object to another JsonInfo, so one
 * generic body can be parsed again as a specific message type.
 */
package com.belvilor.base.bean.json;

import com.belvilor.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 消息主体json解析辅助类
 */
public class MsgJsonBody extends JsonBean {

    private JSONObject msgJson;

    @Override
    public void parseFrom(JSONObject jsonObj) {
        super.parseFrom(jsonObj);
        this.msgJson = jsonObj;
    }

    /***
     * 获取json对象
     */
    public JSONObject getMsgJson() {
        return msgJson;
    }

    /***
     * 当前消息转换为子消息
     * 调用前请确保该消息为child消息
     */
    public void parseTo(JsonInfo childBody) {
        if (childBody != null) {
            childBody.parseFrom(msgJson);
        }
    }

    /***
     * 获取该节点名对应值
     */
    public String getValue(String key) {
        // After parsing, an absent key gives "" from optString; null comes back only when nothing
        // has been parsed yet.
        return msgJson != null ? msgJson.optString(key) : null;
    }

    /***
     * 获取该节点列表中matchKey值为matchValue对应item中的key
     */
    public String getValueInList(String key, String listKey, String matchKey, String matchValue) {
        if (key == null || listKey == null || matchKey == null || matchValue == null) {
            return null;
        }
        if (msgJson != null) {
            JSONArray listJsonArr = msgJson.optJSONArray(listKey);
            // Returns the first matching item's value. For example, listKey "items", matchKey
            // "id", matchValue "7" and key "name" on {"items":[{"id":7,"name":"a"}]} give "a",
            // because optString turns the number 7 into "7". Elements that are not objects are
            // skipped.
            for (int i = 0; listJsonArr != null && i < listJsonArr.length(); i++) {
                JSONObject eachJsonObj = listJsonArr.optJSONObject(i);
                if (eachJsonObj != null && StringUtil.equals(matchValue, eachJsonObj.optString(matchKey))) {
                    return eachJsonObj.optString(key);
                }
            }
        }
        return null;
    }

    /***
     * 获取该节点列表中的key值列表
     */
    public List<String> getValues(String key, String listKey) {
        List<String> result = new ArrayList<>();

        if (key == null || listKey == null) {
            return result;
        }
        if (msgJson != null) {
            JSONArray listJsonArr = msgJson.optJSONArray(listKey);
            for (int i = 0; listJsonArr != null && i < listJsonArr.length(); i++) {
                JSONObject eachJsonObj = listJsonArr.optJSONObject(i);
                if (eachJsonObj == null) {
                    continue;
                }
                String value = eachJsonObj.optString(key);
                // Items whose key is missing or empty are left out, so the result can be shorter
                // than the list.
                if (!StringUtil.isEmpty(value)) {
                    result.add(value);
                }
            }
        }

        return result;
    }
}
