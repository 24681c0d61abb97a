/*
 * Builds toasts from a string or a resource id, short or long. The get methods return the toast
 * unshown, so the caller must call show(). The show methods display the toast at once.
 */
package com.melvalia.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastFactory {

    private ToastFactory() {
    }

    public static Toast getToast(Context context, String msg) {
        return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast getLongToast(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
