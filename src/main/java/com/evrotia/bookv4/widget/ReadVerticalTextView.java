/*
 * Renders lines of text through an external factory instead of TextView's own drawing:
 * doTouchEvent stores the factory, the lines and two mode values, then invalidate() makes the
 * framework call onDraw, which picks one of the factory's two drawing calls.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import unnamed.BookVerticalFactory;

/**
 * Draws the text lines directly on the canvas; invalidate() triggers onDraw, which hands the lines to the factory.
 */
@SuppressLint("DrawAllocation")
public class ReadVerticalTextView extends TextView {

    BookVerticalFactory factory;

    public ReadVerticalTextView(Context context) {
        super(context);
    }

    public ReadVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts empty, so any onDraw before the first doTouchEvent draws nothing and never reaches
     * the still-null factory.
     */
    private List<String> m_lines = new Vector();
    private boolean refresh = false;
    int index = 0;

    public boolean doTouchEvent(BookVerticalFactory factory, List<String> lines, boolean refresh, int index) {
        this.factory = factory;
        this.m_lines = lines;
        this.refresh = refresh;
        this.index = index;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // super.onDraw is not called, so TextView's own text is never painted.
      if (m_lines.size() > 0){
        if (refresh) {
            factory.DrawRefresh(canvas, m_lines);
        } else {
			// The plain Draw call is used only when refresh is false and index is 0; any other
			// index falls back to DrawRefresh.
			if (index == 0) {
				factory.Draw(canvas, m_lines);
			} else {
				factory.DrawRefresh(canvas, m_lines);
			}
		}
      }
    }
}
