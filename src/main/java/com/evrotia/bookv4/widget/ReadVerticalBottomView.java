/*
 * A TextView whose drawing is replaced: onDraw does not call super, so its own text is never
 * painted, and the BookVerticalFactory passed to doTouchEvent draws the percent, date and menu
 * name strings instead.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.BookVerticalFactory;

/**
 * 上下翻阅读页的页脚：时间、章节名和阅读进度
 */
public class ReadVerticalBottomView extends TextView {

    BookVerticalFactory factory;
    private String percent;
    private String date;
    private String menuName;

    public ReadVerticalBottomView(Context context) {
        super(context);
    }

    public ReadVerticalBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces all four values and invalidates, so the next draw shows them; the result
     * is always true.
     */
    public boolean doTouchEvent(BookVerticalFactory factory, String percent, String date, String menuName) {
        this.factory = factory;
        this.percent = percent;
        this.date = date;
        this.menuName = menuName;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first doTouchEvent the factory is null and nothing is drawn.
        if (factory != null) {
            factory.drawReadPercent(canvas, percent, date, menuName, getContext());
        }
    }
}
