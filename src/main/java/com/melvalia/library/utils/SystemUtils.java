/*
 * Converts display units and launches the system package installer for an APK given by file path.
 */
package com.melvalia.library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 系统相关工具类
 */
public class SystemUtils {

    private SystemUtils() {
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where plain truncation gives 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 安装APK
     *
     * @param path APK文件路径
     */
    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity Context start the installer without an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
