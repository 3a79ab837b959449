package com.ixvafen.imagepicker.util;

/**
 * 杂项工具。
 */
public class Utils {

    private Utils() {
    }

    /**
     * 家长与孩子关系的编码转成称呼：1 爸爸、2 妈妈、3 爷爷、4 奶奶、5 外公、6 外婆，其它为“家长”。
     */
    public static String getRelation(String relationCode) {
        if (relationCode == null) {
            return "家长";
        }
        switch (relationCode.trim()) {
            case "1":
                return "爸爸";
            case "2":
                return "妈妈";
            case "3":
                return "爷爷";
            case "4":
                return "奶奶";
            case "5":
                return "外公";
            case "6":
                return "外婆";
            default:
                return "家长";
        }
    }
}
