/*
 * Draws a horizontal page slide between two bitmaps, with a shadow strip at the moving page's
 * right edge. The caller sets both bitmaps, then calls doTouchEvent either with a drag offset, to
 * follow the finger, or with the auto flag, to start a Scroller animation. computeScroll turns the
 * scroller position into mScrollDx and redraws until the scroll ends. isNextFlag decides which
 * bitmap stays still underneath and which one moves.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.evrotia.bookv4.R;

@SuppressLint("ViewConstructor")
public class ScrollPageView extends View
{
    private String TAG = "PageWidget";
    private int ANIM_DURATION = 400;
    private int mWidth;
    private int mHeight;
    private int shadowWidth;
    public int mBeginAniX, mEndAniX;
    private Scroller mScroller;
    private int mScrollDx = 0;
    private GradientDrawable mBackShadowDrawableRL;
    private Bitmap mCurPageBitmap = null;
    private Bitmap mNextPageBitmap = null;
    private boolean bAutoScrollAnimal = false;
    private boolean isNextFlag = false;
    private AnimationEndListener animationEndCallback;

    public interface AnimationEndListener
    {
        void onEnd();
    }

    public void setAnimationEndCallback(AnimationEndListener animationEndCallback)
    {
        this.animationEndCallback = animationEndCallback;
    }

    public ScrollPageView(Context context, int w, int h)
    {
        super(context);
        // Screens at least 1080 pixels wide get a shorter full slide: 300 ms instead of 400.
        if (w >= 1080)
        {
            ANIM_DURATION = 300;
        }
        else
        {
            ANIM_DURATION = 400;
        }
        mWidth = w;
        mHeight = h;
        shadowWidth = (int) context.getResources().getDimension(R.dimen.dp_5);
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        // Alpha falls from 100 to 0 left to right, so the shadow is darkest against the page edge.
        int RightShadowColors[] = {Color.argb(100, 100, 100, 100), Color.argb(80, 100, 100, 100),
                Color.argb(40, 100, 100, 100), Color.argb(20, 100, 100, 100), Color.argb(0, 100, 100, 100)};
        mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, RightShadowColors);
        mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    public boolean doTouchEvent(boolean isNextFlag, boolean bAutoScrollAnimal, int dx)
    {
        this.isNextFlag = isNextFlag;
        this.bAutoScrollAnimal = bAutoScrollAnimal;
        if (this.bAutoScrollAnimal)
        {
            startAnimation(isNextFlag, dx);
            invalidate();
        }
        else
        {
            // Going forward, the current page moves left by dx. Going back, the next bitmap starts
            // fully off-screen at -mWidth and moves with the drag. With width 1080 and dx -300, it
            // sits at -780.
            if (isNextFlag)
            {
                mScrollDx = 0 - dx;
            }
            else
            {
                mScrollDx = -mWidth - dx;
            }
            invalidate();
        }
        return true;
    }

    public void setBitmaps(Bitmap curPageBitmap, Bitmap nextPageBitmap)
    {
        mCurPageBitmap = curPageBitmap;
        mNextPageBitmap = nextPageBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Log.d(TAG, "PageScrollWidget onDraw");
        try
        {
            // With only the current bitmap, it is drawn unshifted and no shadow is painted. With
            // neither bitmap, nothing is drawn.
            if (mNextPageBitmap == null)
            {
                if (mCurPageBitmap != null)
                {
                    Log.d("read", "mCurPageBitmap:null");
                    canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
                }
                return;
            }
            // The still bitmap is drawn first at 0, and the moving one is drawn on top at
            // mScrollDx.
            if (isNextFlag)
            {
                canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            }
            else
            {
                canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
            }
            if (isNextFlag)
            {
                canvas.drawBitmap(mCurPageBitmap, mScrollDx, 0, null);
            }
            else
            {
                canvas.drawBitmap(mNextPageBitmap, mScrollDx, 0, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The shadow is placed just right of the moving bitmap and only while at least shadowWidth
        // of it is visible. With width 1080 and mScrollDx -1000, it starts at x 80.
        int xoffset = mWidth - Math.abs(mScrollDx);
        if (xoffset >= shadowWidth)
        {
            GradientDrawable shadowDrawable = mBackShadowDrawableRL;
            int left = mScrollDx;
            shadowDrawable.setBounds(mWidth + left, 0, mWidth + left + shadowWidth, mHeight);
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Ends a running auto-scroll. computeScroll then stops updating, so mScrollDx keeps its last
     * value.
     */
    public void abortAnimation()
    {
        if (!mScroller.isFinished())
        {
            mScroller.abortAnimation();
        }
    }

    public boolean getScrollerIsFinish()
    {
        return mScroller.isFinished();
    }

    /**
     * Negative drags forward, and positive drags back, are clamped to 0. startScroll's third
     * argument is a distance, so x always travels from the begin point up to mWidth. For width
     * 1080 and dx 360, x goes 360 to 1080.
     */
    private void startAnimation(boolean isNextFlag, int Lastdx)
    {
        mScrollDx = 0;

        if (isNextFlag)
        {
            if (Lastdx < 0)
            {
                Lastdx = 0;
            }
            if (Lastdx == 0)
            {
                mBeginAniX = 0;
                mEndAniX = mWidth;
            }
            else
            {
                mBeginAniX = Lastdx;
                mEndAniX = mWidth - Math.abs(Lastdx);
            }
        }
        else
        {
            if (Lastdx > 0)
            {
                Lastdx = 0;
            }
            if (Lastdx == 0)
            {
                mBeginAniX = 0;
                mEndAniX = mWidth;
            }
            else
            {
                mBeginAniX = Math.abs(Lastdx);
                mEndAniX = mWidth - Math.abs(Lastdx);
            }
        }
        // The duration shrinks with the distance already covered: 400 × (1 − 360/1080) gives 267
        // ms.
        int dur = Math.round(ANIM_DURATION * (1 - (float) mBeginAniX / mWidth));
        Log.d(TAG, "mBeginAniX:" + mBeginAniX + ",mEndAniX:" + mEndAniX);
        mScroller.startScroll(mBeginAniX, 0, mEndAniX, 0, dur);
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        // Going forward, mScrollDx goes from 0 to -mWidth as the page slides out. Going back, it
        // rises from -mWidth + begin to 0 as the page slides in.
        if (mScroller.computeScrollOffset())
        {
            if (isNextFlag)
            {
                mScrollDx = 0 - mScroller.getCurrX();
            }
            else
            {
                mScrollDx = -mWidth + mScroller.getCurrX();
            }
            postInvalidate();
        }
    }
}
