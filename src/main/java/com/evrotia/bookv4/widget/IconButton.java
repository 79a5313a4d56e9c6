package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An icon button of the layouts (ImageView or ImageButton there) that writes its word, the content description,
 * over its icon, so that it tells what it does whatever its art. Not focusable, as the ImageViews it stands for.
 */
public class IconButton extends ImageButton {
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconButton(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 skips the theme's default ImageButton style.
        super(context, attrs, 0);
        setFocusable(false);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(0xff202020);
        halo.setTextAlign(Paint.Align.CENTER);
        halo.setColor(Color.WHITE);
        halo.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || word.length() == 0) {
            return;
        }
        String w = word.toString();
        // The base size is 12sp. If the word is wider than 90% of the view, it is scaled down.
        // Example: a 100px view and a 150px word give a factor of 90/150 = 0.6.
        float size = 12 * getResources().getDisplayMetrics().scaledDensity;
        text.setTextSize(size);
        float width = text.measureText(w);
        if (width > getWidth() * 0.9f) {
            size = size * getWidth() * 0.9f / width;
            text.setTextSize(size);
        }
        halo.setTextSize(size);
        // The white stroke, a quarter of the text size, is drawn first, behind the text, so the
        // word stays readable over any icon.
        halo.setStrokeWidth(size / 4);
        // Since ascent is negative, this baseline centres the text box vertically.
        float y = (getHeight() - text.ascent() - text.descent()) / 2;
        canvas.drawText(w, getWidth() / 2f, y, halo);
        canvas.drawText(w, getWidth() / 2f, y, text);
    }
}
