/*
 * Draws a page-curl turn from two page bitmaps, a static touch point and the chosen corner. onDraw
 * runs prepareCorner, then calcPoints, which derives two quadratic Bézier creases from the touch
 * and the corner. It then paints, in order, the unturned part of the current page, the revealed
 * next page with a crease shadow, and the mirrored back of the lifted flap. startAnimation moves
 * mTouch with a Scroller toward a point off screen, and computeScroll feeds each step back and
 * redraws. Until setBitmaps supplies both pages, at most the plain current page is drawn.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * 仿真翻页（卷页）视图：以手指位置为卷起的页角，用贝塞尔曲线画出当前页、翻起页的背面和露出的下一页。
 *
 * 触点和页角由阅读页设置：mTouch 为当前触点（-1,-1 表示不卷页，只显示当前页），
 * calcCornerXY 按按下位置确定被拉起的页角；pointFlag 为 false 时（从页面中部拖动）页角固定在底边，
 * 按 directionFlag（true 为下一页）取右下角或左下角，像平翻一样翻页。
 */
@SuppressLint("ViewConstructor")
public class CurlPageView extends View {

	/**
	 * Static and mutable: computeScroll, prepareCorner and calcPoints all write to it, so the
	 * reading page sees the animated and clamped position.
	 */
	public static PointF mTouch = new PointF(-1, -1);
	public static boolean directionFlag = true;
	public static boolean pointFlag = true;
	/**
	 * Rewritten by calcPoints on every curled draw; canDragOver reads it.
	 */
	public static float mTouchToCornerDis = 0;

	private static final int ANIM_DURATION = 700;

	private int mWidth;
	private int mHeight;
	private int mCornerX = 0;
	private int mCornerY = 0;
	/**
	 * The page diagonal, used as the shadow length so the strip covers the page at any rotation.
	 */
	private float mMaxLength;

	private Path mPath0 = new Path();
	private Path mPath1 = new Path();
	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;

	private PointF mBezierStart1 = new PointF();
	private PointF mBezierControl1 = new PointF();
	private PointF mBeziervertex1 = new PointF();
	private PointF mBezierEnd1 = new PointF();
	private PointF mBezierStart2 = new PointF();
	private PointF mBezierControl2 = new PointF();
	private PointF mBeziervertex2 = new PointF();
	private PointF mBezierEnd2 = new PointF();
	private float mMiddleX;
	private float mMiddleY;
	private float mDegrees;

	private Matrix mMatrix = new Matrix();
	/**
	 * Only indexes 0, 1, 3 and 4 change per draw. The translation slots stay 0 and the last row
	 * stays 0, 0, 1, so the matrix is affine.
	 */
	private float[] mMatrixArray = {0, 0, 0, 0, 0, 0, 0, 0, 1.0f};
	private Paint mPaint;
	private Paint mBackPaint;
	private int mBackColor = Color.WHITE;
	private GradientDrawable mBackShadowDrawableLR;
	private GradientDrawable mBackShadowDrawableRL;
	private Scroller mScroller;

