/*
 * Logging shortcuts that write messages under the tag "yue" at debug, info, warn and error level
 * only while DEBUG is true; show pops a short toast whether DEBUG is set or not.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Trace {

    public static final String TAG = "yue";
    /**
     * Not final, so setting it false at runtime silences all four log methods.
     */
    public static boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
