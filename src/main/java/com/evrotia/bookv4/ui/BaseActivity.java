/*
 * Base for plain activities. Each instance registers with DataCacheManager in onCreate and removes
 * itself in onDestroy. On every resume it reads the nightstyle flag from AppPaths and adds or
 * removes a dimming overlay on the window. It also provides a lazily built progress dialog that is
 * reused across calls, and at most one broadcast receiver that finishes the activity. Callers pair
 * registerFinishReceiver with unregisterFinishReceiver themselves, because the lifecycle methods
 * here do not call it.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import unnamed.AppPaths;
import unnamed.DataCacheManager;
import unnamed.ProgressDialogFactory;

/**
 * Activity基类：Activity栈管理、夜间模式、进度框、关闭广播
 */
public class BaseActivity extends Activity {

    /** 内容布局的layoutMode（ViewGroup.LAYOUT_MODE_*） */
    protected int layoutMode = ViewGroup.LAYOUT_MODE_CLIP_BOUNDS;
    /**
     * Created on the first showProgressDialog call and kept for the life of the activity.
     */
    private ProgressDialog progressDialog;
    private BroadcastReceiver finishReceiver;
    private View nightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataCacheManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a change made on another screen takes effect when this one
        // comes back to the front.
        setNightMode(AppPaths.getInstance(this).getBoolean2("nightstyle", false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCacheManager.getInstance().removeActivity(this);
    }

    /**
     * 设置内容布局并绑定注解的控件
     *
     * @param layoutResID 布局
     * @param mode        根布局的layoutMode
     * @param params      布局参数，为null时充满窗口
     */
    public void setContentLayout(int layoutResID, int mode, ViewGroup.LayoutParams params) {
        // Inflated with no parent, so the root's layout attributes from XML are not applied. The
        // params argument supplies them instead, or the window default when it is null.
        View content = LayoutInflater.from(this).inflate(layoutResID, null);
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).setLayoutMode(mode);
        }
        if (params == null) {
            setContentView(content);
        } else {
            setContentView(content, params);
        }
        // Must follow setContentView so ButterKnife can find the annotated views in the new
        // content.
        ButterKnife.bind(this);
    }

    /**
     * 收到action广播时关闭当前界面
     */
    public void registerFinishReceiver(String action) {
        // Drops any earlier receiver first, so at most one is registered and a second call only
        // swaps the action.
        unregisterFinishReceiver();
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishReceiver, new IntentFilter(action));
    }

    public void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            // Clearing the field turns a repeated call into a no-op instead of a second
            // unregisterReceiver, which throws for an unknown receiver.
            finishReceiver = null;
        }
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFactory.createProgressDialog(this);
        }
        // Not shown while finishing, so no dialog is attached to a window that is closing. The
        // isShowing check keeps repeated calls from doing anything extra.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 夜间模式：在窗口上覆盖一层半透明的黑色
     */
    public void setNightMode(boolean night) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // The overlay is built once and added only when it has no parent, so repeated calls with
        // true do not stack layers.
        if (night) {
            if (nightView == null) {
                nightView = new View(this);
                // An alpha of 0x99 is 153 of 255, which is about 60 percent opaque black.
                nightView.setBackgroundColor(0x99000000);
            }
            if (nightView.getParent() == null) {
                decor.addView(nightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (nightView != null && nightView.getParent() != null) {
            ((ViewGroup) nightView.getParent()).removeView(nightView);
        }
    }
}
