/*
 * Draws a bitmap panned and zoomed as a ZoomState describes, and redraws whenever that state
 * notifies its observers. setImage and onLayout both recompute the aspect quotient. onDraw draws
 * nothing until the bitmap, the state and a nonzero quotient all exist. It maps the view onto a
 * source rectangle centred on the pan point, then trims whatever falls outside the bitmap,
 * trimming the destination by the same screen amount.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import unnamed.ZoomState;

/**
 * 可拖动、缩放的图片（裁剪头像用）：按ZoomState的位置和缩放比例画出图片，ZoomState变化时重画
 */
public class ImageZoomView extends View implements Observer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect rectSrc = new Rect();
    private final Rect rectDst = new Rect();
    /** 图片宽高比与控件宽高比之比 */
    private float aspectQuotient;
    private Bitmap bitmap;
    private ZoomState state;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        calculateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        // Unregister from the previous state so it no longer triggers redraws of this view.
        if (this.state != null) {
            this.state.deleteObserver(this);
        }
        this.state = state;
        // The state must not be null, since addObserver is called on it at once.
        this.state.addObserver(this);
        invalidate();
    }

    private void calculateAspectQuotient() {
        // Before layout the view's size is 0, so the quotient keeps its old value (0 at first) and
        // onDraw waits. Example: an 800x400 bitmap (2.0) in a 400x400 view (1.0) gives 2.0.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            aspectQuotient = ((float) bitmap.getWidth() / bitmap.getHeight())
                    / ((float) getWidth() / getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view's size is only known after layout, so the quotient is recomputed here.
        calculateAspectQuotient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || state == null || aspectQuotient == 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float panX = state.getPositionX();
        float panY = state.getPositionY();
        // 缩放为1时整张图片恰好放进控件
        float zoomX = state.clampZoomIn(aspectQuotient) * viewWidth / bitmapWidth;
        float zoomY = state.clampZoomOut(aspectQuotient) * viewHeight / bitmapHeight;

        // Pan is a fraction of the bitmap size, and the source rectangle spans viewWidth / zoomX
        // bitmap pixels around it. Example: bitmap 1000 wide, view 500, zoomX 1, panX 0.5 gives
        // left 250 and right 750.
        rectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        rectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        rectSrc.right = (int) (rectSrc.left + viewWidth / zoomX);
        rectSrc.bottom = (int) (rectSrc.top + viewHeight / zoomY);
        rectDst.set(0, 0, viewWidth, viewHeight);

        // 图片以外的部分不画
        if (rectSrc.left < 0) {
            // Dropped source pixels times zoom gives the screen width to trim, which keeps the
            // image undistorted. Example: left -100 at zoomX 0.5 moves rectDst.left to 50.
            rectDst.left += -rectSrc.left * zoomX;
            rectSrc.left = 0;
        }
        if (rectSrc.right > bitmapWidth) {
            rectDst.right -= (rectSrc.right - bitmapWidth) * zoomX;
            rectSrc.right = bitmapWidth;
        }
        if (rectSrc.top < 0) {
            rectDst.top += -rectSrc.top * zoomY;
            rectSrc.top = 0;
        }
        if (rectSrc.bottom > bitmapHeight) {
            rectDst.bottom -= (rectSrc.bottom - bitmapHeight) * zoomY;
            rectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification from the state causes a redraw; the data argument is ignored.
        invalidate();
    }
}
