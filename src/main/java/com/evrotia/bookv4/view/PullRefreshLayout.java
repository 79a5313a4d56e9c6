/*
 * Lays a ProgressBar over the first other child, the target, and moves both with translationY to
 * show a pull-to-refresh gesture. onInterceptTouchEvent claims a downward drag that passes the
 * touch slop while the target cannot scroll up. onTouchEvent then moves the target by half the
 * finger distance, capped at twice the refresh offset. Releasing past the refresh offset calls
 * setRefreshing(true), which animates to that offset and calls OnRefreshListener. A shorter pull
 * animates back and hides the indicator.
 */
package com.evrotia.bookv4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新：内容在顶部时向下拖动，超过刷新距离松手后显示刷新圈并通知 OnRefreshListener；
 * setRefreshing(false) 收回后通知 OnAnimationListener
 */
public class PullRefreshLayout extends FrameLayout {

    /**
     * In milliseconds, used for every offset animation.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Added as a child in the constructor, so it is always among the children and has to be
     * skipped when looking for the target.
     */
    private final ProgressBar refreshView;
    private final int touchSlop;
    /**
     * 64dp in pixels, e.g. 128 at density 2.0. Releasing at or past it starts a refresh, and drags
     * are capped at twice it.
     */
    private final int refreshOffset;
    private View target;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialMotionY;
    /**
     * Kept so that each animation starts from where the content currently is instead of jumping.
     */
    private float currentOffset;
    private OnRefreshListener onRefreshListener;
    private OnAnimationListener onAnimationListener;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshOffset = (int) (64 * getResources().getDisplayMetrics().density);
        refreshView = new ProgressBar(context);
        refreshView.setVisibility(GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(refreshView, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        this.onAnimationListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeating the current state is ignored, so onRefresh and onAnimationFinished are not
        // called twice for one change.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            refreshView.setVisibility(VISIBLE);
            animateOffsetTo(refreshOffset, null);
            if (onRefreshListener != null) {
                // Reached both from a programmatic setRefreshing(true) and from a release past the
                // refresh offset.
                onRefreshListener.onRefresh();
            }
        } else {
            animateOffsetTo(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    refreshView.setVisibility(GONE);
                    if (onAnimationListener != null) {
                        onAnimationListener.onAnimationFinished();
                    }
                }
            });
        }
    }

    private View getTarget() {
        // The first child that is not the indicator is cached; it stays null while there is none,
        // and children changed later are not noticed.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshView) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    private void setOffset(float offset) {
        currentOffset = offset;
        getTarget().setTranslationY(offset);
        // Centres the indicator in the gap above the target: with an offset of 128 and an
        // indicator 80 high, it moves to (128 - 80) / 2 = 24.
        refreshView.setTranslationY((offset - refreshView.getHeight()) / 2);
    }

    private void animateOffsetTo(int to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(currentOffset, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts while refreshing or while the target can still scroll up, so ordinary
        // scrolling inside the target is left alone.
        if (!isEnabled() || refreshing || getTarget() == null || getTarget().canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the slop, measured from the DOWN position,
                // starts a drag.
                if (ev.getY() - initialMotionY > touchSlop) {
                    beingDragged = true;
                    refreshView.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || getTarget() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                beingDragged = false;
                // Claims the gesture only when the target is already at the top, so that the later
                // MOVE events reach this method.
                return !getTarget().canScrollVertically(-1);
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && ev.getY() - initialMotionY > touchSlop) {
                    beingDragged = true;
                    refreshView.setVisibility(VISIBLE);
                }
                if (beingDragged) {
                    // Halving adds resistance: a 300px drag with refreshOffset 128 gives 150,
                    // within the 256 cap, and max(0) keeps an upward drag from going above the
                    // start.
                    float offset = (ev.getY() - initialMotionY) / 2;
                    setOffset(Math.max(0, Math.min(offset, refreshOffset * 2)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    break;
                }
                beingDragged = false;
                // With a refreshOffset of 128, an offset of 150 starts a refresh, while 100
                // animates back to 0 and hides the indicator.
                if (currentOffset >= refreshOffset) {
                    setRefreshing(true);
                } else {
                    animateOffsetTo(0, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            refreshView.setVisibility(GONE);
                        }
                    });
                }
                break;
        }
        // Every event on this path is consumed so the rest of the gesture keeps coming here.
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnAnimationListener {
        void onAnimationFinished();
    }
}
