/*
 * Static helpers for bitmaps: one returns a rotated copy, and the other writes a bitmap to a file
 * as JPEG.
 */
package com.melvalia.library.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 旋转图片
     *
     * @param angle  旋转角度(顺时针)
     * @param bitmap 原图
     * @return 旋转后的新图
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering smooths the rotated pixels. The new bitmap takes the rotated bounds, so 100x50
        // at 90 degrees gives 50x100, and the source bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以JPEG格式保存图片
     *
     * @param path    保存路径
     * @param quality 压缩质量(0-100)
     * @return 是否保存成功
     */
    public static boolean saveJPGE_After(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Missing parent folders are created first; a failure there surfaces as an IOException
            // when the file is opened.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // An error on close is ignored, so the value already returned from the try
                    // stands.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
