package com.melriria.hook.util;

/**
 * 字符串判断工具
 */
public class StringUtils {

    /**
     * 不为 null，且含有非空白字符
     * @param str 字符串
     * @return true 表示非空
     */
    public static boolean isNotBlank(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
