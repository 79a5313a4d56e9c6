/*
 * Reads the display metrics on each construction into static fields, so the static dpToPx works
 * only after a DisplayHelper has been built; before that the scale is 0 and every result is 0.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayHelper
{
    private static final String TAG = "bab";
    private boolean largeScreen;
    private static float dpi;
    private int screenWidth;
    private int densityDpi;
    private float xdpi;
    private float density;
    private boolean compactDensity;
    private static DisplayMetrics metrics;
    private static float densityScale;
    
    public DisplayHelper(final Context context) {
        DisplayHelper.metrics = new DisplayMetrics();
        DisplayHelper.metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        setDpi(DisplayHelper.metrics.densityDpi);
        this.screenWidth = DisplayHelper.metrics.widthPixels;
        this.densityDpi = DisplayHelper.metrics.densityDpi;
        this.xdpi = DisplayHelper.metrics.xdpi;
        this.density = DisplayHelper.metrics.density;
        // Widths of 1080 or more at density below 3 divide dpi by 120 instead of 160: dpi 440 at
        // width 1080 gives scale 3.667, so dpToPx(10) is 37; dpi 480 at density 3 gives 3.0 and
        // 30.
        if (this.screenWidth >= 1080 && this.density < 3.0f) {
            DisplayHelper.densityScale = getDpi() / 120.0f;
            this.compactDensity = true;
        }
        else {
            DisplayHelper.densityScale = getDpi() / 160.0f;
        }
        // Large needs strictly more than 1080 pixels, while the compact test above includes 1080.
        if (this.screenWidth > 1080) {
            this.setLargeScreen(true);
        }
    }
    
    public boolean isCompactDensity() {
        return this.compactDensity;
    }
    
    public boolean isLargeScreen() {
        return this.largeScreen;
    }
    
    public void setLargeScreen(final boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    public boolean isSmallScreen() {
        return this.screenWidth < 720;
    }
    
    public static float getDpi() {
        return DisplayHelper.dpi;
    }
    
    public static void setDpi(final float dpi) {
        DisplayHelper.dpi = dpi;
    }
    
    public static int dpToPx(final float dp) {
        return (int)(dp * DisplayHelper.densityScale + 0.5f);
    }
    
    @Override
    public String toString() {
        return " dmDensityDpi:" + DisplayHelper.dpi;
    }
}
