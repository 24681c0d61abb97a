/*
 * Null-tolerant emptiness check: true for null or "", false for whitespace such as " ".
 */
package com.melvalia.library.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * @return 字符串为null或长度为0时为true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