	public CurlPageView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mMaxLength = (float) Math.hypot(mWidth, mHeight);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		ColorMatrix cm = new ColorMatrix();
		// Color matrix applied through mPaint only when drawing the mirrored bitmap on the flap's
		// back.
		float[] array = {0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0};
		cm.set(array);
		mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		mBackPaint = new Paint();
		mBackPaint.setStyle(Paint.Style.FILL);
		// Two-stop gradient for the crease shadow; the RL copy is used for right corners and the
		// LR copy for left ones.
		int[] shadowColors = {0x333333, 0xb0333333};
		mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
		mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
		mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// LinearInterpolator gives a constant speed over the 700 ms animation.
		mScroller = new Scroller(getContext(), new LinearInterpolator());
	}

	/**
	 * 翻起页背面的底色（随阅读背景、夜间模式变化）
	 */
	public void setCurreBackbgColor(int color) {
		mBackColor = color;
	}

	public void setBitmaps(Bitmap curPageBitmap, Bitmap nextPageBitmap) {
		mCurPageBitmap = curPageBitmap;
		mNextPageBitmap = nextPageBitmap;
	}

	/**
	 * 按触点所在的象限确定被拉起的页角
	 */
	public void calcCornerXY(float x, float y) {
		// Example: on a 1080x1920 page, a touch at (900, 300) picks corner (1080, 0), the top
		// right. A value exactly at half goes to the left or top.
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
		mCornerY = y <= mHeight / 2 ? 0 : mHeight;
	}

	/**
	 * 拉起的是左侧页角，即向右翻（上一页）
	 */
	public boolean DragToRight() {
		return mCornerX <= 0;
	}

	/**
	 * 拖动的距离足够翻过一页
	 */
	public boolean canDragOver() {
		// With width 1080 the integer division gives 108, so the touch must be more than 108 px
		// from the corner.
		return mTouchToCornerDis > mWidth / 10;
	}

	public boolean getScrollerIsFinish() {
		return mScroller.isFinished();
	}

	/**
	 * 松手后把页角滑出屏幕（翻过这一页）
	 */
	public void startAnimation() {
		prepareCorner();
		int dx;
		int dy;
		if (mCornerX > 0) {
			// A right corner is sent to x = -mWidth, past the left edge; from touch x 900 on width
			// 1080, dx is -1980. A left corner is sent to x = 2*mWidth.
			dx = -(int) (mWidth + mTouch.x);
		} else {
			dx = (int) (mWidth - mTouch.x + mWidth);
		}
		// Bottom corners end at y = mHeight, top corners at y = 1.
		if (mCornerY > 0) {
			dy = (int) (mHeight - mTouch.y);
		} else {
			dy = (int) (1 - mTouch.y);
		}
		// Scroller works in ints, so the touch coordinates are truncated.
		mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx, dy, ANIM_DURATION);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each step writes the shared mTouch and requests another draw until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			mTouch.x = mScroller.getCurrX();
			mTouch.y = mScroller.getCurrY();
			postInvalidate();
		}
	}

	/** 从页面中部拖动时页角固定在底边，触点贴近底边 */
	private void prepareCorner() {
		// Runs in both startAnimation and onDraw, so a middle drag is re-pinned on every frame.
		// Using mHeight - 1 keeps mCornerY - mMiddleY nonzero in computeControls.
		if (!pointFlag) {
			mCornerX = directionFlag ? mWidth : 0;
			mCornerY = mHeight;
			mTouch.y = mHeight - 1;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setBitmaps supplies a current page.
		if (mCurPageBitmap == null) {
			return;
		}
		if (mNextPageBitmap == null || (mTouch.x == -1 && mTouch.y == -1)) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		// The order matters: drawCurrentPageArea builds mPath0, which the next two draws use as a
		// clip.
		prepareCorner();
		calcPoints();
		drawCurrentPageArea(canvas, mCurPageBitmap);
		drawNextPageAreaAndShadow(canvas, mNextPageBitmap);
		drawCurrentBackArea(canvas, mCurPageBitmap);
	}

	/**
	 * Intersects line p1-p2 with line p3-p4, each written as y = a*x + b.
	 */
	private PointF getCross(PointF p1, PointF p2, PointF p3, PointF p4) {
		PointF cross = new PointF();
		float a1 = (p2.y - p1.y) / (p2.x - p1.x);
		float b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);
		float a2 = (p4.y - p3.y) / (p4.x - p3.x);
		float b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);
		cross.x = (b2 - b1) / (a1 - a2);
		cross.y = a1 * cross.x + b1;
		return cross;
	}

	/**
	 * 由触点和页角算出两条贝塞尔曲线（折痕）的起点、控制点、顶点和终点
	 */
	private void calcPoints() {
		// The midpoint of touch and corner lies on the crease, which is the perpendicular bisector
		// of the two points.
		mMiddleX = (mTouch.x + mCornerX) / 2;
		mMiddleY = (mTouch.y + mCornerY) / 2;
		computeControls();
		// 折痕起点出了屏幕时把触点拉回，避免页面翻转错乱
		if (mTouch.x > 0 && mTouch.x < mWidth && (mBezierStart1.x < 0 || mBezierStart1.x > mWidth)) {
			if (mBezierStart1.x < 0) {
				// A negative start is replaced by mWidth minus it; -200 becomes 1280 on width
				// 1080.
				mBezierStart1.x = mWidth - mBezierStart1.x;
			}
			float f1 = Math.abs(mCornerX - mTouch.x);
			float f2 = mWidth * f1 / mBezierStart1.x;
			mTouch.x = Math.abs(mCornerX - f2);
			// y is scaled by the same ratio as x, keeping the touch on its line to the corner.
			float f3 = Math.abs(mCornerX - mTouch.x) * Math.abs(mCornerY - mTouch.y) / f1;
			mTouch.y = Math.abs(mCornerY - f3);
			mMiddleX = (mTouch.x + mCornerX) / 2;
			mMiddleY = (mTouch.y + mCornerY) / 2;
			computeControls();
		}
		// Start2 sits on the corner's vertical edge, half the control-to-corner distance beyond
		// Control2; in the example below that gives y 1620.
		mBezierStart2.x = mCornerX;
		mBezierStart2.y = mBezierControl2.y - (mCornerY - mBezierControl2.y) / 2;
		mTouchToCornerDis = (float) Math.hypot(mTouch.x - mCornerX, mTouch.y - mCornerY);
		// Each end point is where the line from the touch to a control point crosses the segment
		// Start1-Start2.
		mBezierEnd1 = getCross(mTouch, mBezierControl1, mBezierStart1, mBezierStart2);
		mBezierEnd2 = getCross(mTouch, mBezierControl2, mBezierStart1, mBezierStart2);
		// Each vertex is the quadratic Bézier point at t = 0.5: (P0 + 2*P1 + P2) / 4.
		mBeziervertex1.x = (mBezierStart1.x + 2 * mBezierControl1.x + mBezierEnd1.x) / 4;
		mBeziervertex1.y = (2 * mBezierControl1.y + mBezierStart1.y + mBezierEnd1.y) / 4;
		mBeziervertex2.x = (mBezierStart2.x + 2 * mBezierControl2.x + mBezierEnd2.x) / 4;
		mBeziervertex2.y = (2 * mBezierControl2.y + mBezierStart2.y + mBezierEnd2.y) / 4;
	}

	private void computeControls() {
		// The control points are where the crease meets the corner's horizontal and vertical
		// edges. Example: with corner (1080,1920) and touch (880,1720), the middle is (980,1820),
		// Control1 is (880,1920) and Control2 is (1080,1720).
		mBezierControl1.x = mMiddleX - (mCornerY - mMiddleY) * (mCornerY - mMiddleY) / (mCornerX - mMiddleX);
		mBezierControl1.y = mCornerY;
		mBezierControl2.x = mCornerX;
		mBezierControl2.y = mMiddleY - (mCornerX - mMiddleX) * (mCornerX - mMiddleX) / (mCornerY - mMiddleY);
		// Start1 lies half again as far from the corner as Control1; in the example its x is 780.
		mBezierStart1.x = mBezierControl1.x - (mCornerX - mBezierControl1.x) / 2;
		mBezierStart1.y = mCornerY;
	}

	/** 当前页未被翻起的部分 */
	private void drawCurrentPageArea(Canvas canvas, Bitmap bitmap) {
		// mPath0 outlines the lifted region: the curve from Start1 to End1, out to the touch, back
		// to End2, the curve to Start2, then the corner.
		mPath0.reset();
		mPath0.moveTo(mBezierStart1.x, mBezierStart1.y);
		mPath0.quadTo(mBezierControl1.x, mBezierControl1.y, mBezierEnd1.x, mBezierEnd1.y);
		mPath0.lineTo(mTouch.x, mTouch.y);
		mPath0.lineTo(mBezierEnd2.x, mBezierEnd2.y);
		mPath0.quadTo(mBezierControl2.x, mBezierControl2.y, mBezierStart2.x, mBezierStart2.y);
		mPath0.lineTo(mCornerX, mCornerY);
		mPath0.close();
		canvas.save();
		// Everything outside the lifted region shows the current page. mPath0 is kept for the next
		// two draws, which clip inside it.
		canvas.clipOutPath(mPath0);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}

	/** 翻起后露出的下一页和折痕处的阴影 */
	private void drawNextPageAreaAndShadow(Canvas canvas, Bitmap bitmap) {
		mPath1.reset();
		// mPath1 is the band between the crease start points, their vertices and the corner, where
		// the next page shows through.
		mPath1.moveTo(mBezierStart1.x, mBezierStart1.y);
		mPath1.lineTo(mBeziervertex1.x, mBeziervertex1.y);
		mPath1.lineTo(mBeziervertex2.x, mBeziervertex2.y);
		mPath1.lineTo(mBezierStart2.x, mBezierStart2.y);
		mPath1.lineTo(mCornerX, mCornerY);
		mPath1.close();
		// The angle of the line between the two control points, used to turn the shadow strip
		// along the crease.
		mDegrees = (float) Math.toDegrees(Math.atan2(mBezierControl1.x - mCornerX, mBezierControl2.y - mCornerY));
		int leftX;
		int rightX;
		GradientDrawable shadow;
		// The strip is a quarter of the touch-to-corner distance wide and lies on the side of
		// Start1 away from the corner: left of it for right corners, right of it for left corners.
		if (mCornerX > 0) {
			leftX = (int) mBezierStart1.x - (int) (mTouchToCornerDis / 4);
			rightX = (int) mBezierStart1.x;
			shadow = mBackShadowDrawableRL;
		} else {
			leftX = (int) mBezierStart1.x;
			rightX = (int) (mBezierStart1.x + mTouchToCornerDis / 4);
			shadow = mBackShadowDrawableLR;
		}
		canvas.save();
		// The two clips intersect, so only the area inside both the lifted outline and the crease
		// band gets the next page.
		canvas.clipPath(mPath0);
		canvas.clipPath(mPath1);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.rotate(mDegrees, mBezierStart1.x, mBezierStart1.y);
		// Rotated about Start1 and as long as the page diagonal, so the strip runs along the whole
		// crease.
		shadow.setBounds(leftX, (int) mBezierStart1.y, rightX, (int) (mMaxLength + mBezierStart1.y));
		shadow.draw(canvas);
		canvas.restore();
	}

	/** 翻起页的背面：底色上叠一层淡化的镜像文字 */
	private void drawCurrentBackArea(Canvas canvas, Bitmap bitmap) {
		// mPath1 is reused for the flap: from the two crease vertices out to the end points and
		// the touch.
		mPath1.reset();
		mPath1.moveTo(mBeziervertex2.x, mBeziervertex2.y);
		mPath1.lineTo(mBeziervertex1.x, mBeziervertex1.y);
		mPath1.lineTo(mBezierEnd1.x, mBezierEnd1.y);
		mPath1.lineTo(mTouch.x, mTouch.y);
		mPath1.lineTo(mBezierEnd2.x, mBezierEnd2.y);
		mPath1.close();
		canvas.save();
		canvas.clipPath(mPath0);
		canvas.clipPath(mPath1);
		// The back colour fills the flap first so the mirrored page is painted over it.
		mBackPaint.setColor(mBackColor);
		canvas.drawPaint(mBackPaint);
		// (f8, f9) is the unit direction of the crease from Control1 toward Control2; in the
		// example it is about (0.707, -0.707).
		float dis = (float) Math.hypot(mCornerX - mBezierControl1.x, mBezierControl2.y - mCornerY);
		float f8 = (mCornerX - mBezierControl1.x) / dis;
		float f9 = (mBezierControl2.y - mCornerY) / dis;
		// [1-2*f9², 2*f8*f9; 2*f8*f9, 1-2*f8²] is the reflection across a line with direction (f8,
		// f9).
		mMatrixArray[0] = 1 - 2 * f9 * f9;
		mMatrixArray[1] = 2 * f8 * f9;
		mMatrixArray[3] = mMatrixArray[1];
		mMatrixArray[4] = 1 - 2 * f8 * f8;
		mMatrix.reset();
		mMatrix.setValues(mMatrixArray);
		// The translations move the reflection's origin to Control1, a point on the crease, so the
		// page is mirrored across the crease itself.
		mMatrix.preTranslate(-mBezierControl1.x, -mBezierControl1.y);
		mMatrix.postTranslate(mBezierControl1.x, mBezierControl1.y);
		canvas.drawBitmap(bitmap, mMatrix, mPaint);
		canvas.restore();
	}
}
