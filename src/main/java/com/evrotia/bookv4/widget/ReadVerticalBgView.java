/*
 * A plain view that draws nothing until doTouchEvent gives it a BookVerticalFactory, after which
 * each onDraw is handed to that factory's drawBitmap.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BookVerticalFactory;

/**
 * 上下翻阅读页的背景层，由阅读排版类按当前阅读样式绘制背景
 */
public class ReadVerticalBgView extends View {

    BookVerticalFactory factory;

    public ReadVerticalBgView(Context context) {
        super(context);
    }

    public ReadVerticalBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the factory for this and later draws and requests a redraw; the result is always
     * true.
     */
    public boolean doTouchEvent(BookVerticalFactory factory) {
        this.factory = factory;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (factory != null) {
            factory.drawBitmap(canvas);
        }
    }
}
