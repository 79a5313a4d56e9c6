/*
 * Pages one chapter of plain text for a left-right reader. It reads the whole chapter file into a
 * byte buffer, splits it into screen lines with Paint.breakText and draws the current page.
 * layoutPage is the core: given a byte offset, it fills a line list and returns the offset after
 * the page, and nextPage, prePage, Draw and the style setters all go through it. m_mbBufBegin and
 * m_mbBufEnd bound the page on screen, m_lines holds its lines, and isAddTitle with titleLineCount
 * tell Draw how many leading lines are title lines.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 左右翻页阅读器的排版：把章节文本按屏幕大小、字号和行距分成页，把当前页画到 Canvas 上。
 *
 * 章节文件为 AppPaths.basePath + "bookcon/" + bookId + "/" + menuId + ".t"（UTF-8 文本，段落以换行分隔），
 * m_mbBufBegin / m_mbBufEnd 为当前页在文件中的起止字节位置（与上下翻页阅读器的阅读记录一致）。
 * 章节第一页在正文前画章节标题（至多两行），段首缩进两个全角空格。
 */
public class BookPager {

	private final String TAG = "BookPager";

	/**
	 * The screen width is divided by this to get both the side margin and the default font size;
	 * for example, 1080 px wide gives 60 px for each.
	 */
	private static final int DEFAULT_CONTENT_COUNT = 18;
	/**
	 * The title font size is the short side, less two margins, divided by this; 1080 gives (1080 -
	 * 120) / 26, about 36.9 px.
	 */
	private static final int DEFAULT_TITLE_COUNT = 26;
	// 划线排版（RemarkLine）只按两行以内的标题计算位置
	private static final int MAX_TITLE_LINES = 2;
	/**
	 * Two full-width spaces replace a paragraph's own leading whitespace, and layoutPage relies on
	 * this length of 2 when mapping cut lines back to bytes.
	 */
	private static final String INDENT = "　　";

	/**
	 * Raw bytes of the open chapter, null when none is loaded; m_mbBufLen is their count and is 0
	 * in that case.
	 */
	private byte[] m_mbBuf = null;
	public int m_mbBufLen = 0;
	/**
	 * Byte offset of the first byte of the current page and of the byte just after it, both
	 * indexing m_mbBuf.
	 */
	public int m_mbBufBegin = 0;
	public int m_mbBufEnd = 0;
	private String m_strCharsetName = "UTF-8";

	public int currentMenuId = 1;
	public BookMenuItem bookMenu;
	/**
	 * Share of the chapter's bytes up to m_mbBufEnd, refreshed after each layout.
	 */
	public String percent = "0.0%";

	private Activity activity;
	private int bookId;
	private String bookName;
	private List<BookMenuItem> menuInfoList;

	private List<String> m_lines = new ArrayList<String>();
	/**
	 * Set by every layoutPage call: whether the page opens with the chapter title, and how many of
	 * the first entries in the line list are title lines.
	 */
	private boolean isAddTitle = false;
	private int titleLineCount = 0;

	private int mWidth, mHeight;
	private float marginWidth;
	private float marginHeight;
	private float mVisibleWidth;
	private float mVisibleHeight;
	private float footerHeight;

	private float m_titlefontsize;
	private int m_fontSize;
	private int m_fontpadding;
	private int contentTitleSize;

	private Paint mPaint;
	private Paint mTitlePaint;
	private Paint mContentTitlePaint;
	private Typeface face;

	private int m_textColor = Color.BLACK;
	private int m_lineColor = Color.BLACK;
	public int m_backColor = 0xfff0f0f0;
	private String systemTime;

