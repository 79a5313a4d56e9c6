/*
 * Paints a two-line hint taken from string resources on a solid background and strokes a border
 * around the given width and height. The sized constructor loads the lines, the margins and the
 * border paint. onDraw draws the text top-down and then the rectangle. Colours, font size and line
 * spacing are read on every draw, so setters take effect at the next invalidate. The font size
 * starts at 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrotia.bookv4.R;

import java.util.Vector;

public class ReadHintView extends View
{

    Paint paint;
    public float m_fontSize = 0;
    private float m_fontpadding = 0f;
    public int m_backColor = Color.rgb(242, 242, 218);
    public int m_textColor = Color.rgb(22, 22, 22);
    public int m_rectColor = Color.rgb(191, 191, 191);
    private Vector<String> m_lines = new Vector<String>();
    private float marginWidth = 10; // 左右与边缘的距离
    private float marginHeight = 10; // 上下与边缘的距离
    private int viewWidth;
    private int viewHeight;
    private int paintWidth;

    public ReadHintView(Context context)
    {
        super(context);
    }

    public ReadHintView(Context context, int w, int h)
    {
        super(context);
        viewWidth = w;
        viewHeight = h;
        m_lines.add(0, context.getString(R.string.book_read_pre1));
        m_lines.add(1, context.getString(R.string.book_read_pre3));
        paintWidth = (int) context.getResources().getDimension(R.dimen.dp_2);
        // Both margins are replaced by the dp_16 dimension, truncated to whole pixels.
        marginHeight = marginWidth = (int) context.getResources().getDimension(R.dimen.dp_16);
        paint = new Paint();
        paint.setColor(m_rectColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintWidth);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // This local paint is for text. It hides the field paint, which holds the border stroke
        // used below.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT); // 靠左对齐
        paint.setTextSize(getM_fontSize()); // 设置字体大小
        paint.setColor(getM_textColor());
        // Each baseline is the previous y plus the font size, with line spacing added after the
        // first line. With margin 16, size 40 and padding 10, the baselines are 56 and 106.
        float y = marginHeight;
        if (m_lines.size() > 0) {
            // The background is filled only when there are lines to draw.
            canvas.drawColor(getM_backColor());
            for (int j = 0; j < m_lines.size(); j++) {
                y += getM_fontSize(); // 每行都要加上字体高度
                if (j > 0) { // 不是第一行才加行间距
                    y += getM_fontpadding();
                }
                canvas.drawText(m_lines.get(j), marginWidth, y, paint);
                System.out.println("view y:" + y);
            }
        }
        canvas.save();
        canvas.drawRect(0, 0, viewWidth, viewHeight, this.paint);
        canvas.restore();
    }

    public float getM_fontSize()
    {
        return m_fontSize;
    }

    /**
     * Both setters take an int and store it as a float.
     */
    public void setM_fontSize(int m_fontSize)
    {
        this.m_fontSize = m_fontSize;
    }

    public float getM_fontpadding()
    {
        return m_fontpadding;
    }

    public void setM_fontpadding(int m_fontpadding)
    {
        this.m_fontpadding = m_fontpadding;
    }

    public int getM_backColor()
    {
        return m_backColor;
    }

    public void setM_backColor(int m_backColor)
    {
        this.m_backColor = m_backColor;
    }

    public int getM_textColor()
    {
        return m_textColor;
    }

    public void setM_textColor(int m_textColor)
    {
        this.m_textColor = m_textColor;
    }
}
