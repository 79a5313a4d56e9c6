/*
 * A ScrollView that calls its listener whenever a downward scroll step leaves the bottom of its
 * first child at or above the bottom of the viewport.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知 OnScrollListener（用于加载下一页）
 */
public class ControlableScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public ControlableScrollView(Context context) {
        super(context);
    }

    public ControlableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Upward scrolls and an empty view never fire. For example, with the child's bottom at
        // 2000 and a height of 800, scrolling from t 1190 to 1200 gives 2000 <= 2000 and calls the
        // listener.
        if (onScrollListener != null && t > oldt && getChildCount() > 0
                && getChildAt(0).getBottom() <= t + getHeight()) {
            onScrollListener.onScroll(this);
        }
    }

    public interface OnScrollListener {
        void onScroll(ControlableScrollView scrollView);
    }
}
