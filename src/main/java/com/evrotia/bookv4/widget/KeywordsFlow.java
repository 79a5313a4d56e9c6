/*
 * Lays keywords out as clickable TextViews in a FrameLayout and animates them into place.
 * feedKeyword collects up to MAX distinct words, and go2Show rebuilds the children from that list,
 * giving each word a random size, color and horizontal offset, its own row by index, and an
 * animation from flyAnimation. If the view has no size yet, go2Show stores the requested type and
 * onSizeChanged replays it once the view is measured. Nothing here clears the word list, so each
 * go2Show shows every word fed so far.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 热词飞入控件：喂入的关键词（最多 MAX 个）各占一行、横向随机摆放，显示时从中心飞出（ANIMATION_IN）
 * 或从外侧飞入（ANIMATION_OUT）；点击关键词时把该 TextView 交给点击监听
 */
public class KeywordsFlow extends FrameLayout {
    public static final int ANIMATION_IN = 1;
    public static final int ANIMATION_OUT = 2;
    public static final int MAX = 10;
    private static final int[] COLORS = {Color.rgb(255, 129, 38), Color.rgb(255, 89, 89), Color.rgb(64, 158, 255),
            Color.rgb(82, 190, 128), Color.rgb(155, 89, 182), Color.rgb(102, 102, 102)};

    private final List<String> keywords = new ArrayList<String>();
    private final Random random = new Random();
    private long duration = 800L;
    private OnClickListener itemClickListener;
    /** 尺寸确定前请求的显示动画，0 表示没有 */
    private int pendingAnimType;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * @return 是否加入（已满或已有这个词时不加入）
     */
    public boolean feedKeyword(String keyword) {
        // contains compares with equals, so the same text twice is refused; once 10 words are
        // held, every further word is refused.
        if (keywords.size() >= MAX || keywords.contains(keyword)) {
            return false;
        }
        return keywords.add(keyword);
    }

    /**
     * 以 animType 动画重新摆放并显示已喂入的关键词
     */
    public void go2Show(int animType) {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout the size is 0 and the random bounds below would be meaningless,
        // so only the type is kept; a later call overwrites it, so only the last requested type is
        // replayed.
        if (width == 0 || height == 0) {
            pendingAnimType = animType;
            return;
        }
        // Old words are removed first, so a repeated call redraws the same list with fresh random
        // sizes, colors and positions.
        removeAllViews();
        int count = keywords.size();
        for (int i = 0; i < count; i++) {
            TextView text = new TextView(getContext());
            text.setText(keywords.get(i));
            text.setSingleLine(true);
            // nextInt(7) yields 0 to 6, so the size ranges from 14 to 20 sp.
            text.setTextSize(14 + random.nextInt(7));
            text.setTextColor(COLORS[random.nextInt(COLORS.length)]);
            text.setPadding(8, 8, 8, 8);
            // The listener is read when go2Show runs, so one set afterwards applies only from the
            // next call.
            text.setOnClickListener(itemClickListener);
            text.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The bound keeps the word's right edge inside: width 1080 and a measured 200 give
            // nextInt(880), so x lies in 0 to 879; Math.max keeps the bound at least 1 when the
            // word is as wide as the view, pinning x at 0.
            int x = random.nextInt(Math.max(1, width - text.getMeasuredWidth()));
            // Rows split the height evenly by index, multiplying before dividing: height 1000 with
            // 4 words gives tops 0, 250, 500 and 750; count is at least 1 inside the loop.
            int y = i * height / count;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = x;
            params.topMargin = y;
            addView(text, params);
            text.startAnimation(flyAnimation(animType, x, y, width, height));
        }
    }

    private Animation flyAnimation(int animType, int x, int y, int width, int height) {
        // dx and dy run from the word's top-left margin to the view's center, e.g. x 100 in width
        // 1080 gives dx 440.
        float dx = width / 2f - x;
        float dy = height / 2f - y;
        // The set shares one interpolator, and the duration set on it applies to all three
        // children.
        AnimationSet set = new AnimationSet(true);
        // ANIMATION_OUT starts the word shifted by minus that vector, i.e. mirrored away from the
        // center, at double size; any other type, ANIMATION_IN included, starts it with its
        // top-left at the center and at zero size, and both end at the laid-out position.
        if (animType == ANIMATION_OUT) {
            set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
            set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
        } else {
            set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
            set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
        }
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(duration);
        return set;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replays only when a request is pending and the new size is non-zero; the field is
        // cleared first so later size changes do not replay it again.
        if (pendingAnimType != 0 && w > 0 && h > 0) {
            final int animType = pendingAnimType;
            pendingAnimType = 0;
            // Posting runs go2Show after the current layout pass instead of adding children while
            // layout is in progress.
            post(new Runnable() {
                @Override
                public void run() {
                    go2Show(animType);
                }
            });
        }
    }
}
