/*
 * Gives fragments one root view from a layout resource: onCreate caches the host activity, a
 * subclass calls initLayout to inflate with it, and onCreateView returns that stored view.
 */
package com.melvalia.library.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 应用Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity; // 上下文
    protected View layout; // 根布局

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * 初始化布局
     *
     * @param layoutid 布局的id
     */
    protected void initLayout(final int layoutid) {
        // Needs activity, so call this after super.onCreate and before onCreateView.
        layout = LayoutInflater.from(activity).inflate(layoutid, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null unless initLayout ran first.
        return layout;
    }

    /**
     * 根据id获得子视图
     *
     * @param viewid view的id
     * @return 找到的子视图
     */
    protected View findView(final int viewid) {
        return layout.findViewById(viewid);
    }
}
