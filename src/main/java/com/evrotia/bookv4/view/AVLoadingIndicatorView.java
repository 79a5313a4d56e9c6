/*
 * A ProgressBar subclass with only the two standard constructors, so it can be declared in layouts
 * and otherwise behaves as a plain ProgressBar.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的转圈指示器（列表底部“加载更多”等处）
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
