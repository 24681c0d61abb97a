/*
 * Holds process-wide static state and fixed strings shared across the app: screen metrics, loaded
 * filters, cache paths, sticker URLs and sticker lists. The fields carry no locking, so every
 * reader and writer touches the same values directly. Storage paths are built once, at class load,
 * from the external storage directory.
 */
package com.calvitra.funnycamera.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.calvitra.funnycamera.model.FilterBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppConst {

    public static int density;

    public static int screenHeight = 0;

    public static int screenWidth = 0;

    public static int width, height;

    //滤镜
    public static List<FilterBean> allFilters = new ArrayList<FilterBean>();


    public static final String CACHE_DIR = "Funny 手绘";
    public static final String CACHE_PIC = "cache";

    public static final String FILTER_PATH_NAME = "filter";

    /**
     * Read at class initialization; CACHE and shareImgPath are built from it at the same moment,
     * so assigning sdPath later does not change them.
     */
    public static String sdPath = Environment.getExternalStorageDirectory().toString();

    public static final String DB_NAME = "DB_HANDWRITE";
    public static final int DB_VERSION = 1;

    /**
     * Starts at -1, which is outside any list index.
     */
    public static int currentClassIndex = -1;

    /**
     * Resolves to <sdPath>/Funny 手绘/cache.
     */
    public final static String CACHE = sdPath + "/" + CACHE_DIR + "/" + CACHE_PIC;

    public static boolean lock = true;

    public static String AppId = "YOUR_WECHAT_APP_ID";

    public static String shareImgPath = sdPath + "/" + CACHE_DIR + "/weixin_share.jpg";

    public static String saveFilePrefix = "funny_";

    public static Bitmap cropperImg = null;

    public static boolean gifEnd = false;


    public static String tiezhiUrl = "http://stickers.example/Food/";

    public static int tiezhiCount = 0;

    /**
     * Null until assigned elsewhere, like mData, mapList, sticker_urlList and prefixNameMap, so
     * readers must expect null.
     */
    public static List<String> prefixs;

    public static String stickerList = "STICKERLIST";

    //本地&网络
    public static String localOrOnline;

    public static String sticker_url = "STICKER_URL";

    public static List<Map<String, Object>> mData;

    public static List<Map<String, String>> mapList;

    public static List<String> sticker_urlList;

    public static Map<String, String> prefixNameMap;

    public static String online_sticker_url = "http://stickers.example/Remote/RemoteStickers.plist";

    public static String sticker_format = "http://stickers.example/Remote/";

    public static String sticker_downLoad_map = "STICKER_DOWNLOAD_MAP";

    public static boolean STICKER_MEMORY = false;

    public static boolean is_aded = false;
}
