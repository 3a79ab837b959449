package com.melriria.hook.util;

import com.melriria.hook.constants.Constants;

import java.util.Map;
import java.util.UUID;

/**
 * 日志记录的编号和 JSON 拼装
 */
public class ToolUtil {

    /**
     * 业务编号：去掉横线的 UUID 加当前毫秒数
     * @return 编号
     */
    public static String getUUIDAndTime() {
        return UUID.randomUUID().toString().replace("-", Constants.EMPTY) + System.currentTimeMillis();
    }

    /**
     * 把 map 拼成 JSON 对象字符串，null 值写成 JSON 的 null
     * @param map 键值
     * @return JSON 字符串
     */
    public static String toJsonString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            appendQuoted(sb, entry.getKey());
            sb.append(':');
            if (entry.getValue() == null) {
                sb.append(Constants.NULL);
            } else {
                appendQuoted(sb, entry.getValue());
            }
        }
        return sb.append('}').toString();
    }

    private static void appendQuoted(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
