/*
 * Order is decided by line first, then by index within the line.
 */
package unnamed;

import android.graphics.RectF;

/**
 * 划线选择中的一个字：所在行、行内序号和在页面上的区域
 */
public class CharHitBox {

	public RemarkLine line;
	public int index;
	public RectF rect;

	public CharHitBox(RemarkLine line, int index, float left, float top, float right, float bottom) {
		this.line = line;
		this.index = index;
		this.rect = new RectF(left, top, right, bottom);
	}

	/**
	 * 本字是否在另一个字之前（同一个字也算）
	 */
	public boolean isBefore(CharHitBox other) {
		// A null other counts as coming after everything.
		if (other == null) {
			return true;
		}
		// On different lines only lineIndex decides; on the same line, equal indexes count as
		// before.
		if (line.lineIndex != other.line.lineIndex) {
			return line.lineIndex < other.line.lineIndex;
		}
		return index <= other.index;
	}

	/**
	 * 触点是否在本字之后（本字右边，或在本字下方的行）
	 */
	public boolean matchesForward(float x, float y) {
		// Example: with rect top 100, bottom 130 and right 50, the touch (60,110) is forward, and
		// (10,140) is forward because it lies below the box.
		return y > rect.bottom || (y >= rect.top && x > rect.right);
	}

	/**
	 * 触点是否在本字之前（本字左边，或在本字上方的行）
	 */
	public boolean matchesBackward(float x, float y) {
		return y < rect.top || (y <= rect.bottom && x < rect.left);
	}
}
