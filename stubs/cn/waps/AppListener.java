// Stand-in for cn.waps.AppListener (ad SDK callback): told when no pop-up ad is available.
package cn.waps;

public interface AppListener {

    void onPopNoData();
}
