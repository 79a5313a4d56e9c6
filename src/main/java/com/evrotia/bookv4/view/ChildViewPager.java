/*
 * A ViewPager with its own GestureDetector that reports a single tap as the current page index to
 * an onSimpleClickListener. The pager never feeds its own touch events to the detector. Taps are
 * reported only when the owner passes events to the detector obtained from getGestureDetector.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 嵌在列表里的轮播图 ViewPager：单击当前页时通知 onSimpleClickListener
 * （触摸事件由使用者在 OnTouchListener 里交给 getGestureDetector()）
 */
public class ChildViewPager extends ViewPager {

    private final GestureDetector gestureDetector;
    private onSimpleClickListener simpleClickListener;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector is built once per view and reads the listener at tap time, so a listener
        // set later still takes effect.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (simpleClickListener != null) {
                    simpleClickListener.setOnSimpleClickListenr(getCurrentItem());
                }
                // Returning false means the detector does not claim the tap.
                return false;
            }
        });
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setOnSimpleClickListener(onSimpleClickListener listener) {
        this.simpleClickListener = listener;
    }

    public interface onSimpleClickListener {
        void setOnSimpleClickListenr(int position);
    }
}
