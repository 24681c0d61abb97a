/*
 * Reads this app's own version code and name from the PackageManager; a failed lookup is only
 * logged through printStackTrace.
 */
package com.melvalia.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 版本信息工具类
 */
public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * 获取当地版本号
     *
     * @param context 上下文
     * @return 版本号, 获取失败时为0
     */
    public static int getVersionCode(Context context) {
        // Stays 0 on failure, so UpdateHelper then treats any positive server version code as
        // newer.
        int versionCode = 0;
        PackageInfo pi;
        try {
            // Flags 0 asks only for the basic PackageInfo, which already carries versionCode and
            // versionName.
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当地版本名称
     *
     * @param context 上下文
     * @return 版本名称, 获取失败时为"0"
     */
    public static String getVersionName(Context context) {
        String versionName = "0";
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
