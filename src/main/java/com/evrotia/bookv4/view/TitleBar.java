/*
 * Wraps the shared title bar layout. The from methods find the bar by the id title_bar inside an
 * activity or a parent view. The instance methods look up the back button, title text and progress
 * bar by id on every call instead of caching them, so they work only once the bar's children have
 * been inflated.
 */
package com.evrotia.bookv4.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * 页面顶部标题栏（layout/title_bar.xml）：左侧返回按钮 bt_back、中间标题、右侧加载进度
 */
public class TitleBar extends RelativeLayout {

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Casts whatever view carries the id title_bar, and returns null if the layout has none.
     */
    public static TitleBar from(Activity activity) {
        return (TitleBar) activity.findViewById(R.id.title_bar);
    }

    public static TitleBar from(View parent) {
        return (TitleBar) parent.findViewById(R.id.title_bar);
    }

    public void bindLeftBtn(View.OnClickListener listener) {
        findViewById(R.id.bt_back).setOnClickListener(listener);
    }

    public void setTitleText(int resId) {
        getMiddleTitle().setText(resId);
    }

    public void setTitleText(String title) {
        getMiddleTitle().setText(title);
    }

    public TextView getMiddleTitle() {
        return (TextView) findViewById(R.id.title_bar_title);
    }

    public ProgressBar getRightBar() {
        return (ProgressBar) findViewById(R.id.title_bar_progress);
    }

    public void setTitleBg(int color) {
        setBackgroundColor(color);
    }
}
