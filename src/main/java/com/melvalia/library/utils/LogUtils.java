/*
 * Writes info and error messages to logcat under one fixed tag; String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.melvalia.library.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
