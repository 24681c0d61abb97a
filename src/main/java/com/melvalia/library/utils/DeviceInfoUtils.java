/*
 * Static read-only accessors over android.os.Build for the OS release string, the API level and
 * the device model; the private constructor stops anyone creating an instance.
 */
package com.melvalia.library.utils;

import android.os.Build;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * @return 系统版本, 如"6.0"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return SDK版本号
     */
    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
