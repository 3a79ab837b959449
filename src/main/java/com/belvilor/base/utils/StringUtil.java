/*
 * Null-tolerant string helpers, plus extraction of one parameter's value from an HTTP
 * authentication header.
 */
package com.belvilor.base.utils;

/**
 * 字符串工具类
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * null or "" (whitespace is not trimmed)
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null-safe equality; two nulls are equal
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * null becomes ""
     */
    public static String toString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 从HTTP头中取出key对应的值，如从 Digest realm="a", nonce="b" 中以"nonce="取出 b。
     * The key must start the header or follow a space or comma, so "nonce=" does not match inside
     * "cnonce=". Returns null when the key is absent.
     */
    public static String getValueFromHeader(String header, String key) {
        if (isEmpty(header) || isEmpty(key)) {
            return null;
        }
        int from = 0;
        while (true) {
            int index = header.indexOf(key, from);
            if (index < 0) {
                return null;
            }
            // An index of 0 counts as a boundary; any other character before the match, such as
            // the 'c' of "cnonce=", sends the search on.
            char before = index == 0 ? ' ' : header.charAt(index - 1);
            if (before == ' ' || before == ',' || before == '\t') {
                int start = index + key.length();
                String value;
                // A quoted value runs to the next quote, or to the end of the string if there is
                // no closing quote. An unquoted value runs to the next comma or to the end.
                if (start < header.length() && header.charAt(start) == '"') {
                    int end = header.indexOf('"', start + 1);
                    value = end < 0 ? header.substring(start + 1) : header.substring(start + 1, end);
                } else {
                    int end = header.indexOf(',', start);
                    value = end < 0 ? header.substring(start) : header.substring(start, end);
                }
                // For example, with the header `realm="a", nonce=b , x=1` and the key "nonce=",
                // the unquoted branch takes "b " up to the comma, and trim() returns "b".
                return value.trim();
            }
            // The search resumes after the rejected match, so the loop always moves forward and
            // ends when indexOf returns -1.
            from = index + key.length();
        }
    }
}
