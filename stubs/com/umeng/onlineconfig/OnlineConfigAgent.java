// Stand-in for com.umeng.onlineconfig.OnlineConfigAgent (Umeng online parameters).
// No online-config server here: the values live in memory; a run or test sets them with setConfigParams.
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private final Map<String, String> params = new HashMap<String, String>();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Sets the value getConfigParams answers for key; null removes it. */
    public synchronized void setConfigParams(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /** The stored value for key, "" when none. */
    public synchronized String getConfigParams(Context context, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
