/*
 * Glide transformation that shrinks a bitmap by an integer factor and blurs the smaller copy with
 * RenderScript's intrinsic blur. transform draws the source into a pooled or new ARGB_8888 bitmap
 * through a scaled Canvas. It runs the blur from an allocation over that bitmap into a second
 * allocation of the same type, copies the result back, and returns the bitmap as a pool-backed
 * resource.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class BlurTransformation implements Transformation<Bitmap>
{
    private static int DEFAULT_RADIUS;
    private static int DEFAULT_SCALE;
    private Context appContext;
    private BitmapPool bitmapPool;
    private int radius;
    private int sampleSize;
    
    public BlurTransformation(final Context context, final int radius, final int sampleSize) {
        // Uses the bitmap pool of Glide's shared instance for this context.
        this(context, Glide.get(context).getBitmapPool(), radius, sampleSize);
    }
    
    public BlurTransformation(final Context context, final BitmapPool bitmapPool, final int radius, final int sampleSize) {
        // Keeps the application context because a new RenderScript is created from it on every
        // transform.
        this.appContext = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.radius = radius;
        this.sampleSize = sampleSize;
    }
    
    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull final Context context, @NonNull final Resource<Bitmap> resource, final int outWidth, final int outHeight) {
        final Bitmap source = resource.get();
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        // Integer division: a 1000x600 source with sampleSize 4 gives a 250x150 bitmap; outWidth
        // and outHeight are not used, and sampleSize 0 throws ArithmeticException.
        final int scaledWidth = sourceWidth / this.sampleSize;
        final int scaledHeight = sourceHeight / this.sampleSize;
        Bitmap bitmap = this.bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/sampleSize makes the full source drawn at 0,0 fill the smaller bitmap; flag
        // 2 is Paint.FILTER_BITMAP_FLAG, which smooths the downscale.
        canvas.scale(1.0f / this.sampleSize, 1.0f / this.sampleSize);
        final Paint paint = new Paint();
        paint.setFlags(2);
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        final RenderScript rs = RenderScript.create(this.appContext);
        final Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
        final Allocation blurredAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(overlayAlloc);
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25, and throws for other
        // values.
        blur.setRadius((float)this.radius);
        blur.forEach(blurredAlloc);
        blurredAlloc.copyTo(bitmap);
        rs.destroy();
        return BitmapResource.obtain(bitmap, this.bitmapPool);
    }
    
    @Override
    public void updateDiskCacheKey(@NonNull final MessageDigest messageDigest) {
    }
    
    static {
        BlurTransformation.DEFAULT_RADIUS = 25;
        BlurTransformation.DEFAULT_SCALE = 1;
    }
}
