// Stand-in for cn.waps.AppConnect (pop-up ad SDK). No ads here: showing one reports "no data"
// to the listener set with setPopAdNoDataListener.
package cn.waps;

import android.content.Context;

public class AppConnect {

    private static AppConnect instance;

    private AppListener popAdNoDataListener;

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void initPopAd(Context context) {
    }

    public void setPopAdNoDataListener(AppListener listener) {
        popAdNoDataListener = listener;
    }

    public void showPopAd(Context context) {
        if (popAdNoDataListener != null) {
            popAdNoDataListener.onPopNoData();
        }
    }

    public void close() {
        popAdNoDataListener = null;
    }
}