	public BookPager(int width, int height, int fontSize, int style, int bookId, Activity activity,
			BookInfo bookInfo, int netState, List<BookMenuItem> menuList, String bookName, String fontPath) {
		this.activity = activity;
		this.mWidth = width;
		this.mHeight = height;
		this.bookId = bookId;
		this.bookName = bookName;
		this.menuInfoList = menuList;
		if (fontPath != null) {
			try {
				face = Typeface.createFromFile(fontPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sizes follow the screen; on 1080 by 1920, marginWidth is 60, the title size is about
		// 36.9, marginHeight is about 92.3 and the line gap is (int)(60 * 0.6) = 36.
		marginWidth = (float) mWidth / DEFAULT_CONTENT_COUNT;
		int shortSide = Math.min(mWidth, mHeight);
		m_titlefontsize = (shortSide - (float) shortSide / DEFAULT_CONTENT_COUNT * 2) / DEFAULT_TITLE_COUNT;
		marginHeight = m_titlefontsize * 2.5f;
		footerHeight = activity.getResources().getDimension(R.dimen.dp_25);
		mVisibleWidth = mWidth - marginWidth * 2;
		// The text height is the screen height less the top margin and the footer band, whose
		// height comes from a dp resource.
		mVisibleHeight = mHeight - marginHeight - footerHeight;
		m_fontpadding = (int) (marginWidth * 0.6f);

		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setTextAlign(Paint.Align.LEFT);
		mTitlePaint.setTextSize(m_titlefontsize);
		mTitlePaint.setTypeface(face);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTypeface(face);
		mContentTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mContentTitlePaint.setTextAlign(Paint.Align.LEFT);
		mContentTitlePaint.setFakeBoldText(true);
		mContentTitlePaint.setTypeface(face);
		// A fontSize of 0 or less falls back to width / 18, the same value as marginWidth.
		applyFontSize(fontSize > 0 ? fontSize : (int) (mWidth / DEFAULT_CONTENT_COUNT));
		setReadstyle(style);
	}

	private void applyFontSize(int size) {
		m_fontSize = size;
		// Chapter titles in the body use 1.3 times the body size, truncated; 60 gives 78.
		contentTitleSize = (int) (size * 1.3f);
		mPaint.setTextSize(m_fontSize);
		mContentTitlePaint.setTextSize(contentTitleSize);
	}

	// ====================================================================
	// 章节文件
	// ====================================================================

	/**
	 * 打开一个章节（章节序号从1开始），当前页需重新排版
	 */
	public void openbook(int menuId) throws IOException {
		Log.i(TAG, "openbook menuid ==" + menuId);
		// Neither offset is reset here, but m_lines is cleared, so the next Draw lays out a fresh
		// page from whatever m_mbBufEnd the caller leaves.
		currentMenuId = menuId;
		m_lines.clear();
		BookMenuItem menu = getMenu(menuId);
		// bookMenu keeps the previous chapter's entry when menuId is out of range.
		if (menu != null) {
			bookMenu = menu;
		}
		File file = chapterFile(menuId);
		// Content is loaded only when the id is in the menu list and its file exists; otherwise
		// the buffer is emptied and layout yields no lines.
		if (menu != null && file.exists()) {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				// read may return fewer bytes than asked, so the loop runs until the array is full
				// or the stream ends.
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			m_mbBuf = data;
			m_mbBufLen = data.length;
		} else {
			m_mbBuf = null;
			m_mbBufLen = 0;
		}
	}

	private File chapterFile(int menuId) {
		return new File(AppPaths.basePath + "bookcon/" + bookId + "/" + menuId + ".t");
	}

	private BookMenuItem getMenu(int menuId) {
		// Chapter ids are 1-based, so id 1 maps to list index 0.
		if (menuInfoList != null && menuId >= 1 && menuId <= menuInfoList.size()) {
			return menuInfoList.get(menuId - 1);
		}
		return null;
	}

	/**
	 * 章节内容是否已在本地
	 */
	public boolean isChapterLoaded(int menuId) {
		return getMenu(menuId) != null && chapterFile(menuId).exists();
	}

	/**
	 * 从 begin 读到下一个换行（含）为止的一段
	 */
	private byte[] readParagraphForward(int begin) {
		int i = begin;
		while (i < m_mbBufLen) {
			if (m_mbBuf[i++] == 0x0a) {
				break;
			}
		}
		// The newline byte is included, so adding the returned length moves an offset past it;
		// with no newline, the paragraph runs to the end of the buffer.
		byte[] para = new byte[i - begin];
		System.arraycopy(m_mbBuf, begin, para, 0, para.length);
		return para;
	}

	private String decode(byte[] bytes) {
		try {
			return new String(bytes, m_strCharsetName);
		} catch (UnsupportedEncodingException e) {
			// If the charset is not supported, this falls back to the platform default.
			return new String(bytes);
		}
	}

	/**
	 * Gives the byte length in the chapter charset, used to turn a character count back into a
	 * buffer offset.
	 */
	private int byteLength(String text) {
		try {
			return text.getBytes(m_strCharsetName).length;
		} catch (UnsupportedEncodingException e) {
			return text.getBytes().length;
		}
	}

	// ====================================================================
	// 排版
	// ====================================================================

	/**
	 * 从 begin 排出一页，行写入 lines，返回该页结束的字节位置
	 */
	private int layoutPage(int begin, List<String> lines) {
		lines.clear();
		titleLineCount = 0;
		// Only a page starting at offset 0 of a non-empty chapter whose menu entry has a name gets
		// the title.
		isAddTitle = begin == 0 && m_mbBufLen > 0 && bookMenu != null && !StringUtils.isEmpty(bookMenu.MenuName);
		float available = mVisibleHeight;
		if (isAddTitle) {
			String title = bookMenu.MenuName;
			// The title wraps to at most two lines, and any remaining title text is not shown.
			while (title.length() > 0 && titleLineCount < MAX_TITLE_LINES) {
				int n = breakCount(mContentTitlePaint, title);
				lines.add(title.substring(0, n));
				title = title.substring(n);
				titleLineCount++;
			}
			// Each title line costs its size plus the gap; for example, two lines at 78 with gap
			// 36 take 228 px.
			available -= titleLineCount * (contentTitleSize + m_fontpadding);
		}
		// This is the number of body lines that fit, never less than one; for example, 1500 px
		// over 60 + 36 gives 15.
		int lineCount = Math.max(1, (int) (available / (m_fontSize + m_fontpadding)));
		int contentLines = 0;
		int end = begin;
		// Each pass lays out one paragraph, or the part of it that still fits, and moves end to
		// where the next pass must begin.
		while (contentLines < lineCount && end < m_mbBufLen) {
			int start = end;
			byte[] para = readParagraphForward(start);
			String raw = decode(para).replace("\r", "").replace("\n", "");
			// A paragraph starts at offset 0 or right after a newline byte; a page that begins
			// mid-paragraph keeps the text as it is and gets no indent.
			boolean paraStart = start == 0 || m_mbBuf[start - 1] == 0x0a;
			int lead = 0;
			String display = raw;
			if (paraStart) {
				while (lead < raw.length() && (raw.charAt(lead) == ' ' || raw.charAt(lead) == '\t' || raw.charAt(lead) == '　')) {
					lead++;
				}
				// A blank or whitespace-only paragraph becomes empty, adds no lines and uses none
				// of the page's line count.
				display = lead < raw.length() ? INDENT + raw.substring(lead) : "";
			}
			String rest = display;
			int consumed = 0;
			while (rest.length() > 0 && contentLines < lineCount) {
				int n = breakCount(mPaint, rest);
				lines.add(rest.substring(0, n));
				rest = rest.substring(n);
				consumed += n;
				contentLines++;
			}
			// A fully placed paragraph advances past all of its bytes, including the newline.
			if (rest.length() == 0) {
				end = start + para.length;
			} else {
				// For a cut paragraph, the two indent chars stand in for the lead whitespace, so
				// the raw chars used are lead + consumed - 2; for example, lead 4 with 20 consumed
				// gives 22, and their byte length moves end.
				int rawConsumed = paraStart ? lead + Math.max(0, consumed - INDENT.length()) : consumed;
				end = start + byteLength(raw.substring(0, rawConsumed));
				// If no bytes were counted, the whole paragraph is taken so that the loop and the
				// page always move forward.
				if (end <= start) {
					end = start + para.length;
				}
			}
		}
		return end;
	}

	private int breakCount(Paint paint, String text) {
		// breakText counts the chars that fit the visible width; forcing at least one keeps layout
		// moving even when a single glyph is too wide.
		int n = paint.breakText(text, true, mVisibleWidth, null);
		if (n <= 0) {
			n = 1;
		}
		return Math.min(n, text.length());
	}

	/**
	 * 当前章节每一页的起始位置
	 */
	private List<Integer> pageStarts() {
		List<Integer> starts = new ArrayList<Integer>();
		List<String> lines = new ArrayList<String>();
		int pos = 0;
		// The page starts are re-laid from offset 0, so the list always holds 0, and the
		// no-progress check ends the loop if a page fails to advance.
		do {
			starts.add(pos);
			int next = layoutPage(pos, lines);
			if (next <= pos) {
				break;
			}
			pos = next;
		} while (pos < m_mbBufLen);
		return starts;
	}

	private void relayout() {
		// This re-lays only a page already on screen, keeping its start; with no lines yet, Draw
		// does the layout later.
		if (m_mbBuf != null && !m_lines.isEmpty()) {
			m_mbBufEnd = layoutPage(m_mbBufBegin, m_lines);
			percent = calcPercent();
		}
	}

	private String calcPercent() {
		if (m_mbBufLen == 0) {
			return "0.0%";
		}
		// For example, end 500 of 2000 gives "25.0%".
		return new DecimalFormat("#0.0").format(m_mbBufEnd * 100f / m_mbBufLen) + "%";
	}

	// ====================================================================
	// 翻页
	// ====================================================================

	/**
	 * 下一页；本章读完时打开下一章的第一页
	 */
	public void nextPage() throws IOException {
		// The chapter changes only when a loaded chapter is fully shown; at the last chapter the
		// call returns and the page stays as it is.
		if (m_mbBufLen > 0 && m_mbBufEnd >= m_mbBufLen) {
			if (menuInfoList != null && currentMenuId < menuInfoList.size()) {
				openbook(currentMenuId + 1);
				// Setting end to 0 makes the new page begin at the chapter's first byte.
				m_mbBufEnd = 0;
			} else {
				return;
			}
		}
		m_mbBufBegin = m_mbBufEnd;
		m_mbBufEnd = layoutPage(m_mbBufBegin, m_lines);
		percent = calcPercent();
	}

	/**
	 * 上一页；在章节第一页时打开上一章的最后一页
	 */
	public void prePage() throws IOException {
		// At a chapter's first page, opening the previous chapter and setting begin to its length
		// makes the search below pick that chapter's last page.
		if (m_mbBufBegin <= 0) {
			if (currentMenuId <= 1) {
				return;
			}
			openbook(currentMenuId - 1);
			m_mbBufBegin = m_mbBufLen;
		}
		int begin = 0;
		// Layout only runs forward, so all page starts are rebuilt and the last one before the
		// current begin is taken; for example, starts 0, 812 and 1650 with begin 1650 give 812.
		for (int start : pageStarts()) {
			if (start < m_mbBufBegin) {
				begin = start;
			}
		}
		m_mbBufBegin = begin;
		m_mbBufEnd = layoutPage(begin, m_lines);
		percent = calcPercent();
	}

	/**
	 * 上一页的加载方式：1 本章内，2 需要上一章，3 已是第一章第一页
	 */
	public int isLoadingPreMenu() {
		if (m_mbBufBegin > 0) {
			return 1;
		}
		return currentMenuId > 1 ? 2 : 3;
	}

	/**
	 * 下一页的加载方式：0 本章内，1 需要下一章，2 已是最后一章的最后一页
	 */
	public int isLoadingNextMenu() {
		// An unloaded chapter has end 0 and length 0, so it also reports 1 or 2 here.
		if (m_mbBufEnd >= m_mbBufLen) {
			if (menuInfoList == null || currentMenuId >= menuInfoList.size()) {
				Log.i(TAG, "最大章节-->" + currentMenuId);
				return 2;
			}
			return 1;
		}
		return 0;
	}

	public void ClearLine() {
		// After this, the next Draw lays out from the chapter's first byte.
		m_mbBufBegin = 0;
		m_mbBufEnd = 0;
		m_lines.clear();
	}

	// ====================================================================
	// 绘制
	// ====================================================================

	/**
	 * 把当前页（页眉、标题、正文、笔记划线、选择区、页脚）画到 canvas 上
	 */
	public void Draw(Canvas canvas) {
		// With no lines, the page is laid out from m_mbBufEnd, so setting m_mbBufEnd before
		// drawing picks the page shown after openbook or ClearLine.
		if (m_lines.isEmpty() && m_mbBufLen > 0) {
			m_mbBufBegin = m_mbBufEnd;
			m_mbBufEnd = layoutPage(m_mbBufBegin, m_lines);
			percent = calcPercent();
		}
		canvas.drawColor(m_backColor);
		drawHeader(canvas);
		for (int i = 0; i < m_lines.size(); i++) {
			float top;
			float size;
			Paint paint;
			if (isAddTitle && i < titleLineCount) {
				size = contentTitleSize;
				// Title lines step down by the title size plus the gap.
				top = marginHeight + i * (contentTitleSize + m_fontpadding);
				paint = mContentTitlePaint;
			} else if (isAddTitle) {
				int k = i - titleLineCount;
				size = m_fontSize;
				// Body lines sit below the title block, matching the height layoutPage reserved;
				// with two title lines at 78, gap 36 and body 60, the first body line tops at
				// marginHeight + 156 + 72.
				top = marginHeight + titleLineCount * contentTitleSize + (titleLineCount + k) * m_fontpadding + k * m_fontSize;
				paint = mPaint;
			} else {
				size = m_fontSize;
				top = marginHeight + i * (m_fontSize + m_fontpadding);
				paint = mPaint;
			}
			// Text is drawn on a baseline 0.88 of the size below the line's top.
			canvas.drawText(m_lines.get(i), marginWidth, top + size * 0.88f, paint);
		}
		// Remarks, the selection and, only while selecting with a selection, its handles are drawn
		// over the text and before the footer.
		RemarkSelector selector = RemarkSelector.getInstance();
		selector.drawRemarks(activity, this, canvas, 0, 0);
		selector.draw(activity, canvas, 0, 0);
		if (selector.isSelecting() && selector.hasSelection()) {
			selector.drawHandles(canvas);
		}
		drawFooter(canvas);
	}

	private void drawHeader(Canvas canvas) {
		// The header baseline is four thirds of the title size; the chapter name goes left and
		// "current/total", for example "3/120", is right-aligned inside the margin.
		float y = m_titlefontsize + m_titlefontsize / 3;
		if (bookMenu != null && bookMenu.MenuName != null) {
			canvas.drawText(bookMenu.MenuName, marginWidth, y, mTitlePaint);
		}
		if (menuInfoList != null) {
			String index = currentMenuId + "/" + menuInfoList.size();
			canvas.drawText(index, mWidth - mTitlePaint.measureText(index) - marginWidth, y, mTitlePaint);
		}
	}

	private void drawFooter(Canvas canvas) {
		// This baseline places title-size text centred in the footer band, with time on the left,
		// percent on the right and the book name centred.
		float y = mHeight - (footerHeight - m_titlefontsize) / 2;
		if (systemTime != null) {
			canvas.drawText(systemTime, marginWidth, y, mTitlePaint);
		}
		if (percent != null) {
			canvas.drawText(percent, mWidth - mTitlePaint.measureText(percent) - marginWidth, y, mTitlePaint);
		}
		if (bookName != null) {
			canvas.drawText(bookName, (mWidth - mTitlePaint.measureText(bookName)) / 2, y, mTitlePaint);
		}
	}

	// ====================================================================
	// 设置
	// ====================================================================

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}

	public void setTypeface(String path) {
		// A null path selects the default typeface, and a file that fails to load keeps the
		// previous one.
		if (path == null) {
			face = Typeface.DEFAULT;
		} else {
			try {
				face = Typeface.createFromFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mPaint.setTypeface(face);
		mTitlePaint.setTypeface(face);
		mContentTitlePaint.setTypeface(face);
		// The page keeps its start, but its end may move as more or fewer chars fit.
		relayout();
	}

	public float getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontSize(int fontSize) {
		applyFontSize(fontSize);
		relayout();
	}

	public float getM_fontpadding() {
		return m_fontpadding;
	}

	public void setM_fontpadding(int fontpadding) {
		this.m_fontpadding = fontpadding;
		// A new gap changes the number of lines per page, and Draw uses it to position lines.
		relayout();
	}

	public void setReadstyle(int readstyle) {
		// Colors change here without relayout or redraw and apply on the next Draw; an index
		// outside the theme array, other than 6, falls back to theme 0, and the header and footer
		// use the line color.
		if (readstyle == 6) { // 夜间
			m_textColor = ReaderApplication.themeTextColors[4];
			m_backColor = Color.rgb(12, 13, 17);
			m_lineColor = Color.rgb(43, 51, 62);
		} else if (readstyle >= 0 && readstyle < ReaderApplication.themeBackgroundColors.length) {
			m_textColor = ReaderApplication.themeTextColors[readstyle];
			m_backColor = ReaderApplication.themeBackgroundColors[readstyle];
			m_lineColor = ReaderApplication.themeTextColors[readstyle];
		} else {
			m_textColor = ReaderApplication.themeTextColors[0];
			m_backColor = ReaderApplication.themeBackgroundColors[0];
			m_lineColor = Color.rgb(160, 160, 160);
		}
		mPaint.setColor(m_textColor);
		mContentTitlePaint.setColor(m_textColor);
		mTitlePaint.setColor(m_lineColor);
	}

	// ====================================================================
	// 当前页信息
	// ====================================================================

	public List<String> getM_lines() {
		return m_lines;
	}

	public boolean getIsAddTitle() {
		return isAddTitle;
	}

	public int getTitleLineCount() {
		return titleLineCount;
	}

	public int getContentTitleSize() {
		return contentTitleSize;
	}

	public float getMarginWidth() {
		return marginWidth;
	}

	public float getMarginHeight() {
		return marginHeight;
	}

	public int getBookId() {
		return bookId;
	}

	/**
	 * 当前页开头的几行正文（不含标题和缩进），作为阅读记录和书签的摘要
	 */
	public String getContentByBegin() {
		StringBuilder sb = new StringBuilder();
		// This skips title lines and joins up to three body lines, each trimmed and with
		// full-width spaces removed, which also drops the indent.
		int first = isAddTitle ? titleLineCount : 0;
		for (int i = first; i < m_lines.size() && i < first + 3; i++) {
			sb.append(m_lines.get(i).trim().replace("　", ""));
		}
		return sb.toString();
	}
}
