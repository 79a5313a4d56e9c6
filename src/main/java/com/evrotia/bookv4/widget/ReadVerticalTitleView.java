/*
 * Paints a chapter title and a chapter index through an external factory; doTouchEvent stores both
 * values with the factory and invalidates, and onDraw then makes the two factory calls, title
 * first.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.BookVerticalFactory;

public class ReadVerticalTitleView extends TextView {

    BookVerticalFactory factory;
    private String name;
    private int currnetMenuId;

    public ReadVerticalTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadVerticalTitleView(Context context) {
        super(context);
    }

    public boolean doTouchEvent(BookVerticalFactory factory, String name, int currnetMenuId) {
        this.factory = factory;
        this.name = name;
        this.currnetMenuId = currnetMenuId;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The factory stays null until the first doTouchEvent, so draws before that paint nothing,
        // not even TextView's text.
        if (factory != null) {
            factory.drawChapterMenu(canvas, name);
            factory.drawIndexChapter(canvas, currnetMenuId);
        }
    }


}
