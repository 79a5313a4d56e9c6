/*
 * Frame layout that lays a spinner over its inflated children, centred at the top, and shows or
 * hides it through setRefreshing.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包住书架内容的刷新容器：刷新时在顶部显示转圈
 */
public class CustomProgress extends FrameLayout {

    private final ProgressBar progressBar;

    public CustomProgress(Context context) {
        this(context, null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        // Added after inflation so it is the last child and draws over the content; 40 dp becomes
        // 120 px at density 3.
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setRefreshing(boolean refreshing) {
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /** 刷新圈的颜色（颜色资源 id），用第一种 */
    public void setColorScheme(int... colorResIds) {
        // Only the first resource id is used; calling with no ids throws, because index 0 does not
        // exist.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
    }
}
