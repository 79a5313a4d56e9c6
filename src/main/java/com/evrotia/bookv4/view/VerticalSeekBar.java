/*
 * Turns a horizontal SeekBar on its side. It swaps width and height while measuring and on size
 * changes, and rotates the canvas before drawing. Touches are mapped to progress from the vertical
 * position directly, because the stock touch handling would read the unrotated axis. The listener
 * is kept in a field so that start and stop tracking can be reported by hand.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的 SeekBar：进度 0 在顶部，向下增加（目录快速定位）
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the parent lays out its track for a bar whose length is the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by 90 degrees points the bar's length downward but moves it out of view to the
        // left; translating by minus the width brings it back, so progress 0 sits at the top.
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // falls through: the touched point sets the progress
            case MotionEvent.ACTION_MOVE:
                // Clamps y into 0..height; with max 100, height 400 and y 100 the progress is 25.
                float y = Math.max(0, Math.min(event.getY(), getHeight()));
                setProgress(Math.round(getMax() * y / getHeight()));
                // Repeats the swapped size pass after the progress changes.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
