/*
 * Sets up process-wide state at startup. It publishes itself as a static instance, stores the
 * screen size in AppConst, initializes the shared image loader once and starts the filter
 * initialization thread. It also loads the built-in sticker list from an XML resource, publishes
 * its prefixes and Chinese names through AppConst, and on an empty sticker table writes every set
 * as a row. The other methods give the screen size, a 48dp title bar height and the filter
 * thumbnail directory.
 */
package com.calvitra.funnycamera;

import android.app.Application;
import android.content.Context;

import com.calvitra.den.R;
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.utils.InitFilterThread;
import com.melvalia.library.utils.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：初始化图片加载、滤镜线程，首次启动时写入内置贴纸
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance() returns this object to helpers such as
        // ImageUtils.resizeBitmap that run later; before onCreate it returns null.
        instance = this;
        AppConst.screenWidth = getScreenWidth();
        AppConst.screenHeight = getScreenHeight();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        new InitFilterThread(this).start();

        // 内置贴纸：发布给各界面，并在首次启动时写入数据库，列表第一项权重最大
        List<Map<String, String>> tiezhiList = ImageUtils.parseXML(R.xml.remotestickers, this);
        AppConst.mapList = tiezhiList;
        AppConst.prefixs = new ArrayList<String>();
        AppConst.prefixNameMap = new HashMap<String, String>();
        // prefixs keeps list order and any duplicates; in prefixNameMap a repeated prefix keeps
        // the NameSC of its last entry.
        for (Map<String, String> map : tiezhiList) {
            AppConst.prefixs.add(map.get("Prefix"));
            AppConst.prefixNameMap.put(map.get("Prefix"), map.get("NameSC"));
        }
        StickerDownloadDao stickerDownloadDao = new StickerDownloadDao(this);
        // Rows are inserted only while the table is empty, so later launches leave the existing
        // rows as they are.
        if (stickerDownloadDao.getCount() == 0) {
            for (int i = 0; i < tiezhiList.size(); i++) {
                Map<String, String> map = tiezhiList.get(i);
                // The weight is size - i, so three sets get weights 3, 2 and 1. A missing or
                // non-numeric Count makes parseInt throw, which stops onCreate.
                stickerDownloadDao.addSticker(map.get("Prefix"), false, Integer.parseInt(map.get("Count")), null,
                        map.get("NameSC"), tiezhiList.size() - i, 0, map.get("NameTC"), map.get("NameEN"), null, null);
            }
        }
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 标题栏高度(px)，48dp
     */
    public int getTitleBarHeight() {
        return SystemUtils.dp2px(this, 48);
    }

    /**
     * 滤镜缩略图目录，不存在时创建
     */
    public String getFILTER_PATH() {
        // The directory is created on any call that finds it absent, and the path is returned
        // whether or not mkdirs succeeded.
        File dir = new File(AppConst.sdPath + File.separator + AppConst.CACHE_DIR + File.separator + AppConst.FILTER_PATH_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
