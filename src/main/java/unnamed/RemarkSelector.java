/*
 * Keeps one shared selection state for a paged book reader and uses it for three jobs. It lets the
 * user drag out a text range with two handles, draws and hit-tests the notes already saved for the
 * current chapter, and reads paragraphs aloud with TextToSpeech. Touch input flows from
 * beginSelection through onTouchEvent, which moves startWord, endWord and touchedWord across
 * CharHitBox positions of a RemarkStyle built from the BookPager; finishRemark then turns that
 * range into a BookNote shown in a NotePopup. Saved notes are matched to page characters by
 * absolute offsets that start at the pager's m_mbBufBegin and advance line by line. Voice reading
 * reuses the same start and end words to mark the paragraph being read and sets locked, so
 * isSelecting reports false while it runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RemarkSelector {
	/**
	 * Phase of the current gesture; the ACTION_UP branch of onTouchEvent uses this value to choose
	 * between resetting, finishing a remark, or keeping the range as released.
	 */
	private SelectionState state = SelectionState.nul ;
	private RemarkCallback callback ;  
	/**
	 * Single shared instance; the static anchor helpers read its cursorHeight, so they return null
	 * until getInstance has run.
	 */
	private static RemarkSelector instance ;
	/**
	 * True while voice reading runs; it hides the read paragraph from isSelecting, and clearing it
	 * stops the reading.
	 */
	private boolean locked ;
    
	/**
	 * Inclusive ends of the range; when a handle is dragged past the other one, onTouchEvent swaps
	 * the two so startWord does not sit after endWord.
	 */
	private CharHitBox startWord = null ;
	private CharHitBox endWord = null;
	/**
	 * Always one of the two ends, so comparing it with startWord tells onTouchEvent and findWord
	 * which end is moving.
	 */
	private CharHitBox touchedWord = null ;  // 当前拖动的Word
	private BookPager pageFactory ;
	
	/**
	 * Page layout rebuilt by createLayout; findWord, selectRemarkAt, finishRemark and findRemarkAt
	 * read it, so it must be built before they run.
	 */
	private RemarkStyle textLayout ;
	/**
	 * Shared by selection shading, saved notes and handles; each of them sets its own colour or
	 * alpha before drawing.
	 */
	private Paint highlightPaint = new Paint();
	private float touchX = 0, touchY=0;
	private Bitmap magnifierBitmap, backBitmap;
	private Canvas magnifierCanvas, backCanvas;
	private Paint fillPaint;
	private BitmapDrawable magnifierDrawable = null;
	private BitmapDrawable cursorDrawable = null;
	private BitmapDrawable tipDrawable = null;
	private Matrix rotateMatrix = new Matrix();
	private Rect startHandleRect = null, endHandleRect = null;
	private Rect magnifierRect;
	private int handleSide = 0; // 0-非手柄；-1 - 前手柄； 1 - 后手柄
	private int magnifierGap = 0;
	private int cursorWidth=0, cursorHeight=0;
	/**
	 * Copied from the callback in beginSelection; it chooses which screen corners resolveTouchZone
	 * treats as page-turn areas.
	 */
	private int pageMode = 0;
	private PorterDuffXfermode srcInMode;
	private IndexListener indexListener;
	/**
	 * Static so dismissPopup can close it without an instance; only popups opened by
	 * showRemarkPopup are stored here.
	 */
	private static NotePopup remarkPopup;

	/**
	 * 选择区域枚举
	 */
	public enum SelectionState {
		/** 空状态 */
		nul,
		/** 准备阶段 */
		prepare,
		/** 加注阶段 */
		remarking,
		/** 选择阶段 */
		selecting,
		/** 释放阶段 */
		released
	}

	/**
	 * RemarkSelector 的回调接口
	 */
	public interface RemarkCallback {
		/**
		 * 通知UI刷新
		 */
		public void onUpdate() ;

		/**
		 * 传递手柄移动后的状态回调
		 * @param state 当前手柄移动的状态
		 */
		public void onHandle(int state);

		/**
		 * 开始划线回调
		 */
		public void onStartSelect();

		/**
		 * 获取上下文
		 * @return localcontext
		 */
		public Context getContext();

		/**
		 * 获取页面模式，用于判断翻页的触摸区域
		 */
		public int getPageMode();
	}

	public interface IndexListener {

		public void onSelectionIndex(int endLineNum, int startLineNum);

	}

	/**
	 * Lazily creates the one instance on first call; the constructor is private, so this is the
	 * only way to obtain it.
	 */
	public static RemarkSelector getInstance() {
		if (instance == null) {
			instance = new RemarkSelector();
		}
		return instance ;
	}
	
	private RemarkSelector() {
		;
	}


	/**
	 * Stores the callback, then reports whether the tap hit a saved note's tip or text; false
	 * means no saved note was hit and any open popup was dismissed.
	 */
	public boolean onTouch(Context context, BookPager pageFactory, MotionEvent event, int dx, float scrollY, RemarkCallback callback) {
		this.callback = callback;
		if (handleRemarkTouch(context, pageFactory, event, dx, scrollY)) {
			return true;
		}
		return false;
	}


	/**
	 *  处理划线的触摸事件
	 */
	private boolean handleRemarkTouch(Context context, BookPager pageFactory, MotionEvent event, float dx, float scrollY) {
		float tx = event.getX();
		float ty = event.getY();
		// Shifts the screen point into page coordinates using the horizontal offset and the
		// scroll, then truncates it to whole pixels.
		float sx = (int)(tx - dx);
		float sy = (int)(ty - scrollY);

		// Notes are loaded per book and chapter; with none, nothing can be hit and any open popup
		// is closed.
		List<BookNote> notes = NoteStore.getNotes(context, pageFactory.getBookId() + "", pageFactory.currentMenuId);
		if (notes == null || notes.size() == 0) {
			dismissPopup();
			return false;
		}

		// createLayout reads the pageFactory field, not the parameter; until beginSelection,
		// drawRemarks, getTextFrom or startVoice has set it, both lookups below find nothing.
		textLayout = createLayout();
		RectF rect = new RectF();
		BookNote note = getInstance().findRemarkAt(context, pageFactory, notes, sx, sy, rect);

		// The tip icon is tested first, and showRemarkTip always returns true, so a hit on a note
		// with remark text always consumes the touch; otherwise the nearest character decides
		// whether the tap lies inside a saved note.
		if (note != null && note.hasRemark() && (showRemarkTip(context, note, rect, dx, scrollY))) {
			return true;
		} else {
			CharHitBox word = RemarkSelector.getInstance().findWord(sx, sy, true);
			if (word != null) {
				return selectRemarkAt(pageFactory, notes, word, dx, scrollY);
			}
		}

		Log.e("RemarkMgr", "sx:"+sx+",sy:"+sy);
		dismissPopup();
		return false;
	}

	/**
	 * Converts the tip rect from page back to screen coordinates and anchors a RemarkActionMenu at
	 * its horizontal centre, between its top and bottom; this menu is not kept in remarkPopup, so
	 * dismissPopup does not close it.
	 */
	private boolean showRemarkTip(Context context, BookNote note, RectF rect, float dx, float scrollY) {
		float centX = rect.left + rect.width() / 2 + dx;
		float top = rect.top + scrollY;
		float bottom = rect.top + scrollY + rect.height();

		RemarkActionMenu remarkPopup = new RemarkActionMenu(context, centX, top, bottom, note.getNoteId(), 0);
		remarkPopup.show();
		return true;
	}

	private boolean selectRemarkAt(BookPager pageFactory, List<BookNote> notes, CharHitBox word, float dx, float scrollY) {
		// The tapped character's absolute offset is m_mbBufBegin plus the text lengths of all
		// lines above plus its index in its line; e.g. begin 200, lines of 20 and 18 chars above
		// and index 3 give 241.
		int lineNum = word.line.lineIndex;
		int length = 0;
		for (int i = 0; i < lineNum; i++) {
			length += textLayout.lines[i].text.length();
		}

		int index = 0;
		index = length + (pageFactory.m_mbBufBegin+word.index);

		BookNote tempNote = null;
		int menuId = pageFactory.currentMenuId;
		// The first note whose inclusive range (chapter offset plus begin or end index) contains
		// the offset wins; later overlapping notes are not considered.
		for (BookNote note : notes) {
			if (index >= note.getCharIndexInChapter() + note.getBeginIndex() && index <= note.getCharIndexInChapter() + note.getEndIndex()) {
				tempNote = note;
				break;
			}
		}

		if (tempNote != null) {
			RemarkStyle style = word.line.style;
			// A note end that falls outside this page comes back null from findCharAt, and the
			// anchor helper for that side then returns null.
			CharHitBox startWord = findCharAt(style, pageFactory.m_mbBufBegin, pageFactory.m_mbBufEnd, tempNote.getBeginIndex()+tempNote.getCharIndexInChapter());
			CharHitBox endWord = findCharAt(style, pageFactory.m_mbBufBegin, pageFactory.m_mbBufEnd, tempNote.getEndIndex()+tempNote.getCharIndexInChapter());
			PointF pt1 = computeStartAnchor(startWord, endWord);
			PointF pt2 = computeEndAnchor(startWord, endWord);
			List<BookNote> noteList = new ArrayList<BookNote>();
			noteList.add(tempNote);
			// Mode 1 is the value used for an existing note; finishRemark passes 0 for a new
			// range.
			showRemarkPopup(noteList, pt1, pt2, dx, scrollY, true, 1);
			return true;
		}

		dismissPopup();

		return false;
	}



	/**
	 * ***********************************************开始划线
	 */
	 public void beginSelection(BookPager pageFactory, float dx, float dy, MotionEvent event, RemarkCallback callback) {
	    	// A range already in hand (touchedWord set) or a missing callback makes this a no-op,
	    	// so a second long press cannot restart the selection.
	    	if (callback == null || touchedWord != null)
	    		return ;

	    	this.pageFactory = pageFactory;

	    	float tx = event.getX();
			float ty = event.getY();
			float sx = tx - dx;
			float sy = ty - dy;
			Log.e("Remark", "start: x = "+sx+", y="+sy+", dx=" + dx + ", dy=" + dy);

			// The layout is rebuilt for this page, and the touched character becomes all three
			// words, so the range starts one character wide.
			textLayout = createLayout();
			CharHitBox base = findWord(sx, sy, true);
			// No character lies under the finger, so any earlier state is cleared without asking
			// for a redraw.
			if (base == null) {
				reset(false);
				return;
			}

			Log.e("Remark", "start: " + base);

	    	this.callback = callback;
	    	touchedWord = base ;
	    	endWord = touchedWord ;
	    	startWord = touchedWord ;
	    	// prepare marks a range not yet dragged; the first move that reaches another character
	    	// turns it into selecting.
	    	state = SelectionState.prepare ;

	    	Resources res = callback.getContext().getResources();
	    	// Drawables and offscreen bitmaps are loaded for each selection and released again in
	    	// reset.
	    	this.magnifierDrawable = (BitmapDrawable) res.getDrawable(R.drawable.readlib_remark_magnifier_bg);
	    	this.cursorDrawable = (BitmapDrawable) res.getDrawable(R.drawable.readlib_remark_cursor);
	    	magnifierRect = new Rect();
	    	magnifierRect.right = this.magnifierDrawable.getIntrinsicWidth() ;
	    	magnifierRect.bottom = this.magnifierDrawable.getIntrinsicHeight() ;
		    	
	    	magnifierBitmap = Bitmap.createBitmap(magnifierRect.right, magnifierRect.bottom, Bitmap.Config.ARGB_8888);
	    	backBitmap  = Bitmap.createBitmap(magnifierRect.right, magnifierRect.bottom,Bitmap.Config.RGB_565);
	    	magnifierCanvas = new Canvas(magnifierBitmap);
	    	backCanvas = new Canvas(backBitmap);

			fillPaint = new Paint();
	    	fillPaint.setStyle(Paint.Style.FILL);
	    	fillPaint.setFilterBitmap(true);
	    	srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

			magnifierGap = magnifierRect.right/20;
	    	cursorWidth = this.cursorDrawable.getIntrinsicWidth();
	    	cursorHeight = this.cursorDrawable.getIntrinsicHeight();

	    	// Handle rects exist only between this call and reset, which is what hasSelection
	    	// checks.
	    	startHandleRect = new Rect();
	    	layoutStartHandle(base);
	    	endHandleRect = new Rect();
	    	layoutEndHandle(base);

	    	setTouchPoint(tx, ty);
	    	// Page mode is read once per selection, for resolveTouchZone.
	    	pageMode = this.callback.getPageMode();
	    	this.callback.onStartSelect();
	    	this.callback.onUpdate();
	    }
	 
	    /**
	     * Places the start handle directly above the character, centred on its left edge; e.g. a
	     * char at left 100 and top 300 with a 40x60 cursor gives the rect 80,240 to 120,300.
	     */
	    private void layoutStartHandle(CharHitBox base) {
	    	RectF rect = base.rect;
	    	int left = (int)(rect.left - cursorWidth/2);
			int top = (int)(rect.top- cursorHeight);
			int bottom = (int)(rect.top);
			startHandleRect.set(left, top, left+cursorWidth, bottom);
		}

		/**
		 * Mirror of layoutStartHandle: the end handle hangs below the character, centred on its
		 * right edge.
		 */
		private void layoutEndHandle(CharHitBox base) {
			RectF rect = base.rect;
			int left = (int)(rect.right - cursorWidth/2);
			int top = (int)(rect.bottom);
			int bottom = (int)(rect.bottom + cursorHeight);
			endHandleRect.set(left, top, left+cursorWidth, bottom);
		}

		private void setTouchPoint(float x, float y) {
			this.touchX = x;
			this.touchY = y;
		}
	    
	    /**
	     * Voice reading also sets touchedWord, so locked is checked to keep that highlight from
	     * counting as a user selection.
	     */
	    public boolean isSelecting() {
			return touchedWord != null && !locked ;		
		}
	    
	    public boolean isReleased() {
			return state == SelectionState.released ;
		}

	/**
	 * 获取触摸的限制区域
	 *
	 * @param x x
	 * @param y y
	 *
	 * @return -1 : pre, 1 : next, 0 : stage
	 */
	private int resolveTouchZone(float x, float y) {
		AppPaths paths = AppPaths.getInstance(callback.getContext());
		int width = paths.getScreenWidth();
		int height = paths.getScreenHeight();
		// Corner zones are one font size deep; e.g. a 1080x1920 screen and a 40px font give x at
		// least 1040 and y at least 1880 for the bottom-right zone.
		float thresho = pageFactory.getM_fontSize();
		float bx = width - thresho;
		float tx = thresho;
		float ty = thresho;
		float by = height - thresho;

		if (pageMode == 0) {
			// 仅处理屏幕右下角与左上角
			if (x >= bx && y >= by) {
				// 右下角
				return 1;
			} else if (x <= tx && y <= ty) {
				// 左上角上一页
				return -1;
			}
		} else {
			// 下方两角为下一页，上方两角为上一页
			if (x >= bx && y >= by || x <= tx && y >= by) {
				return 1;
			} else if (x <= tx && y <= ty || x >= bx && y <= ty) {
				return -1;
			}
		}

		return 0;
	}
	    
	    /**
	     * Hit-tests both handle rects in page coordinates and, on a hit, makes that end the moving
	     * word and records handleSide; returns false when there is no range or the touch misses
	     * both rects.
	     */
	    public boolean onHandleDown(float dx, float dy, MotionEvent ev) {
			boolean drawStart = hasCursor(startWord);
			boolean drawEnd = hasCursor(endWord);
			if (!drawStart && !drawEnd) {
				return false;
			}
	    	
			float tx = ev.getX();
			float ty = ev.getY();
			int x = (int)(tx - dx);
			int y = (int)(ty - dy);
			if (drawStart && startHandleRect.contains(x, y)) {
				touchedWord = startWord;
				state = SelectionState.selecting;
				handleSide = -1;
				return true;
			} else if (drawEnd && endHandleRect.contains(x, y)) {
				touchedWord = endWord;
				state = SelectionState.selecting;
				handleSide = 1;
				return true;
			}

			return false;
		}
	    
	    /**
	     * Drives a selection gesture: dx and dy are the raw touch point, and scrollX, scrollY
	     * shift it into page coordinates. Returns true when the event moved the range, hit a
	     * handle, or ended or cancelled the gesture.
	     */
	    public boolean onTouchEvent(float dx, float dy, int event, float scrollX, float scrollY) {
	    	if (callback == null || touchedWord == null) return false ;

	    	setTouchPoint(dx, dy);
	    	
	    	float x = dx - scrollX;
	    	float y = dy - scrollY;
			if (event == MotionEvent.ACTION_MOVE) {
				// A down that missed both handles sets the state to nul, so moves are ignored
				// until the finger lifts.
				if (state == SelectionState.nul) {
					return false;
				} else {
					dismissPopup();
				}
				
				// While a handle is dragged, the finger rests on the handle image, which sits
				// above the start or below the end, so the probe point is moved half a cursor
				// height back toward the text row.
				if (handleSide != 0 && state == SelectionState.selecting) {
					if (handleSide == -1) {
						y += cursorHeight/2;
					} else {
						y -= cursorHeight/2;
					}
				}
				
				// The search is anchored on the fixed end of the range; findWord returns
				// touchedWord itself when nothing is found.
				CharHitBox base = findWord(x, y, false);
				// Still on the same character: only the page-turn corner is reported, in screen
				// coordinates, and the view is redrawn.
				if (base == touchedWord) {
					notifyCallback(dx, dy);
					this.callback.onUpdate();
					return false;
				}

				if (state == SelectionState.prepare) {
					state = SelectionState.selecting ;
				}
				
				// Dragging one end past the other swaps their roles; e.g. when the start passes
				// the end, the old end becomes the start and the finger now moves the end.
				// handleSide drops to 0, so the probe offset above no longer applies.
				if (touchedWord == startWord) {
					if (base.isBefore(endWord)) {
						touchedWord = base ;
						startWord = touchedWord;
					} else {
						startWord = endWord ;
						touchedWord = base ;
						endWord = touchedWord ;
						handleSide = 0;
					}
				} else {
					if (base.isBefore(startWord)) {
						endWord = startWord ;
						touchedWord = base ;
						startWord = touchedWord ;
						handleSide = 0;
					} else {
						touchedWord = base ;
						endWord = touchedWord ;
					}	
				}
				
				// Handles follow the new ends, and onHandle(0) reports that no page-turn corner is
				// active once the range changes.
				layoutStartHandle(startWord);
				layoutEndHandle(endWord);
				
				this.callback.onHandle(0);
				this.callback.onUpdate();
				return true;
			} else if (event == MotionEvent.ACTION_DOWN) {
				// A new touch that hits neither handle sets the state to nul, so the lift that
				// follows resets the selection.
				int px = (int) x, py = (int) y;
				if (startHandleRect.contains(px, py)) {
					touchedWord = startWord;
					state = SelectionState.selecting;
					handleSide = -1;
					return true;
				} else if (endHandleRect.contains(px, py)) {
					touchedWord = endWord;
					state = SelectionState.selecting;
					handleSide = 1;
					return true;
				}
				state = SelectionState.nul;
			}else if (event == MotionEvent.ACTION_UP) {
				// nul clears everything; remarking builds the note and then clears; prepare or
				// selecting builds the note, shows its popup and keeps the range as released.
				if (state == SelectionState.nul) {
					reset(true);
				} else if (state == SelectionState.remarking) {
					finishRemark(scrollX, scrollY);
					reset(true);
				} else if (state == SelectionState.prepare || state == SelectionState.selecting) {
					finishRemark(scrollX, scrollY);
					state = SelectionState.released ;
					this.callback.onHandle(0);
					this.callback.onUpdate();
				}
				handleSide = 0;
				return true;
			} else if (event == MotionEvent.ACTION_CANCEL) {
				reset(true);
				return true;
			}

			return false;
		}
	    
	    public boolean isLocked() {
			return locked;
		}

		/**
		 * Only the change from locked to unlocked stops reading, which also clears the read
		 * paragraph through reset; stopVoice runs while locked is still true.
		 */
		public void setLocked(boolean locked) {
			if (this.locked && !locked) stopVoice();
			this.locked = locked;
		}
		
		/**
		 * Returns every selection field to its empty value, recycles the offscreen bitmaps and
		 * closes the stored popup. The callback receives onHandle(0), plus onUpdate only when
		 * isNotifyCall is true, and is then dropped, so touch events are ignored until a new
		 * callback arrives.
		 */
		public void reset(boolean isNotifyCall) {
			endWord = null;
			startWord = null;
			touchedWord = null;
	    	state = SelectionState.nul;
	    	setTouchPoint(0, 0);
	    	tipDrawable = null ;
	    	cursorDrawable = null;
			magnifierDrawable = null;
			magnifierRect = null ;
			cursorHeight = cursorWidth = 0;
			endHandleRect = startHandleRect = null ;
			handleSide = 0;
			pageMode = 0;
			
			if (callback != null) {
				callback.onHandle(0);
				if (isNotifyCall) {
					callback.onUpdate();
				}
				callback = null;
			}

			if (magnifierBitmap != null) {
				magnifierBitmap.recycle();
				magnifierBitmap = null;
			}
			if (backBitmap != null) {
				backBitmap.recycle();
				backBitmap = null;
			}
			magnifierCanvas = null;
			backCanvas = null;
			fillPaint = null ;
			srcInMode = null;
	    	dismissPopup();
		}
		
		/**
		 * With isNear it looks for the character at the point; otherwise it looks for the
		 * character nearest the point, measured against the end that is not being dragged. A miss
		 * yields touchedWord, so null only comes back when there is no layout or no current word.
		 */
		public CharHitBox findWord(float x, float y, boolean isNear) {
			if (textLayout == null) return null ;
			
			CharHitBox word;
			if (isNear) {
				word = textLayout.findCharAt(touchedWord, x, y);
			} else {
				word = touchedWord == startWord ? textLayout.findNearestChar(endWord, x, y) : textLayout.findNearestChar(startWord, x, y);
			}
			if (word == null) {
				return touchedWord ;
			}
			
			return word ;
		}
		
		/**
		 * Builds a fresh RemarkStyle from the pager's current lines and metrics on each call;
		 * returns null until a pageFactory has been set.
		 */
		public RemarkStyle createLayout() {
			BookPager pageFactory = this.pageFactory ;
			if (pageFactory == null) return null ;
			
			return new RemarkStyle(
					pageFactory.getM_lines(),
					pageFactory.currentMenuId,
					pageFactory.getIsAddTitle(),
					pageFactory.getM_fontSize(),
					pageFactory.getM_fontpadding(),
					pageFactory.getMarginWidth(), 
					pageFactory.getMarginHeight(), 
					pageFactory.getContentTitleSize(), 
					pageFactory.getTitleLineCount());
		}
	    
	    /**
	     * Draws the live selection shading, shifted by the scroll offsets; it always returns true.
	     */
	    public boolean draw(Context context, Canvas canvas, float scrollX, float scrollY) {
			if (touchedWord == null) return true;

	    	boolean drawStart = hasCursor(startWord);
			boolean drawEnd = hasCursor(endWord);
			
			// The highlight colour is reset on every frame because drawRemarks and drawHandles
			// change the same paint.
			prepareHighlight(context);
			
			if (!drawStart && !drawEnd) {
				return true ;
			}

			int saveCount = canvas.save();
			canvas.translate(scrollX, scrollY);

			drawCursors(canvas, drawStart, drawEnd, state);
			
	        canvas.restoreToCount(saveCount);

	        return true ;
		}

	    private void prepareHighlight(Context context) {
			// 半透明的高亮色
			highlightPaint.setColor(1009404256);
		}

		/**
		 * Paints every saved note of the current chapter over the page lines, and a tip icon where
		 * a note with remark text ends.
		 */
		public void drawRemarks(Context context, BookPager pageFactory, Canvas canvas, float dx, float scrollY) {
			this.pageFactory = pageFactory;
	    	List<BookNote> notes = NoteStore.getNotes(context, pageFactory.getBookId() + "", pageFactory.currentMenuId);
	    	if (notes == null || notes.size() == 0) {
	    		Log.e("RemarkMgr", "size is 0");
	    		return;
	    	}
	    	
	    	Log.e("RemarkMgr", "size:"+notes.size());
	    	RemarkStyle textLayout = createLayout();
	    	RemarkLine[] lineArray = textLayout.lines;
	    	int length = 0;
	    	int menuId = pageFactory.currentMenuId;
			int saveCount = canvas.save();
			for (BookNote note : notes) {
				// Absolute range of the note within the chapter, inclusive at both ends.
				int startPos = note.getBeginIndex() + note.getCharIndexInChapter();
				int endPos = note.getEndIndex() + note.getCharIndexInChapter();
				int isRemark = note.getColorType();// 颜色
				// colorType indexes the application's list of note colours.
				highlightPaint.setColor(ReaderApplication.notesColors.get(isRemark));
				// 每条笔记都从0开始计数
				length = 0;
				for (int lineNum = 0; lineNum < lineArray.length; lineNum++) {
					CharHitBox[] lineChars = lineArray[lineNum].chars; //该行的字符
					if(lineChars == null) {
						Log.e("RemarkMgr", "length is null");
						continue;
					} else if(lineNum == 0) { // 第一行
						length += pageFactory.m_mbBufBegin;
					} else {
						length++;
					}
					
					int stride = length+lineChars.length-1; //结束字符的位置

					// Only lines that overlap the note are painted, in four cases: the note covers
					// the whole line, lies inside it, starts in it and runs on, or ends in it.
					if(endPos >= length && startPos < stride ) { //设置范围内
						if(startPos < length && endPos >= stride ){ // 标红行从前面越界
							// A line containing the double full-width-space indent starts its
							// highlight at index 2, which skips the indent.
							if(lineArray[lineNum].text.contains("　　")) {
								textLayout.drawSpan(canvas, SelectionState.remarking, lineChars, 2, lineChars.length-1, highlightPaint);
							} else {
								textLayout.drawSpan(canvas, SelectionState.remarking, lineChars, 0, lineChars.length-1, highlightPaint);
							}

							// The tip is drawn only when the note ends exactly on this line's last
							// character.
							if(endPos == stride && note.hasRemark()) {
								textLayout.drawTip(canvas, lineChars, endPos - length - 1, getTipDrawable(context).getBitmap());
							}
						} else if(startPos >= length && endPos < stride) { // 标红行内
							textLayout.drawSpan(canvas, SelectionState.remarking, lineChars, startPos-length, endPos-length,highlightPaint);

							if(note.hasRemark()) {
								textLayout.drawTip(canvas, lineChars, endPos - length, getTipDrawable(context).getBitmap());
							}
						} else if(startPos >= length) { // 标红行从后面越界
							textLayout.drawSpan(canvas, SelectionState.remarking, lineChars, startPos-length, lineChars.length-1, highlightPaint);
						} else if(endPos < stride) {
							if(lineArray[lineNum].text.contains("　　")) {
								textLayout.drawSpan(canvas, SelectionState.remarking, lineChars, 2, endPos-length, highlightPaint);
							} else {
								textLayout.drawSpan(canvas, SelectionState.remarking, lineChars, 0, endPos-length, highlightPaint);
							}

							if(note.hasRemark()) {
								textLayout.drawTip(canvas, lineChars, endPos - length, getTipDrawable(context).getBitmap());
							}
							// A note that ends on this line cannot reach later lines, so the scan
							// stops.
							break;
						}
					}
					
					length = stride;
				}
			}

			canvas.restoreToCount(saveCount);

		}

		/** 查找划过线的Tip点击后的范围 */

		public BookNote findRemarkAt(Context context, BookPager pageFactory, List<BookNote> notes, float dx, float dy, RectF rect) {
	    	// Returns the first note with remark text whose tip icon contains the page point dx,
	    	// dy, and copies that icon's rect into rect. Lines and offsets are walked as in
	    	// drawRemarks, over the layout last stored in the field.
	    	if (notes == null || notes.size() == 0) return null;

			RemarkStyle textLayout = this.textLayout;
	    	if (textLayout == null) return null;
			
	    	RemarkLine[] lineArray = textLayout.lines;
	    	int length = 0;
	    	for (BookNote note : notes) {
				int startPos = note.getBeginIndex()+note.getCharIndexInChapter();
				int endPos = note.getEndIndex() + note.getCharIndexInChapter();
				for (int lineNum = 0; lineNum < lineArray.length; lineNum++) {
					CharHitBox[] lineChars = lineArray[lineNum].chars; //该行的字符
					if(lineChars == null) {
						Log.e("RemarkMgr", "findRemarkTip length is null");
						continue;
					} else if(lineNum == 0 ) {
						length = pageFactory.m_mbBufBegin;
					} else {
						length++;
					}
								
					int stride = length+lineChars.length-1;
					
					// A line can hold the tip when the note ends inside it, or starts earlier and
					// ends on the line's last character.
					if((startPos >= length && endPos < stride )
							|| ((endPos >= length && endPos < stride )
									|| (startPos < length && endPos == stride ))) {
						RemarkStyle style = textLayout;
						int offset = endPos - length;
						if (note.hasRemark()) {
							// The tip is looked for one character before the end offset.
							RectF tipRect = style.tipRect(lineChars, offset-1, getTipDrawable(context).getBitmap(), dx, dy);
							if (tipRect != null) {
								rect.set(tipRect);
								return note;
							}
						}

					}
					
					length = stride;
				}
			}

			return null;
		}

		/**
		 * Loads the tip drawable once and caches it until reset clears it.
		 */
		public BitmapDrawable getTipDrawable(Context context) {
			if(tipDrawable == null) {
				tipDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.readlib_remark_tip);
			}
			return tipDrawable;
		}

		/**
		 * Draws the handle bitmaps for the current ends, except in the remarking state.
		 */
		public void drawHandles(Canvas canvas) {
			drawHandlesWith(canvas, highlightPaint);
		}

		private void drawHandlesWith(Canvas canvas, Paint paint) {
			if (state != SelectionState.remarking) {
				boolean drawStart = hasCursor(startWord);
				boolean drawEnd = hasCursor(endWord);

				// Full alpha makes the bitmaps opaque; prepareHighlight restores the translucent
				// colour on the next draw.
				paint.setAlpha(255);
				if (drawStart) {
					drawStartCursor(canvas, paint);
				}

				if (drawEnd) {
					drawEndCursor(canvas, paint);
				}
			}
		}

		/**
		 * Selects and returns the paragraph that starts at line menuId of the current page, which
		 * is a line index here. A line without chars is skipped once, then lines are appended
		 * until one without chars or one containing the double full-width-space indent. startWord
		 * and endWord become its first and last chars with state selecting, and the listener
		 * receives the last and first line indexes. Returns null past the page end.
		 */
		public String getTextFrom(BookPager pageFactory, int menuId, IndexListener listener) {
			StringBuilder sb = new StringBuilder();
			indexListener = listener;
			this.pageFactory = pageFactory;
			RemarkStyle textLayout = createLayout();
			RemarkLine[] lineArray = textLayout.lines;

			int length = lineArray.length;
			if (menuId > length - 1 ) {
				return null;
			}

			if (lineArray[menuId].chars == null) {
				menuId++;
			}
			if (menuId > length - 1 || lineArray[menuId].chars == null) {
				return null;
			}
			touchedWord = lineArray[menuId].chars[0];
			startWord = touchedWord;
			sb.append(lineArray[menuId].text);

			int j = menuId;

			for (int i = menuId+1; i < length; i++) {

				if (lineArray[i].chars == null) {
					break;
				}

				if (lineArray[i].text.contains("　　")) {
					break;
				} else {
					sb.append(lineArray[i].text);
					j = i;
				}

			}

			endWord = lineArray[j].chars[lineArray[j].text.length()-1];
			state = SelectionState.selecting;
			if (listener != null) {
				listener.onSelectionIndex(j, menuId);
			}

			return sb.toString();
		}

		private void drawCursors(Canvas canvas, boolean drawStart, boolean drawEnd, SelectionState current) {
			drawCursorsWith(canvas, drawStart, drawEnd, current, highlightPaint);
		}

		/**
		 * drawSelection is called on the start's line style when a start exists, otherwise on the
		 * end's; a missing end is passed as null.
		 */
		private void drawCursorsWith(Canvas canvas, boolean drawStart, boolean drawEnd, SelectionState current, Paint paint) {
			if (drawStart && drawEnd) {
				startWord.line.style.drawSelection(canvas, current, startWord, endWord, paint);
			} else if (drawStart) {
				startWord.line.style.drawSelection(canvas, current, startWord, null, paint);
			} else if (drawEnd) {
				endWord.line.style.drawSelection(canvas, current, null, endWord, paint);
			}
		}

		private void drawStartCursor(Canvas canvas, Paint paint) {
			canvas.drawBitmap(cursorDrawable.getBitmap(), startHandleRect.left, startHandleRect.top, paint);
		}

		/**
		 * The end handle reuses the start cursor image turned 180 degrees about its own centre and
		 * then moved to the top-left of endHandleRect.
		 */
		private void drawEndCursor(Canvas canvas, Paint paint) {
			rotateMatrix.reset();
			rotateMatrix.postRotate(180, cursorWidth/2, cursorHeight/2);
			rotateMatrix.postTranslate(endHandleRect.left, endHandleRect.top);
			canvas.drawBitmap(cursorDrawable.getBitmap(), rotateMatrix, paint);
		}
		
		/**
		 * Reports which page-turn corner, if any, the finger is in; x and y are screen coordinates
		 * here.
		 */
		private void notifyCallback(float x, float y) {
			if (touchedWord == null) {
				callback.onHandle(0);
				return;
			}
			
			int direction = resolveTouchZone(x, y);
			if (direction == 0) {
				callback.onHandle(0);
			} else {
				callback.onHandle(direction);
			}
		}
		
		/**
		 * Gives an anchor above the start only when the moving word and the start share the same
		 * layout object; otherwise returns null.
		 */
		private PointF getStartTipPoint() {
			boolean isTouchPage = touchedWord.line.style == startWord.line.style;
			if (isTouchPage) {
				return computeStartAnchor(startWord, endWord);
			}
			
			return null ;
		}

		/**
		 * Popup point above the start's line: x is midway between the start's left edge and the
		 * right edge of the end, or of the line's last char when the end lies elsewhere; e.g. 100
		 * and 300 give 200. y is one cursor height above the start's top.
		 */
		public static PointF computeStartAnchor(CharHitBox start, CharHitBox end) {
			if (start == null || instance == null) {
				return null;
			}

			CharHitBox endWord = end;
			if (endWord == null || start.line != endWord.line) {
				endWord = start.line.chars[start.line.chars.length - 1];
			}

			float x = (endWord.rect.right + start.rect.left) / 2;
			float y = start.rect.top - instance.cursorHeight;
			return new PointF(x, y);
		}

		private PointF getEndTipPoint() {
			boolean isTouchPage = touchedWord.line.style == endWord.line.style;
			if (isTouchPage) {
				return computeEndAnchor(startWord, endWord);
			}
			
			return null;
		}

		/**
		 * Mirror for the end: x is midway between the line's first char (or the start, when it is
		 * on the same line) and the end's right edge; y is one cursor height below the end's
		 * bottom.
		 */
		public static PointF computeEndAnchor(CharHitBox start, CharHitBox end) {
			if (end == null || instance == null) {
				return null;
			}

			CharHitBox startWord = start;
			if (startWord == null || startWord.line != end.line) {
				startWord = end.line.chars[0];
			}

			float x = (end.rect.right + startWord.rect.left) / 2;
			float y = end.rect.bottom + instance.cursorHeight;
			return new PointF(x, y);
		}

	/**
	 * Maps an absolute chapter offset to its character on the page, or to null when the offset
	 * lies outside [mBufBegin, mBufEnd) or on no line; e.g. begin 100 with a 10-char first line
	 * maps 105 to chars[5] of that line.
	 */
	public static CharHitBox findCharAt(RemarkStyle style, int mBufBegin, int mBufEnd, int index) {
    	if (style.lines == null || style.lines.length == 0) {
    		return null;
    	}
    	
		RemarkLine firstLine = style.lines[0];
		RemarkLine lastLine = style.lines[style.lines.length-1];
		if (index < mBufBegin || index >= mBufEnd) {
			return null;
		}
		
		RemarkLine localLine = null ;
		int length = 0;
	    	RemarkLine[] lineArray = style.lines;
	    	for (int i=0; i < lineArray.length; i++) {
	    		localLine = lineArray[i];
	    		CharHitBox[] lineChars = lineArray[i].chars;
	    		if (lineChars == null) {
	    			Log.e("RemarkMgr","length is null");
	    			continue;
	    		}
	    		
	    		if(i == 0) {
					length += mBufBegin;
				} else {
					length++;
				}
	    		
	    		int stride = length+lineChars.length-1;
	    		if (index >= length && index <= stride) {
					return localLine.chars[index - length];
	    		}
	    		
	    		length = stride;
			}

		return null ;
	}
	    
	    /**
	     * Turns the current range into a new BookNote and, unless the state is remarking, shows it
	     * in a mode-0 popup at the anchors of the visible ends.
	     */
	    private void finishRemark(float scrollX, float scrollY) {
	    	Log.e("RemarkMgr", "flag:"+state);
	    	if (this.touchedWord == null) {
	    		Log.e("RemarkMgr", "mCurWord is null");
				return;
			}
			
	    	if (pageFactory == null) {
	    		Log.e("RemarkMgr", "pagefactory is null");
	    		return;
	    	}
			
			List<BookNote> noteList = new ArrayList<BookNote>();
			
			PointF pt1 = getStartTipPoint();
			PointF pt2 = getEndTipPoint();
			
			// Text is cut from the line texts, including both end chars, with the whole lines in
			// between.
			StringBuilder sb = new StringBuilder();
			int mBufBegin = pageFactory.m_mbBufBegin;
			int mBufEnd = pageFactory.m_mbBufEnd;
			int menuId = pageFactory.currentMenuId;
			int startIndex = startWord.line.lineIndex;
			int endIndex = endWord.line.lineIndex;
			if (startIndex == endIndex) {
				sb.append(textLayout.lines[startIndex].text.substring(startWord.index, endWord.index+1));
			} else {
				for (int i=startIndex; i<=endIndex; i++) {
					if (i == startIndex) {
						sb.append(textLayout.lines[i].text.substring(startWord.index));
					} else if (i == endIndex) {
						sb.append(textLayout.lines[i].text.substring(0, endWord.index+1));
					} else {
						sb.append(textLayout.lines[i].text);
					}
				}
			}
			// Offsets add the text lengths of the lines above to m_mbBufBegin and the in-line
			// index; e.g. begin 1000, one 20-char line above and index 5 give 1025. The end offset
			// is inclusive.
			int length = 0;
	    	int length2= 0;
	    	for (int i = 0; i < startIndex; i++) {

	    		length += textLayout.lines[i].text.length();

			}
	    	
	    	for (int i = 0; i < endIndex; i++) {
				length2 += textLayout.lines[i].text.length();
	    		
	    	}
	    	
	    	int startTemp = (startWord.index+(mBufBegin));
	    	startTemp += length;
	    	
	    	int endTemp = (mBufBegin)+endWord.index;
	    	endTemp += length2;
	    	BookNote note = new BookNote(String.valueOf(pageFactory.getBookId()));
	    	// The page's buffer bounds are stored with the note.
	    	note.contentStart = pageFactory.m_mbBufBegin;
	    	note.contentEnd = pageFactory.m_mbBufEnd;
			note.setRange(menuId, 0, startTemp, endTemp, 0, sb.toString());
			noteList.add(note);
			// True when the start was the end being moved.
			boolean isTouchPage = touchedWord == startWord;
			if (state == SelectionState.remarking) {
				Log.e("RemarkMgr", "string:"+sb.toString());
			} else {
				showRemarkPopup(noteList, pt1, pt2, scrollX, scrollY, isTouchPage, 0);
				Log.e("RemarkMgr", "string:"+sb.toString());
			}
	    }

	/**
	 * Opens a NotePopup for the notes between the two anchors. If the open popup is in mode 1,
	 * this call only closes it and returns; any other open popup is replaced. The anchors are
	 * shifted into screen coordinates in place, so the caller's PointF objects change.
	 */
	public void showRemarkPopup(List<BookNote> remarks, PointF pt1, PointF pt2, float scrollX, float scrollY, boolean isTouchPage, int mode) {
		if (remarkPopup != null) {
			if (remarkPopup.getMode() == 1)  {
				dismissPopup();
				return;
			}

			dismissPopup();
		}

		if (pt1 != null) {
			pt1.x = pt1.x + scrollX;
			pt1.y = pt1.y + scrollY;
		}


		if (pt2 != null) {
			pt2.x = pt2.x + scrollX;
			pt2.y = pt2.y + scrollY;
		}

		remarkPopup = new NotePopup(callback.getContext(), pt1, pt2, isTouchPage);
		remarkPopup.setOnSelectedListener(new NotePopup.NotePopupCallback() {

			@Override
			public void onSelected(int action) {
				// Action 2 clears the selection, action 3 leaves it as it is, and any other action
				// redraws and then clears it.
				if (action == 2) {
					if (instance != null) {
						instance.reset(true);
					}
				} else if (action != 3) {
					callback.onUpdate();
					if (instance != null) {
						instance.reset(true);
					}
				}
			}
		});
		remarkPopup.showNotes(remarks, mode);
	}

	/**
	 * Closes the stored popup and reports whether one was open.
	 */
	public static boolean dismissPopup() {
		if (remarkPopup != null) {
			remarkPopup.dismiss();
			remarkPopup = null;
			return true;
		}
		return false;
	}
	    
	    private boolean hasCursor(CharHitBox word) {
			return word != null ;
		}

	/** 选择区和两端手柄都已排好 */
	public boolean hasSelection() {
		// Handle rects are created only by beginSelection, so a voice-reading highlight does not
		// count as a selection.
		return startWord != null && endWord != null && startHandleRect != null && endHandleRect != null;
	}

	/** 划线菜单是否正在显示 */
	public static boolean isMenuShowing() {
		return remarkPopup != null && remarkPopup.isShowing();
	}

	// ------------------------------------------------------------------ 语音朗读

	private TextToSpeech speech;
	/**
	 * Set once the engine's onInit reports success; until then text waits in pendingText, which
	 * keeps only the latest request.
	 */
	private boolean speechReady;
	private String pendingText;
	private Activity voiceActivity;
	/**
	 * Progress callbacks are posted here so the next paragraph and the failure toasts run on the
	 * main thread.
	 */
	private Handler voiceHandler = new Handler(Looper.getMainLooper());

	/** 是否在语音朗读（朗读时锁定划线） */
	public boolean isVoiceReading() {
		return locked;
	}

	/**
	 * 从本页第 line 行所在的段落开始朗读，朗读的段落标为选中；读完一段接着读下一段，
	 * 本页读完后翻到下一页继续。
	 *
	 * @return 正在朗读的文字，本页已无可读内容时为null
	 */
	public String startVoice(BookPager pageFactory, int line, Activity activity) {
		// Locks selection, highlights the paragraph from the given line and speaks it; when
		// nothing is left on the page it moves on through turnVoicePage. The activity receives
		// index updates only if it implements IndexListener.
		this.pageFactory = pageFactory;
		this.voiceActivity = activity;
		locked = true;
		IndexListener listener = activity instanceof IndexListener ? (IndexListener) activity : null;
		String text = getTextFrom(pageFactory, line, listener);
		if (text == null) {
			turnVoicePage();
			return null;
		}
		speak(text);
		return text;
	}

	/**
	 * The engine is created on first use with the application context; text requested before init
	 * finishes is spoken from onInit, and only if reading was not stopped in the meantime.
	 */
	private void speak(String text) {
		if (speech == null) {
			pendingText = text;
			speech = new TextToSpeech(voiceActivity.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					speechReady = status == TextToSpeech.SUCCESS;
					if (!speechReady) {
						speech = null;
						voiceFailed(status);
						return;
					}
					speech.setOnUtteranceProgressListener(progressListener);
					if (pendingText != null && locked) {
						String pending = pendingText;
						pendingText = null;
						speakNow(pending);
					}
				}
			});
		} else if (!speechReady) {
			pendingText = text;
		} else {
			speakNow(text);
		}
	}

	private void speakNow(String text) {
		applyVoiceSettings();
		// QUEUE_FLUSH drops anything still queued; the utterance id is the value the progress
		// listener callbacks receive.
		int result = speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "voice");
		if (result != TextToSpeech.SUCCESS) {
			voiceFailed(result);
		}
	}

	/** 语速（speed_preference，滑块进度0~100，50为正常语速）和发音人（item/voice） */
	private void applyVoiceSettings() {
		// The slider's 0 to 100 maps linearly onto a speech rate of 0.5 to 1.5; e.g. 50 gives 1.0
		// and 80 gives 1.3.
		String speed = PrefUtil.getString(voiceActivity, "speed_preference");
		int progress = StringUtils.isEmpty(speed) ? 50 : StringUtils.toInt(speed);
		speech.setSpeechRate((progress + 50) / 100f);
		speech.setLanguage(Locale.CHINA);
		// The stored index picks a name fragment from the voice array, and the first installed
		// voice whose name contains it is used; an out-of-range index or no voice list leaves the
		// default voice.
		int index = PrefUtil.getInt(voiceActivity, "item", "voice", 0);
		String[] voicers = voiceActivity.getResources().getStringArray(R.array.voicer_cloud_values);
		if (index < voicers.length && speech.getVoices() != null) {
			for (Voice voice : speech.getVoices()) {
				if (voice.getName().contains(voicers[index])) {
					speech.setVoice(voice);
					break;
				}
			}
		}
	}

	private UtteranceProgressListener progressListener = new UtteranceProgressListener() {
		@Override
		public void onStart(String utteranceId) {
		}

		@Override
		public void onDone(String utteranceId) {
			voiceHandler.post(new Runnable() {
				@Override
				public void run() {
					// Each finished utterance starts the next paragraph.
					readNextParagraph();
				}
			});
		}

		@Override
		public void onError(String utteranceId) {
			// The one-argument error callback is routed to the code-based one with the generic
			// ERROR code.
			onError(utteranceId, TextToSpeech.ERROR);
		}

		@Override
		public void onError(String utteranceId, final int errorCode) {
			voiceHandler.post(new Runnable() {
				@Override
				public void run() {
					voiceFailed(errorCode);
				}
			});
		}
	};

	private void readNextParagraph() {
		// Stopped reading or a cleared range ends the chain; otherwise reading resumes on the line
		// after the last one read.
		if (!locked || endWord == null || pageFactory == null) {
			return;
		}
		startVoice(pageFactory, endWord.line.lineIndex + 1, voiceActivity);
	}

	/** 本页读完：本章还有下一页或下一章已在本地时翻页继续，否则结束朗读 */
	private void turnVoicePage() {
		int next = pageFactory.isLoadingNextMenu();
		if (next == 0 || (next == 1 && pageFactory.isChapterLoaded(pageFactory.currentMenuId + 1))) {
			try {
				pageFactory.nextPage();
				startVoice(pageFactory, 0, voiceActivity);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(voiceActivity, "语音朗读已结束", Toast.LENGTH_SHORT).show();
		setLocked(false);
	}

	/**
	 * Any engine or speaking failure shows its code and unlocks, which stops speech and clears the
	 * highlight.
	 */
	private void voiceFailed(int code) {
		if (voiceActivity != null) {
			Toast.makeText(voiceActivity, "语音合成失败，请重试：" + code, Toast.LENGTH_LONG).show();
		}
		setLocked(false);
	}

	/** 停止朗读并清除朗读段落的选中 */
	private void stopVoice() {
		// Clearing pendingText keeps an engine that is still initialising from speaking once it is
		// ready.
		pendingText = null;
		if (speech != null) {
			speech.stop();
		}
		reset(false);
	}

	}
