/*
 * A Button that, while progress is strictly between 0 and 100, draws a centred progress arc in
 * place of its normal content.
 */
package com.evrotia.bookv4.circle_button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度的按钮：progress 在 1~99 之间时在按钮中间画出进度圆弧，0 为初始状态，100 为完成
 */
public class CircularProgressButton extends Button {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels, e.g. 8 px at density 2.
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        // The colour is copied once from the text colour at construction; later text-colour
        // changes do not recolour the arc.
        arcPaint.setColor(getCurrentTextColor());
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0 && progress < 100) {
            // Inset by the stroke width so the stroke stays inside the view; e.g. 200x100 px with
            // an 8 px stroke gives radius 50 - 8 = 42.
            float radius = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth();
            arcRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                    getWidth() / 2f + radius, getHeight() / 2f + radius);
            // Starts at the top (-90 degrees) and sweeps clockwise in proportion to progress; 25
            // gives 360f * 25 / 100 = 90 degrees, a quarter circle.
            canvas.drawArc(arcRect, -90, 360f * progress / 100, false, arcPaint);
        } else {
            // At 0, at 100 or above, or at any negative value, the button draws as usual; while
            // the arc shows, its text and background are not drawn.
            super.onDraw(canvas);
        }
    }
}
