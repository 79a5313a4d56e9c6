/*
 * Container whose content is measured taller by maxScrollY and moved with its own scrollY, clamped
 * to 0..maxScrollY. onInterceptTouchEvent decides on each ACTION_DOWN and ACTION_MOVE whether a
 * drag should move the container, using canScrollSelf. Once it claims the gesture, onTouchEvent
 * turns finger movement into scrollBy. Both methods share the dragging, lastY and draggableTouched
 * state. The listener is told of every real change of offset.
 */
package com.evrotia.bookv4.scroll_library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import unnamed.CanScrollVerticallyDelegate;
import unnamed.ScrollOffsetListener;

/**
 * 头部 + 内容的滚动容器：向上拖动时先把头部滚走（最多 maxScrollY），再让内容自己滚动；
 * 向下拖动时内容回到顶部后再把头部拉回。拖动 draggableView（如标签栏）时总是滚动头部。
 */
public class ScrollableLayout extends FrameLayout {

    private final int touchSlop;
    private final Rect draggableRect = new Rect();
    /**
     * The upper limit of scrollY: the height of the part that scrolls away.
     */
    private int maxScrollY;
    private View draggableView;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private ScrollOffsetListener onScrollChangedListener;
    /**
     * While true, canScrollSelf always refuses, so the container never starts a drag.
     */
    private boolean contentEmpty;
    private boolean draggableTouched;
    private boolean dragging;
    private float lastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = maxScrollY;
        requestLayout();
    }

    public void setDraggableView(View view) {
        this.draggableView = view;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(ScrollOffsetListener listener) {
        this.onScrollChangedListener = listener;
    }

    /** 头部没有内容时不再滚动 */
    public void setContentEmpty(boolean empty) {
        this.contentEmpty = empty;
    }

    /** true：头部滚走，内容置顶；false：显示头部 */
    public void setToTop(boolean toTop) {
        // Goes through the clamped scrollTo, so the listener is notified.
        scrollTo(0, toTop ? maxScrollY : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // children get the height of the screen plus the scrollable header part
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScrollY, MeasureSpec.getMode(heightMeasureSpec)));
        // The layout itself keeps the given height; only its children are made taller.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamped, e.g. maxScrollY 300 and y 450 gives 300; scrollBy also ends here, so dragging
        // cannot pass either end.
        int newY = Math.max(0, Math.min(y, maxScrollY));
        int oldY = getScrollY();
        if (newY != oldY) {
            super.scrollTo(x, newY);
            // Called only on a real change, with the new offset, the old offset and the maximum.
            if (onScrollChangedListener != null) {
                onScrollChangedListener.onScrollChanged(newY, oldY, maxScrollY);
            }
        }
    }

    private boolean canScrollSelf(float dy) {
        if (contentEmpty) {
            return false;
        }
        // dy < 0 means the finger moves up, which collapses the header while it is not fully
        // hidden.
        if (dy < 0) {
            return getScrollY() < maxScrollY;
        }
        // Pulling down moves the container only when the header is partly hidden and either the
        // touch began on the draggable view, no delegate is set, or the delegate reports that the
        // content cannot scroll further up.
        return getScrollY() > 0 && (draggableTouched || canScrollVerticallyDelegate == null
                || !canScrollVerticallyDelegate.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                draggableTouched = false;
                if (draggableView != null && draggableView.getGlobalVisibleRect(draggableRect)) {
                    // Global visible coordinates are compared with the raw touch point.
                    draggableTouched = draggableRect.contains((int) ev.getRawX(), (int) ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // The drag starts only after the finger passes the touch slop in a direction the
                // container can take; lastY is reset then so the slop distance is not applied as a
                // jump.
                if (!dragging && Math.abs(dy) > touchSlop && canScrollSelf(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the remaining gesture from the children and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Reached when no child handled the touch; the same start rule as in the intercept
                // applies.
                if (!dragging && Math.abs(dy) > touchSlop && canScrollSelf(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                } else if (dragging) {
                    // Content follows the finger: a 20 px move down gives scrollBy(0, -20), which
                    // brings the header back.
                    scrollBy(0, (int) -dy);
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
