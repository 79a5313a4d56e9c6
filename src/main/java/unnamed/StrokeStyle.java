/*
 * Keeps a GradientDrawable's stroke width and color and pushes both to the drawable whenever
 * either one changes, since setStroke takes them together.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

public class StrokeStyle {
    private GradientDrawable drawable;

    private int strokeWidth;
    private int strokeColor;

    public StrokeStyle(GradientDrawable drawable) {
        this.drawable = drawable;
    }

    // Getters
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Both fields start at 0, so a width set before any color draws with color 0 until
     * setStrokeColor runs.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.drawable.setStroke(strokeWidth, getStrokeColor());
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        this.drawable.setStroke(getStrokeWidth(), strokeColor);
    }

    // Getters
    public GradientDrawable getDrawable() {
        return drawable;
    }
}
