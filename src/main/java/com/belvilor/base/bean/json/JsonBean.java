/*
 * Base for objects that turn into a JSONObject through toJson and fill themselves back through
 * parseFrom, both meant to be overridden by subclasses. The static helpers build lists of such
 * objects from a JSON array by creating one instance per element with Utils.optInstance and
 * calling parseFrom on it, and turn collections back into arrays through toJson. clone chains the
 * two: a fresh instance of the runtime class parses the source's toJson output. Parse errors are
 * caught here rather than thrown, which gives empty lists or leaves the object unchanged.
 */
package com.belvilor.base.bean.json;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.utils.StringUtil;
import com.belvilor.base.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json序列化的数据类抽象实现
 */
public class JsonBean implements JsonInfo {

    /**
     * 从json转换为对象列表
     */
    public static <T extends JsonInfo> List<T> parseJsonList(Class<T> c, String jsonStr) {
        List<T> data;
        try {
            // Malformed text yields an empty, mutable list instead of an exception.
            data = parseJsonList(c, new JSONArray(jsonStr));
        } catch (JSONException e) {
            LogN.x(e);
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * 从JSONArray转换为对象列表
     */
    public static <T extends JsonInfo> List<T> parseJsonList(Class<T> c, JSONArray jsonArray) {
        List<T> data = new ArrayList<>();
        if (jsonArray == null) {
            return data;
        }

        for (int index = 0; index < jsonArray.length(); index++) {
            // Each element gets a fresh instance. If optInstance returns null the element is
            // dropped, so the result can be shorter than the array. An element that is not an
            // object reaches parseFrom as null.
            T obj = Utils.optInstance(c);
            if (obj != null) {
                obj.parseFrom(jsonArray.optJSONObject(index));
                data.add(obj);
            }
        }

        return data;
    }

    /**
     * 解析简单JSON数组
     *
     * @param key 简单json数组的key
     */
    public static List<String> parseStringJsonArr(String key, JSONArray jsonArr) {

        List<String> result = new ArrayList<>();
        if (jsonArr == null) {
            return result;
        }

        for (int i = 0; i < jsonArr.length(); i++) {
            // With no key, the array is read as plain values and a missing index gives "". With a
            // key, elements that are not objects are skipped, while an object lacking the key adds
            // "" from optString.
            if (StringUtil.isEmpty(key)) {
                result.add(jsonArr.optString(i, ""));
            } else {
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                if (jsonObj != null) {
                    result.add(jsonObj.optString(key));
                }
            }
        }
        return result;
    }

    /**
     * 将对象集合转换为json字符串
     */
    public static String getJSONStringFrom(Collection<? extends JsonInfo> collection) {
        return getJSONArrayFrom(collection).toString();
    }

    /**
     * 将对象集合转换为JSONArray
     */
    public static JSONArray getJSONArrayFrom(Collection<? extends JsonInfo> collection) {
        JSONArray jsonArray = new JSONArray();
        if (collection == null) {
            return jsonArray;
        }
        for (JsonInfo obj : collection) {
            jsonArray.put(obj.toJson());
        }
        return jsonArray;
    }

    /**
     * Mirrors parseStringJsonArr: key "id" and values "a", "b" give [{"id":"a"},{"id":"b"}], while
     * an empty key puts the strings directly.
     */
    public static JSONArray buildJSONArray(String key, Collection<String> values) throws JSONException {
        JSONArray jsonArr = new JSONArray();
        if (values == null) {
            return jsonArr;
        }
        for (String value : values) {
            if (StringUtil.isEmpty(key)) {
                jsonArr.put(value);
            } else {
                jsonArr.put(new JSONObject().put(key, value));
            }
        }
        return jsonArr;
    }

    /**
     * Subclasses that don't override this print "{}" through toString and clone into empty copies.
     */
    @Override
    public JSONObject toJson() {
        // 由子类重写该方法
        return new JSONObject();
    }

    @Override
    public void parseFrom(JSONObject jsonObj) {
        // 由子类重写该方法，只有在子类不重写该方法，且需要解析json时有意义
        if (jsonObj == null) {
            LogN.w(getClass().getSimpleName(), " parse from json error: jsonObj is null ");
        }
    }

    /***
     * 从json字符串解析对象
     */
    public final void parseFrom(String jsonStr) {
        // Empty text returns before parsing, so existing fields stay as they were.
        if (StringUtil.isEmpty(jsonStr)) {
            LogN.w(getClass().getSimpleName(), " parse from jsonStr error: jsonStr is empty");
            return;
        }
        try {
            parseFrom(new JSONObject(jsonStr));
        } catch (JSONException e) {
            LogN.x(e);
        }
    }

    /**
     * On a key clash the value from otherJson wins, because putOpt overwrites.
     */
    public JSONObject appendJson(JSONObject otherJson) {
        final JSONObject json = this.toJson();
        appendJson(json, otherJson);
        return json;
    }

    /**
     * 将otherJson的值追加到json中
     */
    public static void appendJson(JSONObject json, JSONObject otherJson) {
        if (json == null || otherJson == null) {
            return;
        }
        // putOpt skips null values, so only keys with a value are copied; a JSON null literal is
        // still a value and is copied.
        for (Iterator<String> keys = otherJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                json.putOpt(key, otherJson.opt(key));
            } catch (JSONException e) {
                LogN.x(e);
            }
        }
    }

    /**
     * 复制列表,如果列表为null,返回null
     */
    public static <T> List<T> listOf(List<T> t) {
        // The copy is shallow: the new list holds the same elements.
        return t == null ? null : new ArrayList<>(t);
    }

    /**
     * 克隆cloneFrom对象,如果克隆失败,返回null
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonInfo> T clone(T cloneFrom) {
        // A null cloneFrom throws at getClass. Fields that toJson leaves out stay at their
        // defaults in the copy.
        T copy = (T) Utils.optInstance(cloneFrom.getClass());
        if (copy != null) {
            copy.parseFrom(cloneFrom.toJson());
        }
        return copy;
    }

    /**
     * 获取json中的String类型的value值
     *
     * @return 如果key不存在或者value值为null则返回null,否则调用toString返回
     */
    public static String obtString(JSONObject jsonObj, String key) {
        if (jsonObj != null && !StringUtil.isEmpty(key)) {
            Object value = jsonObj.opt(key);
            // A missing key and a JSON null both give null. Any other value comes back through
            // toString, so the number 5 gives "5" and a nested object gives its JSON text.
            if (value != null && JSONObject.NULL != value) {
                return value.toString();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        // A subclass whose toJson returns null falls back to Object's identity string.
        return json == null ? super.toString() : json.toString();
    }
}
