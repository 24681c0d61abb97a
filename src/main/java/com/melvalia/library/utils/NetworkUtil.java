/*
 * Checks connectivity through the system ConnectivityManager and shows a prompt dialog from which
 * the user can cancel or open the system wireless settings. Both checks go through
 * getActiveNetworkInfo, so a missing service or no active network reads as not connected instead
 * of throwing. The dialog's texts come from this library's own string resources.
 */
package com.melvalia.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.melvalia.library.R;
import com.melvalia.library.dialog.PromptDialog;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Returns null when the connectivity service cannot be obtained or no network is active; both
     * public checks treat null as offline.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * @return 网络是否可用
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 当前是否连接的是WIFI
     */
    public static boolean isWIFIActivate(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Being connected is not enough: a connected mobile network returns false here, and only
        // TYPE_WIFI counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 提示网络不可用, 可进入系统网络设置
     */
    public static void showPromptDialog(final Context context) {
        // Button 1 only dismisses the dialog; button 2 opens the wireless settings first and then
        // dismisses.
        new PromptDialog.Builder(context)
                .setTitle(R.string.framework_tishi)
                .setMessage(context.getString(R.string.framework_wangluobukeyong))
                .setButton1(R.string.framework_xuxiao, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setButton2(R.string.framework_shezhi, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not
                        // an Activity, such as the application context, where Android would
                        // otherwise throw.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
