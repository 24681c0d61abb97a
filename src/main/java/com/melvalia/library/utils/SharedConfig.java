/*
 * Lazily created singleton over one private SharedPreferences file. Reads return the caller's
 * default for an absent key, and each write commits one key synchronously.
 */
package com.melvalia.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences配置读写
 */
public class SharedConfig {
    private static final String NAME = "shared_config";
    private static SharedConfig instance;
    private SharedPreferences preferences;

    private SharedConfig(Context context) {
        // Uses the application context, so the singleton does not keep the first caller's Activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads calling at the same moment still create only one instance; after
     * that, the context passed in is ignored.
     */
    public static synchronized SharedConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SharedConfig(context);
        }
        return instance;
    }

    public int readInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String readString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void writeData(String key, int value) {
        // commit() writes to disk on the calling thread before it returns.
        preferences.edit().putInt(key, value).commit();
    }

    public void writeData(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
