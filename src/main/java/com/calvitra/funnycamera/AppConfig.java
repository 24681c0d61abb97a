package com.calvitra.funnycamera;

import com.calvitra.funnycamera.utils.AppConst;

import java.io.File;

/**
 * 应用配置
 */
public class AppConfig {
    /**
     * 下载贴纸的保存目录，每套贴纸一个子目录
     */
    public static String tiezhiDownLoadpath = AppConst.sdPath + File.separator + AppConst.CACHE_DIR;
}
