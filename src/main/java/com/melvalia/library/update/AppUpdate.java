/*
 * Holds process-wide update settings in static fields and starts update checks. A caller sets the
 * server address and data format through init, can tune the dialog style, title color and Wi-Fi
 * rule, and then calls checkUpdate. UpdateHelper reads these settings back through the getters
 * while it fetches, parses and shows the result.
 */
package com.melvalia.library.update;

import android.content.Context;
import android.graphics.Color;

import com.melvalia.library.utils.NetworkUtil;

public class AppUpdate {
    public final static int JSON = 1;
    public final static int XML = 2;
    /**
     * Stays null until one of the init overloads runs, and the check passes it to the HTTP request
     * unchanged.
     */
    private static String SERVER_CONFIG_URL; // 服务器配置地址
    /**
     * Any value other than XML is parsed as JSON by UpdateHelper.
     */
    private static int SERVER_CONFIG_FORMAT = JSON; // 服务器配置文件格式
    /**
     * Replaced by a fresh helper on every checkUpdate call.
     */
    private static UpdateHelper updateHelper = null;
    private static int DIALOG_STYLE = 1; // 对话框风格
    private static int DIALOG_TITLE_COLOR = Color.parseColor("#4cc05f"); // 对话框标题条背景色(默认绿色)
    private static boolean MUST_WIFI = false; // 自动检查更新是否必须在WIFI下进行(手动更新不受其限制)

    /**
     * 更新数据和SharedConfig里用到的键
     */
    public interface Key {
        /**
         * These are also the JSON field names and, matched case-insensitively, the XML tag names
         * read from the server reply; the last three are stored preference keys.
         */
        String Content = "Content";
        String FileSize = "FileSize";
        String VersionName = "VersionName";
        String VersionCode = "VersionCode";
        String APKURL = "APKURL";
        String IGNORE_VERSION = "IGNORE_VERSION";
        String HAVE_DOWNLOAD_VERSION = "HAVE_DOWNLOAD_VERSION";
        String HAVE_DOWNLOAD_PATH = "HAVE_DOWNLOAD_PATH";
    }

    private AppUpdate() {
    }

    /**
     * 初始化
     *
     * @param serverURL 服务器请求地址
     */
    public static void init(String serverURL) {
        SERVER_CONFIG_URL = serverURL;
        // Resets the format so that an earlier XML setting does not carry over.
        SERVER_CONFIG_FORMAT = JSON;
    }

    /**
     * 初始化
     *
     * @param serverURL 服务器请求地址
     * @param format    应用服务器放置数据的格式(XML或JSON)
     */
    public static void init(String serverURL, int format) {
        SERVER_CONFIG_URL = serverURL;
        SERVER_CONFIG_FORMAT = format;
    }

    /**
     * 设置提示对话框的风格
     *
     * @param style 对话框风格
     */
    public static void setDialogStyle(int style) {
        DIALOG_STYLE = style;
    }

    /**
     * 设置当检查更新时(除手动更新)是否必须在WIFI环境下进行
     *
     * @param bool 是否必须在WIFI下
     */
    public static void setMustWIFI(boolean bool) {
        MUST_WIFI = bool;
    }

    /**
     * 检查更新
     *
     * @param context 上下文
     */
    public static void checkUpdate(Context context) {
        checkUpdate(context, false);
    }

    /**
     * 检查更新
     *
     * @param context 上下文
     * @param active  是否是手动更新
     */
    public static void checkUpdate(Context context, boolean active) {
        // Manual checks skip the Wi-Fi rule, and automatic ones run only on Wi-Fi when MUST_WIFI
        // is set. Without any network, an automatic check silently does nothing, while a manual
        // check shows a network prompt instead.
        updateHelper = new UpdateHelper(context);
        if (NetworkUtil.isAvailable(context)) {
            if (active) {
                updateHelper.checkUpdate(active);
            } else {
                if (MUST_WIFI) {
                    if (NetworkUtil.isWIFIActivate(context))
                        updateHelper.checkUpdate(active);
                } else {
                    updateHelper.checkUpdate(active);
                }
            }
        } else if (active)
            NetworkUtil.showPromptDialog(context);
    }

    /**
     * 设置对话框标题条背景色
     *
     * @param color 背景色
     */
    public static void setDialogTitleColor(int color) {
        DIALOG_TITLE_COLOR = color;
    }

    // getter
    public static int getDIALOG_TITLE_COLOR() {
        return DIALOG_TITLE_COLOR;
    }

    public static String getSERVER_CONFIG_URL() {
        return SERVER_CONFIG_URL;
    }

    public static int getSERVER_CONFIG_FORMAT() {
        return SERVER_CONFIG_FORMAT;
    }

    public static int getDIALOG_STYLE() {
        return DIALOG_STYLE;
    }
}
