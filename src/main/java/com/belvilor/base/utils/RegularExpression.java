/*
 * Whole-string regular-expression matching that returns false for a null input or pattern.
 */
package com.belvilor.base.utils;

import java.util.regex.Pattern;

/**
 * 正则匹配
 */
public final class RegularExpression {

    private RegularExpression() {
    }

    /**
     * 整串匹配；input或regex为null时返回false
     */
    public static boolean matches(String input, String regex) {
        if (input == null || regex == null) {
            return false;
        }
        // The pattern is compiled on every call, and an invalid pattern throws
        // PatternSyntaxException. The whole input must match, so matches("abc", "b") is false.
        return Pattern.matches(regex, input);
    }
}
