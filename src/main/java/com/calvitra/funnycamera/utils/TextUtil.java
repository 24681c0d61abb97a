/*
 * True only for a non-null string with at least one character; whitespace alone counts.
 */
package com.calvitra.funnycamera.utils;

/**
 * 字符串工具
 */
public class TextUtil {

    /**
     * 不为null且不为空串时返回true
     */
    public static boolean isValidate(String str) {
        return str != null && !str.equals("");
    }
}
