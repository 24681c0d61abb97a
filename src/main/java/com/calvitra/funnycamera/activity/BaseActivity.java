/*
 * Base screen that binds the shared title bar views and offers a finish variant that can play the
 * slide-back animation.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvitra.den.R;

/**
 * 带标题栏(titlebar)的界面基类
 */
public class BaseActivity extends Activity {
    protected Context context;
    protected TextView titleText;
    protected TextView titleAction;
    protected View titleBack;

    /**
     * 绑定标题栏的标题、右侧按钮和返回按钮，须在setContentView之后调用
     */
    protected void getTitleBar() {
        // Each field is null if the current layout has no view with that id.
        titleText = (TextView) findViewById(R.id.title_text);
        titleAction = (TextView) findViewById(R.id.title_action);
        titleBack = findViewById(R.id.title_back);
    }

    /**
     * @param isAnim 是否使用默认的返回动画；为false时由调用者设置动画
     */
    public void finish(boolean isAnim) {
        finish();
        if (isAnim) {
            // Called after finish() so that the animation applies to this screen's exit.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
