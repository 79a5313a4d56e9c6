/*
 * Base for fragment activities that tracks each instance with DataCacheManager from onCreate to
 * onDestroy. When isMainActivity is true, every tracked activity is finished first, so the main
 * screen is left alone on the stack.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import unnamed.DataCacheManager;

/**
 * FragmentActivity基类：Activity栈管理；主界面是栈底，打开主界面时关闭其余界面
 */
public class BaseFragmentActivity extends FragmentActivity {

    /** 子类在super.onCreate之前设置 */
    protected boolean isMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isMainActivity) {
            DataCacheManager.getInstance().finishAllActivities();
        }
        DataCacheManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCacheManager.getInstance().removeActivity(this);
    }
}
