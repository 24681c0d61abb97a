/*
 * Static image and file helpers. They decode pictures at reduced size, scale a bitmap into the
 * area between the title bar and the bottom menu, and parse the sticker XML. They also download
 * sticker files into per-set folders, delete file trees, render a View into a bitmap and save a
 * bitmap as JPEG in the cache directory. Downloads use the shared client from JsonHttpHelper, and
 * scaling reads the screen size from MyApplication.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.calvitra.funnycamera.AppConfig;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.http.JsonHttpHelper;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.melvalia.library.utils.BitmapUtils;
import com.melvalia.library.utils.SystemUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 按名称 prefix0 … prefix(count-1) 查找drawable的id，找不到的为0
     */
    public static int[] getImgsInts(Context context, String prefix, int count) {
        return new TiZiClassifyInfo(context, prefix, count).getImgsInts();
    }

    /**
     * 读取缩小的图片(不超过480x800)用于预览
     */
    public static Bitmap getFileSmallBitmap(String path) {
        return getImageFromPath(path, 480, 800);
    }

    /**
     * 按2的幂缩小采样，使图片不超过w x h；无法解码时返回null
     */
    public static Bitmap getImageFromPath(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size until both sides fit. For example, 3000x4000 into 480x800 steps
        // through 1, 2, 4 and 8 and decodes to about 375x500. An undecodable file leaves the sizes
        // at -1, so the loop stays at 1 and the second decode returns null.
        while (options.outWidth / inSampleSize > w || options.outHeight / inSampleSize > h) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩放到屏幕宽度，若仍高于标题栏和65dp底部菜单以外的高度，再缩放到该高度，保持宽高比
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, Context context) {
        int screenWidth = MyApplication.getInstance().getScreenWidth();
        // The width becomes the screen width and the height keeps the ratio using integer
        // division. For example, 2000x3000 on a 1080-wide screen becomes 1080x1620.
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth * bitmap.getHeight() / bitmap.getWidth(), true);
        int cha = MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getTitleBarHeight()
                - SystemUtils.dp2px(context, 65);
        if (bitmap.getHeight() > cha) {
            // For example, if cha is 1581, then 1080x1620 becomes 1054x1581, which keeps the ratio
            // and fits the free height.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * cha / bitmap.getHeight(), cha, true);
        }
        return bitmap;
    }

    /**
     * 解析xml资源中的贴纸列表，与XmlUtil.parseXMLWithPull得到相同的map
     */
    public static List<Map<String, String>> parseXML(int xmlRes, Context context) {
        XmlUtil xmlUtil = XmlUtil.getXmlUtil();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            return xmlUtil.firstValues(xmlUtil.parseDicts(parser));
        } finally {
            // The parser is closed even when parsing throws.
            parser.close();
        }
    }

    /**
     * 同步下载url到 AppConfig.tiezhiDownLoadpath/dirName/fileName
     *
     * @return 下载后该目录中的文件数；下载失败时不留下该文件
     */
    public static int downLoadUrl(String url, String dirName, String fileName) {
        File dir = new File(AppConfig.tiezhiDownLoadpath, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        InputStream is = null;
        FileOutputStream fos = null;
        boolean success = false;
        try {
            Request request = new Request.Builder().url(url).build();
            // execute() is synchronous, so this must run off the main thread, where Android
            // rejects network calls.
            Response response = JsonHttpHelper.getInstance().getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                is = response.body().byteStream();
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {/* ignore */}
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {/* ignore */}
        }
        if (!success) {
            // Removes any partial file. On a failed response, it also removes an earlier file of
            // the same name.
            file.delete();
        }
        String[] files = dir.list();
        // Counts everything in the set's folder, including earlier downloads. For example, the
        // result is 3 after the third file lands in a folder that started empty. A folder that
        // cannot be listed counts as 0.
        return files == null ? 0 : files.length;
    }

    /**
     * 删除文件，或目录及其中所有文件
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children go first, so each directory is empty when its own delete runs.
                    delete(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 把View按当前大小画成图片；View还没有大小时返回null
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // Before layout the size is 0, which createBitmap would reject with an exception.
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1620 view needs 6,998,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 以jpg保存到 sdPath/CACHE_DIR/saveFilePrefix+时间.jpg
     */
    public static File bitmapToFile(Bitmap bitmap) {
        // The name comes from the millisecond clock, so two saves in the same millisecond get the
        // same name.
        File file = new File(new File(AppConst.sdPath, AppConst.CACHE_DIR),
                AppConst.saveFilePrefix + System.currentTimeMillis() + ".jpg");
        BitmapUtils.saveJPGE_After(bitmap, file.getPath(), 100);
        return file;
    }
}
