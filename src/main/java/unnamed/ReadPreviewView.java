/*
 * Custom View that paints a sample paragraph in the chosen font size, line spacing, background and
 * text colour. Its size is fixed by the constructor. The setters only store values, so the caller
 * must invalidate the view to see a change. onDraw wraps the text greedily, line by line, until
 * the next baseline passes the view height.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrotia.bookv4.R;

/**
 * 阅读设置页的效果预览：按所选字号、行距、背景色和文字颜色排出一段示例文字
 */
@SuppressLint("ViewConstructor")
public class ReadPreviewView extends View {

	private int mWidth;
	private int mHeight;
	private int m_fontSize = 30;
	private int m_fontpadding = 30;
	private int m_backColor = Color.WHITE;
	private int m_textColor = Color.BLACK;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;

	public ReadPreviewView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		text = context.getString(R.string.read_setting_preview);
	}

	public void setM_fontSize(int fontSize) {
		m_fontSize = fontSize;
	}

	public void setM_fontpadding(int fontpadding) {
		m_fontpadding = fontpadding;
	}

	public void setM_backColor(int backColor) {
		m_backColor = backColor;
	}

	public void setM_textColor(int textColor) {
		m_textColor = textColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always reports the width and height passed to the
		// constructor.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(m_backColor);
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(m_textColor);
		// The side margin is half the font size and the first baseline sits one font size below
		// that margin; e.g. font 30 gives margin 15, a usable width of mWidth-30 and the first
		// baseline at y 45.
		float margin = m_fontSize / 2f;
		float width = mWidth - margin * 2;
		float y = margin + m_fontSize;
		// Two full-width spaces indent the first line like the start of a paragraph.
		String rest = "　　" + text;
		while (rest.length() > 0 && y <= mHeight) {
			// breakText returns how many leading characters fit in the width; forcing at least 1
			// keeps the loop advancing even when a single character is wider than the line.
			int n = Math.max(1, mPaint.breakText(rest, true, width, null));
			canvas.drawText(rest.substring(0, Math.min(n, rest.length())), margin, y, mPaint);
			rest = rest.substring(Math.min(n, rest.length()));
			// Each following baseline is one font size plus the spacing lower; the loop ends once
			// y exceeds mHeight or the text runs out.
			y += m_fontSize + m_fontpadding;
		}
	}
}
