/*
 * Two-state switch drawn from two bitmaps: each ACTION_DOWN flips the state, moves nowX to one
 * edge, notifies the listener and redraws, and onDraw picks the bitmap by which half of the image
 * nowX lies in. setChecked sets the same fields without notifying.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.bookv4.R;

public class ReaderSwitchButton extends View {
    private boolean nowStatus = false;// 当前的状态

    private Bitmap bg_on;
    private Bitmap bg_off;

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Horizontal position that decides the drawn bitmap; 0 means off and a bitmap width means on.
     */
    private float nowX;
    private OnChangedListener listener;

    public ReaderSwitchButton(Context context) {
        super(context);
        setWillNotDraw(false);
        init();
    }

    public ReaderSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
        init();
    }

    public ReaderSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
        init();
    }

    // 初始化所需要的图片
    public void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.frame2);

        // The listener returns false, so touches still reach onTouchEvent.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With a 100-pixel-wide on image the cut is at 50: nowX 0 draws the off image and nowX 100
        // the on image.
        if (nowX < (bg_on.getWidth() / 2)) {
            canvas.drawBitmap(bg_off, matrix, paint); // 画出关闭时的背景
        } else {
            canvas.drawBitmap(bg_on, matrix, paint); // 画出打开时的背景
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the down event toggles, so one tap flips the state once; move and up events just
        // redraw.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (nowStatus) {
                nowStatus = false;
                nowX = 0;
            } else {
                nowStatus = true;
                nowX = bg_on.getWidth();
            }
            if (listener != null) {
                listener.OnChanged(this, nowStatus);
            }
        }
        invalidate(); // 重画控件
        // The event still goes to View's handling, so click handling keeps working.
        return super.onTouchEvent(event);
    }

    // 为switchButton设置一个监听，当状态切换的时候触发其中的事件
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        public abstract void OnChanged(ReaderSwitchButton switchButton, boolean checkState);
    }

    /**
     * Changes the state without calling the listener, unlike a tap.
     */
    public void setChecked(boolean result) {
        if (result) {
            nowX = bg_off.getWidth();
        } else {
            nowX = 0;
        }
        nowStatus = result;
        invalidate();
    }

}
