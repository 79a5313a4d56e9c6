/*
 * Gallery set up for paging: it takes over only mostly horizontal drags, turns each fling into a
 * single one-item step, and measures its height without the parent's limit.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import androidx.viewpager.widget.ViewPager;

public class ReaderGallery extends Gallery {

    private float gTouchStartX;
    private float gTouchStartY;

    private ViewPager viewPager;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Swaps the parent's height spec for an AT_MOST bound of Integer.MAX_VALUE >> 2, so the
        // gallery can take whatever height its content asks for; the shift keeps the size within
        // the bits MeasureSpec leaves for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gTouchStartX = ev.getX();
                gTouchStartY = ev.getY();
                // The down event goes to Gallery's own handler while not intercepting, so it
                // already has the start point if a later move is intercepted.
                super.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Example: dx 30 and dy 10 give 20 < 30, so the move is intercepted; dy 15 gives
                // 30 >= 30, so it stays with the children.
                float dx = Math.abs(ev.getX() - gTouchStartX);
                float dy = Math.abs(ev.getY() - gTouchStartY);
                // intercept only mostly horizontal moves
                if (dy * 2 >= dx) {
                    return false;
                } else {
                    return true;
                }
        }
        return false;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right counts as scrolling left and sends one left d-pad key; Gallery's
        // own fling is never started, so each fling moves by a single item.
        if (isScrollingLeft(e1, e2)) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return false;

    }

    public ReaderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
