/*
 * Lays out one page's lines as RemarkLine objects holding CharHitBox rectangles, then uses them
 * for hit testing and drawing. findCharAt and findNearestChar map touch points to characters.
 * drawSelection and drawSpan paint selections and underlines row by row, and drawTip and tipRect
 * place and hit-test the note marker. Character boxes extend TOUCH_SLOP beyond the glyphs above
 * and below, so the drawing code trims that margin back off.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * 一页文字的划线排版：按阅读页的字号、行距、边距把每行文字排成可点选的字框，
 * 并负责画选择区、笔记划线和笔记标记。
 * 带章节标题的页（vertical）前 titleLineCount 行用标题字号。
 */
public class RemarkStyle {

	/** 字框比文字上下各多出的触摸余量（见 RemarkLine） */
	private static final int TOUCH_SLOP = 10;

	/**
	 * One entry per page line, in order; empty when pageLines is null.
	 */
	public RemarkLine[] lines;
	public boolean vertical;
	public int menuId;

	public RemarkStyle(List<String> pageLines, int menuId, boolean isAddTitle, float fontSize, float fontPadding,
			float marginWidth, float marginHeight, int titleSize, int titleLineCount) {
		this.menuId = menuId;
		this.vertical = isAddTitle;
		// A null list yields zero lines, so every loop over lines then does nothing and both
		// lookups return null.
		int count = pageLines == null ? 0 : pageLines.size();
		lines = new RemarkLine[count];
		for (int i = 0; i < count; i++) {
			lines[i] = new RemarkLine(this, i, pageLines.get(i), fontSize, fontPadding,
					marginWidth, marginHeight, titleSize, titleLineCount);
		}
	}

	/**
	 * 触点所在的字
	 */
	public CharHitBox findCharAt(CharHitBox touched, float x, float y) {
		// Lines are scanned top to bottom, and the first line that reports a hit wins.
		for (RemarkLine line : lines) {
			CharHitBox hit = line.findCharAt(x, y);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * 拖动手柄时离触点最近的字：先找最近的行，再按触点在另一端之前还是之后找行内的字
	 */
	public CharHitBox findNearestChar(CharHitBox anchor, float x, float y) {
		RemarkLine nearest = null;
		float best = Float.MAX_VALUE;
		for (RemarkLine line : lines) {
			if (line.chars == null || line.chars.length == 0) {
				continue;
			}
			RectF rect = line.chars[0].rect;
			// Vertical distance from the touch to the line's first character box, or zero when y
			// lies inside it; e.g. for a box from 100 to 150, y 80 gives 20 and y 120 gives 0.
			// Only a strictly smaller distance replaces the best, so a tie keeps the upper line.
			float distance = y < rect.top ? rect.top - y : (y > rect.bottom ? y - rect.bottom : 0);
			if (distance < best) {
				best = distance;
				nearest = line;
			}
		}
		if (nearest == null) {
			return null;
		}
		// Searches forward unless the touch lies before the anchor, the other end of the
		// selection; with no anchor it always searches forward.
		boolean forward = anchor == null || !anchor.matchesBackward(x, y);
		CharHitBox hit = nearest.findCharByDirection(x, y, forward);
		// When no character in the row matches in that direction, it falls back to the row's first
		// character if the touch is before it, otherwise to the last.
		if (hit == null) {
			CharHitBox first = nearest.chars[0];
			hit = first.matchesBackward(x, y) ? first : nearest.chars[nearest.chars.length - 1];
		}
		return hit;
	}

	/**
	 * 画一行中 from..to 的字：划线状态画下划线，选择状态画底色
	 */
	public void drawSpan(Canvas canvas, RemarkSelector.SelectionState state, CharHitBox[] chars, int from, int to, Paint paint) {
		if (chars == null || chars.length == 0) {
			return;
		}
		// Clamps the range into the row; e.g. with 10 characters, from -3 and to 20 become 0 and
		// 9, and a reversed range draws nothing.
		from = Math.max(0, from);
		to = Math.min(chars.length - 1, to);
		if (from > to) {
			return;
		}
		float left = chars[from].rect.left;
		float right = chars[to].rect.right;
		// The vertical extent comes from the from character, trimmed by TOUCH_SLOP to the glyph
		// height; e.g. a box from 100 to 160 gives 110 to 150.
		float top = chars[from].rect.top + TOUCH_SLOP;
		float bottom = chars[from].rect.bottom - TOUCH_SLOP;
		if (state == RemarkSelector.SelectionState.remarking) {
			float width = paint.getStrokeWidth();
			// The underline is a twelfth of the glyph height thick, at least 2 px, and drawn 2 px
			// below the glyphs; e.g. a 40 px glyph height gives about 3.3 px. The caller's stroke
			// width is restored afterwards so the shared Paint is unchanged.
			paint.setStrokeWidth(Math.max(2, (bottom - top) / 12));
			canvas.drawLine(left, bottom + 2, right, bottom + 2, paint);
			paint.setStrokeWidth(width);
		} else {
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	/**
	 * 在有想法的笔记最后一个字的右上角画标记
	 */
	public void drawTip(Canvas canvas, CharHitBox[] chars, int index, Bitmap tip) {
		RectF rect = tipArea(chars, index, tip);
		if (rect != null) {
			canvas.drawBitmap(tip, rect.left, rect.top, null);
		}
	}

	/**
	 * 笔记标记的区域，触点(x, y)落在其中时返回，否则为null
	 */
	public RectF tipRect(CharHitBox[] chars, int index, Bitmap tip, float x, float y) {
		RectF rect = tipArea(chars, index, tip);
		if (rect != null && rect.contains(x, y)) {
			return rect;
		}
		return null;
	}

	private RectF tipArea(CharHitBox[] chars, int index, Bitmap tip) {
		if (chars == null || chars.length == 0 || tip == null) {
			return null;
		}
		// The index is clamped into the row; the marker is centred horizontally on the character's
		// right edge and vertically on the glyph top.
		index = Math.max(0, Math.min(chars.length - 1, index));
		RectF rect = chars[index].rect;
		float left = rect.right - tip.getWidth() / 2f;
		float top = rect.top + TOUCH_SLOP - tip.getHeight() / 2f;
		return new RectF(left, top, left + tip.getWidth(), top + tip.getHeight());
	}

	/**
	 * 画 start..end 的选择区；缺一端时到该行的行首或行尾
	 */
	public void drawSelection(Canvas canvas, RemarkSelector.SelectionState state, CharHitBox start, CharHitBox end, Paint paint) {
		if (start == null && end == null) {
			return;
		}
		// A missing start means the beginning of the end's line, and a missing end means the end
		// of the start's line.
		if (start == null) {
			start = end.line.chars[0];
		}
		if (end == null) {
			end = start.line.chars[start.line.chars.length - 1];
		}
		int first = start.line.lineIndex;
		int last = end.line.lineIndex;
		// Assumes start's line is not after end's line; if first is greater than last, nothing is
		// drawn.
		for (int i = first; i <= last && i < lines.length; i++) {
			CharHitBox[] chars = lines[i].chars;
			if (chars == null) {
				continue;
			}
			// The first row starts at start.index, the last row stops at end.index, and the rows
			// between are covered in full; every row uses the selecting state, so each is filled
			// as a rectangle.
			int from = i == first ? start.index : 0;
			int to = i == last ? end.index : chars.length - 1;
			drawSpan(canvas, RemarkSelector.SelectionState.selecting, chars, from, to, paint);
		}
	}
}
