/*
 * Lays out one line of text as a row of per-character hit boxes and finds which character a touch
 * point falls in. The constructor stores the line geometry and fills chars at once through
 * layoutChars. The finder methods read only chars, so geometry fields changed later do not move
 * the boxes. An empty word leaves chars null, and each finder then returns null.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Log;

public class RemarkLine {
	public RemarkLine(RemarkStyle style, int idx, String word, float width, float spacing,
			float margin_left, float margin_top, int sd_padding, int pageCharCount) {
		this.style = style;
		this.text = word;
		this.lineIndex = idx;
		this.charWidth = width;
		this.lineSpacing = spacing;
		this.marginLeft = margin_left;
		this.marginTop = margin_top;
		this.textSize = sd_padding;
		this.lineCount = pageCharCount;
		layoutChars(word);
	}
	
	/**
	 * Horizontal layout example: marginLeft 10, charWidth 20, char i=2 gives left 50, right 70;
	 * with marginTop 0, lineIndex 1 and lineSpacing 5, top is 25.
	 */
	private void layoutChars(String word) {
		if (word.length() == 0) {
			return;
		}
		chars = new CharHitBox[word.length()];
		
		for (int i=0; i < word.length(); i++) {
            float left = 0;
            float right = 0;
            float bottom = 0;	
            float top = 0;
            // In vertical style, lines with an index below lineCount use square cells of textSize;
            // later lines use charWidth cells and sit below those rows.
            if (style.vertical) {
                if (lineIndex < lineCount) {
                    left = marginLeft + i * textSize;
                    top = marginTop + lineIndex * (textSize + lineSpacing);
                    bottom = top + textSize;
                    right = left + textSize;
                } else {
                    left = marginLeft + i * charWidth;
                    right = left + charWidth;
                    if (lineCount > 1) {
                        // Example: marginTop 0, lineCount 2, textSize 30, lineSpacing 5, charWidth
                        // 20, lineIndex 3 gives 60 + 3*5 + 1*20 = 95.
                        top = marginTop + lineCount * textSize + (lineCount + lineIndex - 2) * lineSpacing + (lineIndex - 2) * charWidth;
                    } else {
                        top = marginTop + lineCount * textSize + (lineCount + lineIndex - 1) * lineSpacing + (lineIndex - 1) * charWidth;
                    }
                    bottom = top + charWidth;
                }
            } else {
                left = marginLeft + i * charWidth;
                top = marginTop + lineIndex * (charWidth + lineSpacing);
                right = left + charWidth;
                bottom = top + charWidth;
            }
            // Each box is padded 10 units above and below, so touches slightly off the glyph still
            // hit it; the earlier example's box spans 15 to 55.
            CharHitBox charHitBox = new CharHitBox(this, i, left, top - 10, right, bottom + 10);
            chars[i] = charHitBox;
        }
	}
	
	public CharHitBox findCharAt(float x, float y) {
		return findCharInRange(0, x, y, true);
	}
	
	/**
	 * Forward search returns null when the last box already matchesForward the point; otherwise it
	 * returns the first box from the start that does not. Backward search mirrors this from the
	 * end using matchesBackward.
	 */
	public CharHitBox findCharByDirection(float x, float y, boolean isForward) {
        if (chars == null || chars.length == 0) {
            return null;
        } else {
            if (isForward) {
                CharHitBox last = chars[chars.length - 1];
                if (last.matchesForward(x, y)) {
                    return null;
                }
                for (int i = 0; i < chars.length; i++) {
                    CharHitBox cur = chars[i];
                    if (!cur.matchesForward(x, y)) {
                        return cur;
                    }
                }
            } else {
                CharHitBox first = chars[0];
                if (first.matchesBackward(x, y)){
                    return null;
                }
                for (int i = chars.length - 1; i >= 0; i--) {
                    CharHitBox cur = chars[i];
                    if (!cur.matchesBackward(x, y)) {
                        return cur;
                    }
                }
            }
            return null;
        }
    }
	
    /**
     * Forward search scans from start to the end; backward search scans from start down to 0, so
     * it returns the highest matching index. A point outside the span from the first box's
     * left/top to the last box's right/bottom is rejected before any scan.
     */
    public CharHitBox findCharInRange(int start, float x, float y, boolean isForward) {
        if (chars == null ||
            chars.length == 0 ||
            start >= chars.length ||
            start < 0) {
            return null;
        } else {
            int first = start;
            int last = chars.length - 1;
            if (!isForward) {
                first = 0;
                last = start;
            }
            RectF firstRect = chars[first].rect;
            RectF lastRect = chars[last].rect; 
            if (x < firstRect.left || y < firstRect.top || x > lastRect.right || y > lastRect.bottom) {
                return null;
            } else {
            	Log.e("RemaikLine", "getRemarkWord is not null");
            	if (isForward) {
	                for (int i = first; i <= last; i++) {
	                    CharHitBox charHitBox = chars[i];
	                    if (charHitBox.rect.contains(x, y)) {
	                        return charHitBox;
	                    }
	                }
            	} else {
            		for (int i = last; i >= first; i--) {
	                    CharHitBox charHitBox = chars[i];
	                    if (charHitBox.rect.contains(x, y)) {
	                        return charHitBox;
	                    }
	                }
            	}
                return null;
            }
        }
    }
	
	
	//数据
    public int hitStart = 0;
    public int hitEnd = 0;
    public int hitFirst = 0;
    public int hitLast = 0;
    public int lineCount;
    public String text;
    public int textSize;
    
    //固定排版变量
    //------------------
    public RemarkStyle style;
    public float charWidth;
    public float lineSpacing;
    public int lineIndex;
    
    public float marginLeft;
    public float marginTop;
    
    //排版结果变量
    //-------------------
    public CharHitBox[] chars;
}
