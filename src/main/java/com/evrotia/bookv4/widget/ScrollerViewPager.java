/*
 * ViewPager whose paging can be switched off with setSlide, and which leaves drags over horizontal
 * scroll views to those views.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

public class ScrollerViewPager extends ViewPager {

    private boolean hasSlide = true;

    public ScrollerViewPager(Context context) {
        super(context);
    }

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting any HorizontalScrollView as scrollable makes the pager let that child take the
        // drag instead of turning the page.
        if (v instanceof HorizontalScrollView) {
            return true;
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    public void setSlide(boolean isCanSlide) {
        this.hasSlide = isCanSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (hasSlide) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When sliding is off, neither this nor onTouchEvent takes the event, so the pager never
        // pages and children keep every touch.
        if (hasSlide) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

}
