/*
 * Splits a chapter text file into screen pages and draws them on a Canvas for a vertical reading
 * view. openbook and openbookNext map a chapter file read-only into m_mbBuf by 1-based menu index.
 * pageDown and pageUp then move the byte cursors m_mbBufEnd and m_mbBufBegin one paragraph at a
 * time, wrap the text with mPaint.breakText into at most mLineCount lines per page, and return
 * batches of up to mPage PageContent objects, opening the adjacent chapter when the current one
 * runs out. nextPage, prePage and reFreshPage choose the chapter and cursor before delegating to
 * those two. The draw methods render the lines, header, divider and status row using layout values
 * derived from the screen size.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class BookVerticalFactory {

	private final String TAG = "BookVerticalFactory";

	private File book_file = null;

	private MappedByteBuffer m_mbBuf = null;

	/**
	 * Byte length of the mapped chapter; 0 when no chapter is open, which stops every paging loop.
	 */
	public int m_mbBufLen = 0;

	/**
	 * Backward cursor: byte offset where the earliest page built by pageUp starts.
	 */
	public int m_mbBufBegin = 0;

	/**
	 * Forward cursor: byte offset just past the last text consumed by pageDown.
	 */
	public int m_mbBufEnd = 0;

	private String m_strCharsetName = "UTF-8";

	private Bitmap m_book_bg = null;

	

	private Typeface face ;

	/**
	 * 1-based chapter indexes into menuInfoList: the chapter being paged, the one the backward
	 * cursor is in, and the one the forward cursor is in.
	 */
	public int currnetMenuId = 1;

	public int perMenuId = 1;

	public int nextMenuId = 1;

	private final Paint myFillPaint = new Paint();

	/**
	 * Divisor of the screen width used for the side margin and the default content font size.
	 */
	private final int DEFAULT_CONTENT_COUNT = 18; 

	private final int DEFAULT_TITLE_COUNT =26;
	/**
	 * Maximum number of pages built by one pageDown or pageUp call.
	 */
	private final int mPage = 10;

	public BookMenuItem bookMenu;
	public String percent;
	private List<BookMenuItem> menuInfoList;
	public float marginWidth ;
	public float marginHeight;
	private float mVisibleHeight;
	private float mineVisibleHeight;
	private Paint linePaint;
	private boolean m_isfirstPage, m_islastPage;
	private int mLineCount;
	private float mVisibleWidth;
	private BookInfo bookInfo;
	private int mWidth, mHeight;
	private BookReadVerticalActivity activity;


	/**
	 * The setup order matters: setMarginHeight reads m_titlefontsize from setTitleParam,
	 * setFontPadding reads marginWidth, setContentSize reads the margins, padding and activity,
	 * and ResetColor needs both paints to exist. The font is loaded first so both paints pick it
	 * up. The colour theme comes from the sytle argument, and mbBegin is stored as BookId, which
	 * names the chapter directory.
	 */
	public BookVerticalFactory(int width, int height, int fontSize, int sytle,
			int mbBegin, Activity activity, BookInfo bookInfo, int style,List<BookMenuItem> menuList,String fontPath) {
		super();
		this.activity= (BookReadVerticalActivity) activity;
		this.mWidth = width;
		this.mHeight = height;
		BookId = mbBegin;
		if(fontPath!=null){
			face = Typeface.createFromFile(fontPath);
		}
		setMarginWidth();
		setTitleParam();
		setMarginHeight();
		setFontPadding();
		setContentSize(fontSize);
		this.ResetColor(sytle);
		this.bookInfo = bookInfo;
		this.menuInfoList = menuList;
	}
	/**
	 * Catches a font that fails to load, leaving the old typeface in place, then recomputes the
	 * line count because glyph metrics may change.
	 */
	public void setTypeface(String path){
		if(path == null){ 
			mTitlePaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTypeface(Typeface.DEFAULT);
		}else{
			try {
				face = Typeface.createFromFile(path);
				mTitlePaint.setTypeface(face);
				mPaint.setTypeface(face);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ReSetting();
	}
	public int getMineVisibleHeight(){
		return (int) mineVisibleHeight;
	}
	public int getMVisibleHeight(){
		return (int) mVisibleHeight;
	}
	public int getMarginHeight(){
		return (int) marginHeight;
	}
	/**
	 * Draws only the text lines; the background and header are drawn by drawBitmap and
	 * drawLoading.
	 */
	public void Draw(Canvas canvas, List<String> mLines) {

		drawContent(canvas, mLines);
	}

	public void DrawRefresh(Canvas canvas, List<String> mLines) {

		// 显示内容
		drawContentRefresh(canvas, mLines);
	}

	/**
	 * Tiles the background bitmap from the top-left corner in steps of its own size until the view
	 * is covered; without a bitmap it fills with the theme colour.
	 */
	public void drawBitmap(Canvas canvas) {

		if(m_book_bg != null){
			int w = m_book_bg.getWidth(), h = m_book_bg.getHeight();
			for (int i = 0; i < mWidth; i += w) {
				for (int j = 0; j < mHeight; j += h) {
					canvas.drawBitmap(m_book_bg, i, j, myFillPaint);
				}
			}
		}else{
			canvas.drawColor(m_backColor);
		}
		
	}

	/**
	 * Depends on bookMenu, which is set as a side effect of GetChapterId, so a chapter must have
	 * been opened first.
	 */
	public void drawLoading(Canvas canvas) {
		canvas.drawColor(m_backColor);

		drawChapterMenu(canvas, bookMenu.MenuName);
		
		drawIndexChapter(canvas, currnetMenuId);

		drawDividerLine(canvas);
		
		canvas.save();

	}

	private Paint mPaint;
	private float m_fontSize = 0;
	private int m_textColor = Color.BLACK;
	private int m_lineColor = Color.BLACK;
	public int m_backColor = 0xfff0f0f0;
	// 设置内容字体大小
	private void setContentSize(int size) {
		
		// Example: a 1080 px wide screen with size 0 gives 1080/18 = 60 px text.
		if (size > 0) { // 自定义字体大小
			m_fontSize = size;
		} else { // 默认字体大小
			m_fontSize = (float) mWidth / DEFAULT_CONTENT_COUNT;
		}

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(getM_fontSize());
		mPaint.setColor(m_textColor);
		mPaint.setTypeface(face);
		mVisibleWidth = mWidth - marginWidth * 2;
		// Line count example: if the visible height is 1728 px, a 60 px font with 36 px padding
		// gives 1728/96 = 18 lines. mineVisibleHeight is the height those whole lines actually
		// fill.
		mVisibleHeight = mHeight - marginHeight - (int)activity.getResources().getDimension(R.dimen.dp_25);
		mLineCount = (int) (mVisibleHeight / (getM_fontSize()+getM_fontpadding()));
		mineVisibleHeight = mLineCount*(getM_fontSize()+getM_fontpadding());
	}

	private float m_titlefontsize = 0;

	private Paint mTitlePaint;
	// 设置标题字体大小与画笔
	private void setTitleParam() {

		// The title size is based on the shorter side. Example: 1080x1920 gives (1080 - 120) / 26,
		// about 36.9 px.
		if(mHeight>mWidth){
			m_titlefontsize = (mWidth - (float) mWidth / DEFAULT_CONTENT_COUNT * 2) / DEFAULT_TITLE_COUNT;
		}else{
			m_titlefontsize = (mHeight - (float) mHeight / DEFAULT_CONTENT_COUNT * 2) / DEFAULT_TITLE_COUNT;
		}
			
		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setTextAlign(Paint.Align.LEFT);
		mTitlePaint.setTextSize((float) m_titlefontsize);
		mTitlePaint.setColor(m_lineColor);
		mTitlePaint.setTypeface(face);
	}
	private void setMarginWidth(){
		marginWidth = (float) mWidth / DEFAULT_CONTENT_COUNT;
	}
	private void setMarginHeight(){
		// The header band is 2.5 title heights, about 92 px in the 1080 px example; the divider
		// line sits at 2 title heights within it.
		marginHeight = (float) (m_titlefontsize*2.5);
	}
	private float m_fontpadding;
	private void setFontPadding(){
		// Line gap is 60% of the side margin, for example 36 px when the margin is 60 px.
		m_fontpadding = marginWidth*0.6f;
	}

	/**
	 * 绘制书籍章节
	 * 
	 * @param canvas
	 */
	public void drawChapterMenu(Canvas canvas, String menuName) {
		if (bookMenu != null) {
			int offset = 1;
			float y = m_titlefontsize + m_titlefontsize / 3;

			mTitlePaint.setColor(m_lineColor);
			// offset starts at 1, so the loop draws the chapter name exactly once, on the same
			// baseline that drawIndexChapter uses.
			while (offset > 0) {
				canvas.drawText(menuName, marginWidth, y, mTitlePaint);
				offset--;
				y += m_titlefontsize;
			}

		}
	}

	/**
	 * 绘制分隔线
	 * 
	 * @param canvas
	 */
	public void drawDividerLine(Canvas canvas) {
		// The paint is created once, with a thicker stroke on screens wider than 480 px; its
		// colour is fixed when it is created.
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(m_lineColor);
			if (mWidth > 480) {
				linePaint.setStrokeWidth(2);
			} else {
				linePaint.setStrokeWidth(1);
			}
		}
		canvas.drawLine(marginWidth, m_titlefontsize * 2, mWidth - marginWidth, m_titlefontsize * 2, linePaint);
	}

	private void drawContent(Canvas canvas, List<String> mLines) {		
		float y = 0;
		int len = mLines.size();		
		// A full page is drawn from the top. Baselines fall at fontSize, then at every
		// fontSize+padding after it, for example 60, 156, 252.
		if(len>0 && len>=mLineCount){
			float marginHeight = 0;				
			// 绘制内容
			 for (int i = 0; i < len; i++) {
				 marginHeight += getM_fontSize();
				 if(i>0){
					 marginHeight += getM_fontpadding();
				}
				 y = marginHeight;
				 String strLine = (String) mLines.get(i);
				 canvas.drawText(strLine, marginWidth, y, mPaint);
			 }
		}else{
			// A short page is bottom-aligned: it starts at mVisibleHeight and moves upward, so the
			// last line of a chapter sits near the bottom of the page.
			y = mVisibleHeight; 
			for (int i = len-1; i >=0; i--) {
				y -= getM_fontSize();
				if(i>0){
					y -= getM_fontpadding();
				}
				
				String strLine = (String) mLines.get(i);
				canvas.drawText(strLine, marginWidth, y, mPaint);
			}
		}
	}
	
	/**
	 * Always top-aligned, even for short pages, unlike drawContent.
	 */
	private void drawContentRefresh(Canvas canvas, List<String> mLines) {		
		float y = 0;
		int len = mLines.size();		
		
		if(len>0){
			float marginHeight = 0;				
			// 绘制内容
			 for (int i = 0; i < len; i++) {
				 marginHeight += getM_fontSize();
				 if(i>0){
					 marginHeight += getM_fontpadding();
					 
				}
				 y = marginHeight;		
				 
				 String strLine = (String) mLines.get(i);
				 canvas.drawText(strLine, marginWidth, y, mPaint);			
			 }
		}
	}

	public void drawReadPercent(Canvas canvas, String percent, String date, String bookCong, Context context) {
		int height = (int) context.getResources().getDimension(R.dimen.dp_25);//25dip
		float y=0;
		// Centres title-sized text vertically in the dp_25 footer strip, truncated to whole
		// pixels.
		y = (int) (m_titlefontsize + (height-m_titlefontsize)/2);
		
		int textLen = 0;
		mTitlePaint.setColor(m_lineColor);
		if (percent != null) {
			//进度显示放在最右方
			if(percent != null){
				// The slot is sized for the widest expected value "999.9%" plus a margin, so the
				// percent text starts at a fixed x however many digits it has.
				textLen = (int) mTitlePaint.measureText("999.9%")+(int)marginWidth;
				canvas.drawText(percent, mWidth - textLen, y, mTitlePaint);
			}
		}
		if (date != null) {
			canvas.drawText("", marginWidth, y, mTitlePaint);
			canvas.drawText(date, marginWidth, y, mTitlePaint);
		}
		
		textLen = (date != null ? (int) mTitlePaint.measureText(date) : 0)+(int)marginWidth;
		if(bookCong != null){
			int percentLen = (int) mTitlePaint.measureText("999.9%")+(int)marginWidth;
			int textLen1 = (int) mTitlePaint.measureText(bookCong);
			// Centres bookCong in the gap between the end of the date and the percent slot.
			// Example: width 1080, percentLen 200, textLen 160, text width 120 gives x = 160 +
			// (1080-200-160-120)/2 = 460.
			canvas.drawText(bookCong, textLen+(mWidth - percentLen - textLen -textLen1)/2, y, mTitlePaint);
		}else{
			canvas.drawText("", textLen, y, mTitlePaint);
		}
		
	}

	/**
	 * 绘制书籍标题
	 * 
	 * @param canvas
	 */

	private void drawBookName(Canvas canvas) {

		// Approximates the title width as character count times the title font size, which is only
		// exact for square glyphs.
		canvas.drawText(bookInfo.BookName, mWidth / 2 - bookInfo.BookName.length() * m_titlefontsize / 2, mHeight - 5,
				mTitlePaint);
	}

	/**
	 * 绘制系统时间
	 * 
	 * @param canvas
	 */
	@SuppressLint("SimpleDateFormat")
	private void drawDate(Canvas canvas) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");

		String date = format.format(new Date());

		// Right-aligned HH:mm, with its baseline on the divider line's y.
		canvas.drawText(date, mWidth - (int) mTitlePaint.measureText(date) - 1 - marginWidth, m_titlefontsize * 2,
				mTitlePaint);
	}

	public void drawIndexChapter(Canvas canvas, int read_index) {

		if (menuInfoList != null) {
			// Shows the 1-based position against the chapter count, for example "3/40".
			String readIndex = read_index + "/" + menuInfoList.size();

			canvas.drawText(readIndex, mWidth - (int) mTitlePaint.measureText(readIndex) - 1 - marginWidth,
					m_titlefontsize + m_titlefontsize / 3, mTitlePaint);
		}
	}

	private int BookId;

	/**
	 * 打开一个章节文本
	 * 
	 * @param menuId
	 *            章节序号
	 */
	public void openbook(int menuId) throws IOException {
		Log.i(TAG, "openbook menuid ==" + menuId);
		this.currnetMenuId = menuId;
		
		// Also sets bookMenu. A non-positive id means the index is out of range or the item has no
		// id.
		int chapterid = GetChapterId(menuId);
		if (chapterid > 0) {
			// Chapter files are stored as basePath/bookcon/<BookId>/<menuId>.t, keyed by list
			// position rather than by chapter id.
			String fname = AppPaths.basePath + "/bookcon/" + BookId + "/" + menuId + ".t";
			book_file = new File(fname);
			if (book_file.exists()) {
				long lLen = book_file.length();
				// The length is narrowed to int, since all offsets here are int.
				m_mbBufLen = (int) lLen;
				m_mbBuf = new RandomAccessFile(book_file, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
				activity.downloadChapter(menuId);
				new ChapterLoadTask(activity).execute("" + BookId, "" + menuId);
			} else {
				// No file: the buffer length drops to 0 so pageDown/pageUp add nothing.
				m_mbBufLen = 0;
				m_mbBuf = null;
			}
		} else {
			m_mbBufLen = 0;
			m_mbBuf = null;
		}

	}

	/**
	 * Same as openbook, but also tracks whether the forward chapter could be loaded, and sets the
	 * "refresh_bookrack" preference when it loads.
	 */
	public void openbookNext(int menuId) throws IOException {
		Log.i(TAG, "openbook menuid ==" + menuId);
		this.currnetMenuId = menuId;
		
		int chapterid = GetChapterId(menuId);
		if (chapterid > 0) {
			String fname = AppPaths.basePath + "/bookcon/" + BookId + "/" + menuId + ".t";
			book_file = new File(fname);
			if (book_file.exists()) {
				long lLen = book_file.length();
				m_mbBufLen = (int) lLen;
				m_mbBuf = new RandomAccessFile(book_file, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
				activity.downloadChapter(menuId);
				// A successful reload of the pending next chapter clears an earlier failure flag.
				if(this.currnetMenuId==nextMenuId){
					nextLoadFailed = false;
				}
				PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
				new ChapterLoadTask(activity).execute("" + BookId, "" + menuId);
			} else {
				// A missing file rolls nextMenuId back one and raises the flag that
				// isLoadingNextMenu reports as 3.
				nextLoadFailed = true;
				nextMenuId--;
				m_mbBufLen = 0;
				m_mbBuf = null;
			}
		} else {
			m_mbBufLen = 0;
			m_mbBuf = null;
		}

	}
	/**
	 * Converts a 1-based menu index to a list slot, so menuId 1 reads element 0. Out-of-range
	 * indexes return 0 and leave bookMenu unchanged.
	 */
	protected int GetChapterId(int menuId) {

		if (menuInfoList.size() > (menuId - 1) && (menuId - 1) >= 0) {
			bookMenu = menuInfoList.get(menuId - 1);
			if (bookMenu != null) {
				return bookMenu.MenuId;
			}
		}
		return 0;
	}
	public String GetChapterName(int menuId){
		String ChapterName = "";
		if (menuInfoList.size() > (menuId - 1) && (menuId - 1) >= 0) {
			BookMenuItem bookMenu = menuInfoList.get(menuId - 1);
			if (bookMenu != null) {
				ChapterName = bookMenu.MenuName;
			}
		}
		return ChapterName;
	}

	private String calcuPercent(){
		// Share of the chapter bytes before the forward cursor, to one decimal place, for example
		// 512 of 2048 gives "25.0%".
		return  new DecimalFormat("#0.0").format((float) (m_mbBufEnd * 1.0/ m_mbBufLen) * 100f) + "%";
	}
	private String calcuPrePercent(){
		return  new DecimalFormat("#0.0").format((float) (m_mbBufBegin * 1.0/ m_mbBufLen) * 100f) + "%";
	}
	public String getPercent() {
		return percent;
	}

	public int getM_mbBufLen(){
		return m_mbBufLen;
	}
	/**
	 * 读取上一段落内容
	 * 
	 * @param mBufEnd
	 * @return
	 */
	protected byte[] readParagraphBack(int mBufEnd) {

		int i;
		byte b0, b1;
		if (m_strCharsetName.equals("UTF-16LE")) {
			i = mBufEnd - 2;
			while (i > 0) {
				b0 = m_mbBuf.get(i);
				b1 = m_mbBuf.get(i + 1);
				if (b0 == 0x0a && b1 == 0x00 && i != mBufEnd - 2) {
					i += 2;
					break;
				}
				i--;
			}
		} else if (m_strCharsetName.equals("UTF-16BE")) {
			i = mBufEnd - 2;
			while (i > 0) {
				b0 = m_mbBuf.get(i);
				b1 = m_mbBuf.get(i + 1);
				if (b0 == 0x00 && b1 == 0x0a && i != mBufEnd - 2) {
					i += 2;
					break;
				}
				i--;
			}
		} else {
			i = mBufEnd - 1;
			while (i > 0 && i <= m_mbBufLen) {
				b0 = m_mbBuf.get(i);
				if (b0 == 0x0a && i != mBufEnd - 1) {// 到达一段的开头了(上一段的末尾，这一段的开头)
					i++;
					break;
				}
				i--;
			}
		}

		// Only reachable when mBufEnd is 0, which makes i start at -1; the result is then an empty
		// array.
		if (i < 0)
			i = 0; // 该段落第一段
		byte[] paraBuf = new byte[mBufEnd - i];
		int j;
		for (j = 0; j < mBufEnd - i; j++) {
			paraBuf[j] = m_mbBuf.get(i + j);
		}
		return paraBuf;
	}

	/**
	 * 读取下一段落的原始内容
	 * 
	 * @param mBufBegin
	 * @return
	 */
	protected byte[] readParagraphForward(int mBufBegin) {

		int i;
		byte b0, b1;
		// UTF16-LE编码
		if (m_strCharsetName.equals("UTF-16LE")) {
			i = mBufBegin;
			while (i < m_mbBufLen - 1) {
				b0 = m_mbBuf.get(i++);
				b1 = m_mbBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (m_strCharsetName.equals("UTF-16BE")) {// UTF16-BE编码
			i = mBufBegin;
			while (i < m_mbBufLen - 1) {
				b0 = m_mbBuf.get(i++);
				b1 = m_mbBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else {// 其他
			i = mBufBegin;
			while (i < m_mbBufLen) {
				b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
			}
		}
		int nParaSize = i - mBufBegin;
		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			buf[i] = m_mbBuf.get(mBufBegin + i);
		}
		return buf;
	}

	/**
	 * Finds the byte offset where the last page of the chapter starts. It wraps the whole chapter
	 * into lines, rounds the line count down to a page boundary, and sums the bytes of the lines
	 * before it. Example with 18 lines per page: 40 lines give 36; exactly 36 lines give 18, so
	 * the last page is never empty.
	 */
	protected int LastPagePostion() {
		float width = mVisibleWidth;
		Vector<String> mLines = new Vector<String>();
		int line = 0;
		String strParagraph = "";
		int nSize = 0;
		while (line < m_mbBufLen) {
			byte[] paragraph = readParagraphForward(line);
			line += paragraph.length;
			try {
				strParagraph = new String(paragraph, m_strCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			while (strParagraph.length() > 0) {
				int nSize1 = mPaint.breakText(strParagraph, true, width, null);
				mLines.add(strParagraph.substring(0, nSize1));
				strParagraph = strParagraph.substring(nSize1);
			}
		}
		if (mLines.size() > 0) {
			int lines;
			if (mLines.size() % mLineCount == 0) {
				lines= (mLines.size()/mLineCount-1)*mLineCount;
			}else{
				lines= (mLines.size()/mLineCount)*mLineCount;
			}
			nSize = 0;
			for (int i = 0; i < lines; i++) {
				try {
					nSize += mLines.elementAt(i).getBytes(m_strCharsetName).length;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return nSize;
	}

	public List<PageContent> pageDown() {

		float width = mVisibleWidth;
		List<PageContent> pageList = new ArrayList<PageContent>();
		// Each page records its start offset and percent before reading, so both describe the top
		// of the page.
		while (pageList.size()<mPage && m_mbBufEnd < m_mbBufLen) {
			PageContent pageInfo = new PageContent();
			pageInfo.setCurrnetMenuId(currnetMenuId);
			pageInfo.setMenuName(bookMenu.MenuName);
			String strParagraph = "";
			Vector<String> mLines = new Vector<String>();

			pageInfo.setBegin(m_mbBufEnd); // 起始位置
			pageInfo.setPercent(calcuPercent());

			while (mLines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
				byte[] paragraph = readParagraphForward(m_mbBufEnd); // 读取一个段落
				m_mbBufEnd += paragraph.length;
				try {
					strParagraph = new String(paragraph, m_strCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 段落格式处理
				String strReturn = "";
				// Drops the line terminator and remembers it so that, if the paragraph is split
				// across pages, the rewind below can count the terminator's bytes too.
				if (strParagraph.indexOf("\r\n") != -1) {
					strReturn = "\r\n";
					strParagraph = strParagraph.replaceAll("\r\n", "");
				} else if (strParagraph.indexOf("\n") != -1) {
					strReturn = "\n";
					strParagraph = strParagraph.replaceAll("\n", "");
				}else if (strParagraph.indexOf("\\r\\n") != -1) {
					strReturn = "\\r\\n";
					strParagraph = strParagraph.replaceAll("\\r\\n", "");
				}
				// A paragraph that is only a terminator produces no lines, so blank lines vanish
				// on forward paging.
				while (strParagraph.length() > 0) {// 开始转换整个段落
					int nSize = mPaint.breakText(strParagraph, true, width, null);
					mLines.add(strParagraph.substring(0, nSize));
					strParagraph = strParagraph.substring(nSize);
					if (mLines.size() >= mLineCount) {
						break;
					}
				}
				// The page filled up mid-paragraph. The cursor moves back over the unused text and
				// its terminator, so the next page starts at the first word not shown. Example: 70
				// of 100 bytes used, with "\n", moves the cursor back 30.
				if (strParagraph.length() != 0) {// 该段剩余字节
					try {
						m_mbBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				//最后一行时候请求下一章节内容
				if(mLines.size() < mLineCount && m_mbBufEnd >= m_mbBufLen){
					currnetMenuId = currnetMenuId + 1;
					nextMenuId = currnetMenuId;
					try {
						openbookNext(nextMenuId);
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_mbBufEnd = 0;
				}
			}
			pageInfo.setContent(mLines);
			pageList.add(pageInfo);
		}
		return pageList;
	}

	public List<PageContent> pageUp() {
		// A cursor at 0 here means the start is already in use, so paging restarts just before the
		// end of the mapped chapter.
		if (m_mbBufBegin <= 0)
			m_mbBufBegin = m_mbBufLen - 1;
		List<PageContent> pageList = new ArrayList<PageContent>();

		float width = mVisibleWidth;
		while (pageList.size()<mPage && m_mbBufBegin > 0) {
			PageContent pageInfo = new PageContent();
			pageInfo.setCurrnetMenuId(currnetMenuId);
			pageInfo.setMenuName(bookMenu.MenuName);
			pageInfo.setPercent(calcuPrePercent());
			Vector<String> mLines = new Vector<String>();
			String strParagraph = "";
			while (mLines.size() < mLineCount && m_mbBufBegin > 0) {
				Vector<String> paraLines = new Vector<String>();
				byte[] paragraph = readParagraphBack(m_mbBufBegin); // 读取上一段落的原始内容
				m_mbBufBegin -= paragraph.length;
				pageInfo.setBegin(m_mbBufBegin);
				try {
					strParagraph = new String(paragraph, m_strCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Terminators are removed. Unlike pageDown, a blank paragraph is kept as one empty
				// line so spacing matches when paging back.
				strParagraph = strParagraph.replaceAll("\r\n", "");
				strParagraph = strParagraph.replaceAll("\n", "");

				if (strParagraph.length() == 0) {
					paraLines.add(strParagraph);
				}
				while (strParagraph.length() > 0) {
					int nSize = mPaint.breakText(strParagraph, true, width, null);
					paraLines.add(strParagraph.substring(0, nSize));
					strParagraph = strParagraph.substring(nSize);
				}
				// The paragraph's lines are prepended because paragraphs arrive in reverse order.
				mLines.addAll(0, paraLines);

				// Lines in excess of the page are dropped from the top, and the cursor is moved
				// forward by their byte size so the page's begin offset marks its first kept line.
				while (mLines.size() > mLineCount) {
					try {
						m_mbBufBegin += mLines.get(0).getBytes(m_strCharsetName).length;
						mLines.remove(0);
						pageInfo.setBegin(m_mbBufBegin);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Reaching the chapter start with room left opens the previous chapter and
				// continues from its end.
				if (mLines.size() < mLineCount && m_mbBufBegin == 0) {
					currnetMenuId = currnetMenuId - 1;
					perMenuId = currnetMenuId;
					try {
						openbook(perMenuId);
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_mbBufBegin = m_mbBufLen;
					pageInfo.setCurrnetMenuId(currnetMenuId);
				}
			}

			while (mLines.size() > mLineCount) {
				try {
					m_mbBufBegin += mLines.get(0).getBytes(m_strCharsetName).length;
					mLines.remove(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
			pageInfo.setContent(mLines);
			// Pages are inserted at the front so the returned list is in reading order.
			pageList.add(0, pageInfo);
		}

		return pageList;
	}

	public List<PageContent> prePage() throws IOException {
		// null means there is nothing before the start of the first chapter.
		if (perMenuId == 1 && m_mbBufBegin <= 0)
			return null;
		System.out.println(m_mbBufBegin + "-----------m_mbBufBegin" + "=====" + currnetMenuId + "---" + perMenuId);
		// A cursor left at the chapter end by pageUp's chapter switch is treated as the start of a
		// chapter.
		if (m_mbBufBegin == m_mbBufLen) {
			m_mbBufBegin = 0;
		}
		if (m_mbBufBegin <= 0) {
			currnetMenuId = perMenuId;
			if (currnetMenuId == 1) {// 如果是第一页，开始读取结尾处
				m_mbBufBegin = m_mbBufLen;
				m_isfirstPage = true;
			} else {
				currnetMenuId = currnetMenuId - 1;
				perMenuId = currnetMenuId;
				openbook(perMenuId);
				m_mbBufBegin = m_mbBufLen;
			}
		} else {
			// The backward cursor lies in an earlier chapter than the one mapped now, so that
			// chapter is re-mapped before paging back.
			if (perMenuId < currnetMenuId && m_mbBufBegin > 0) {
				openbook(perMenuId);
			}
			m_isfirstPage = false;
		}
		List<PageContent> pageList = pageUp();

		return pageList;
	}

	public List<PageContent> nextPage() throws IOException {
		System.out.println(m_mbBufEnd + "-----------m_mbBufEnd" + "=====" + currnetMenuId);
		List<PageContent> pageList = new ArrayList<PageContent>();
				
		// At the chapter end, the next chapter comes from nextMenuId. If it is the last index,
		// null is returned and the last-page flag is set.
		if (m_mbBufEnd >= m_mbBufLen) {// 章节内容结束
			currnetMenuId = nextMenuId;
			if (currnetMenuId >= menuInfoList.size()) {
				m_islastPage = true;
				return null;
			}
			currnetMenuId = currnetMenuId + 1;
			nextMenuId = currnetMenuId;
			openbookNext(nextMenuId);
			m_mbBufEnd = 0;
		} else {
			m_islastPage = false;
		}
		// The forward cursor is mid-way through a chapter other than the one mapped, so that
		// chapter is re-mapped first.
		if (nextMenuId > currnetMenuId && m_mbBufEnd > 0) {
			openbookNext(nextMenuId);
		}

		pageList.addAll(pageDown());
						
		return pageList;
	}

	/**
	 * Re-paginates forward from the current cursor. It uses openbook, so it neither changes the
	 * failure flag nor writes the preference.
	 */
	public List<PageContent> reFreshPage() throws IOException {
		m_islastPage = false;
		if (nextMenuId > currnetMenuId && m_mbBufEnd > 0) {
			openbook(nextMenuId);
		}
		return pageDown();
	}
	
	
	public void Reprint() {
		mPaint.setTextSize(getM_fontSize());
		mLineCount = (int) (mVisibleHeight  / (getM_fontSize()+getM_fontpadding()));
		mineVisibleHeight = mLineCount*(getM_fontSize()+getM_fontpadding());
		// Sets the forward cursor back to the backward cursor so the next pageDown re-wraps from
		// the current page top using the new line count.
		m_mbBufEnd = m_mbBufBegin;
	}

	/**
	 * Themes 0-5 take the text and background colours from the application arrays. Theme 6 uses
	 * fixed dark colours, and any other value uses theme 0 with a grey title colour. Only the two
	 * text paints are recoloured.
	 */
	public void ResetColor(int themeFlag) {
		switch (themeFlag) {
		case 0:
			m_textColor = ReaderApplication.themeTextColors[0];
			m_backColor = ReaderApplication.themeBackgroundColors[0];
			m_lineColor = ReaderApplication.themeTextColors[0];
			break;
		case 1:
			m_textColor = ReaderApplication.themeTextColors[1];
			m_backColor = ReaderApplication.themeBackgroundColors[1];
			m_lineColor = ReaderApplication.themeTextColors[1];
			break; 
		case 2:
			m_textColor = ReaderApplication.themeTextColors[2];
			m_backColor = ReaderApplication.themeBackgroundColors[2];
			m_lineColor = ReaderApplication.themeTextColors[2];
			break;
		case 3:
			m_textColor = ReaderApplication.themeTextColors[3];
			m_backColor = ReaderApplication.themeBackgroundColors[3];
			m_lineColor = ReaderApplication.themeTextColors[3];
			break;
		case 4:
			m_textColor = ReaderApplication.themeTextColors[4];
			m_backColor = ReaderApplication.themeBackgroundColors[4];
			m_lineColor = ReaderApplication.themeTextColors[4];
			break;
		case 5:
			m_textColor = ReaderApplication.themeTextColors[5];
			m_backColor = ReaderApplication.themeBackgroundColors[5];
			m_lineColor = ReaderApplication.themeTextColors[5];
			break;
		case 6:// 夜间
			m_textColor = ReaderApplication.themeTextColors[4];
			m_backColor = Color.rgb(12, 13, 17);
			m_lineColor = Color.rgb(43, 51, 62);
			break;
		default:
			m_textColor = ReaderApplication.themeTextColors[0];
			m_backColor = ReaderApplication.themeBackgroundColors[0];
			m_lineColor = Color.rgb(160, 160, 160);
			break;
		}
		
		mPaint.setColor(m_textColor);
		mTitlePaint.setColor(m_lineColor);
	}

	public void ClearLine() {
		m_mbBufEnd = 0;
		m_mbBufBegin = 0;
	}

	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}
	public boolean isLoadingPreMenu(){
		// True when the backward cursor is at a chapter start and a chapter before it exists.
		return m_mbBufBegin<=0 && perMenuId>1;
	}

	private boolean nextLoadFailed = false;
	/**
	 * Returns 3 if the last forward chapter failed to load, 2 at the end of the final chapter, 1
	 * at the end of any other chapter, and 0 while text remains.
	 */
	public int isLoadingNextMenu(){
		if(nextLoadFailed){
			return 3;
		}
		if (m_mbBufEnd >= m_mbBufLen) {// 章节内容结束
			if (currnetMenuId >= menuInfoList.size()){
				Log.i("read", "最大章节-->"+menuInfoList.size());
				return 2;
			}
			return 1;
		}
		return 0;
	}

	public float getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
		this.ReSetting();
	}

	public float getM_fontpadding() {
		return m_fontpadding;
	}

	public void setM_fontpadding(int m_fontpadding) {
		this.m_fontpadding = m_fontpadding;
		this.ReSetting();
	}
	/**
	 * Must follow any font size or padding change, because paging reads mLineCount.
	 */
	public void ReSetting(){
		mPaint.setTextSize(getM_fontSize());
		mLineCount = (int) (mVisibleHeight / (getM_fontSize()+getM_fontpadding()));
		mineVisibleHeight = mLineCount*(getM_fontSize()+getM_fontpadding());
	}

	public int getReadstyle() {
		return readstyle;
	}

	public void setReadstyle(int readstyle) {
		this.readstyle = readstyle;
		this.ResetColor(readstyle);
	}

	private int readstyle = 0;
	

}
