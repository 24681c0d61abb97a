/*
 * Static helpers for dp conversion, for adding a saved picture to the system gallery, and for
 * reading or setting the app's unlock flag in shared preferences.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.melvalia.library.utils.SystemUtils;

import java.io.FileNotFoundException;

/**
 * 应用工具
 */
public class AppUtils {

    public static int dip2px(Context context, float dpValue) {
        return SystemUtils.dp2px(context, dpValue);
    }

    /**
     * 把图片文件加入系统相册
     */
    public static void saveImgToGallery(Context context, String title, String path) {
        try {
            // If no file exists at path, the exception is logged and the gallery gets no entry.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, title, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 未解锁时返回true，与PhotoCutActivity读取同一个"unLock"设置
     */
    public static boolean isLock(Context context) {
        // Only the exact stored string "true" counts as unlocked; any other stored value reads as
        // locked.
        return !new SharedPreferencesUtil(context).get("unLock").equals("true");
    }

    public static void unLock(Context context) {
        new SharedPreferencesUtil(context).add("unLock", "true");
    }
}
