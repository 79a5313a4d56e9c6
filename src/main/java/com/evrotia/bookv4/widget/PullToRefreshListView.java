/*
 * Watches touches for a downward pull that begins with the list at its top, and calls
 * OnRefreshListener.onRefresh on release if the finger has moved far enough. Every event still
 * goes to ListView, so scrolling works as usual; no header or progress is drawn here.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：列表在顶部时向下拖动超过刷新距离，松手后通知 OnRefreshListener
 */
public class PullToRefreshListView extends ListView {

    private final int refreshDistance;
    private OnRefreshListener onRefreshListener;
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight times the touch slop: a slop of 24 px gives a pull threshold of 192 px.
        refreshDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // canScrollVertically(-1) is true when the list can still scroll up, i.e. is not
                // at its top; downY is then -1 and this gesture cannot refresh.
                downY = canScrollVertically(-1) ? -1 : ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Requires a press that began at the top and a net downward move strictly greater
                // than the threshold; downY is reset afterwards so the next gesture starts clean.
                if (downY >= 0 && ev.getY() - downY > refreshDistance && onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
