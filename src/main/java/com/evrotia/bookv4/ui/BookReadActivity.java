/*
 * Shows one book chapter page by page on a full-screen view that either slides (ScrollPageView,
 * effect setting "0") or curls (CurlPageView, setting "2"), and hands setting "1" over to
 * BookReadVerticalActivity. onCreate builds the views and starts a background chapter-list load
 * that replies to callbackHandler. initBookPager then builds a BookPager and calls loadChapter2
 * and loadMenu, which post an OrderResult to resultHandler with a step code as msg.what.
 * resultHandler draws pages into two off-screen bitmaps through their canvases and hands them to
 * the page view. Touch listeners and volume keys call loadNextPage and loadPreviousPage,
 * coordinating with the handler through shared flags such as loadingPage, pageDrawn, pageBuffered
 * and dragToNext.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.VoiceAdapter;
import unnamed.ReadRecord;
import unnamed.BookInfo;
import unnamed.BookMenuItem;
import unnamed.SellWellItem;
import unnamed.CacheManager;
import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.NetworkUtil;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.TimeUtils;
import unnamed.OrderResult;
import unnamed.CollectBookTask;
import unnamed.AppConstants;
import unnamed.BookHistoryTask;
import unnamed.BookInfoTask;
import unnamed.ReadRecordTask;
import unnamed.MenuLoader;
import unnamed.ChapterOrderManager;
import unnamed.MenuLoader2;
import unnamed.TaskRequestTask;
import unnamed.BookNote;
import unnamed.RemarkSelector;
import unnamed.RemarkSelector.IndexListener;
import unnamed.RemarkSelector.RemarkCallback;
import unnamed.ReadToolbar;
import unnamed.BookPager;
import unnamed.ScrollPageView;
import unnamed.CurlPageView;
import unnamed.Analytics;
import unnamed.PeriodicReadTimer;

public class BookReadActivity extends Activity implements OnClickListener, IndexListener {

	/**
	 * Screen-sized RGB_565 bitmap that curCanvas draws the current page into; nextPageBitmap below
	 * holds the neighbouring page during a turn. Both are recycled in releaseBitmaps from
	 * onDestroy.
	 */
	private Bitmap curPageBitmap;
	private Bitmap nextPageBitmap;

	/**
	 * Each ACTION_DOWN resets this to 0, onLongPress sets -1, and a move past the touch slop sets
	 * 2. On ACTION_UP a value of -1 ends the gesture, and 0 lets a centre tap open the toolbar.
	 */
	private int gestureState = 0; // 0: idle, -1: long press, 2: dragging

	private final String logTag = "BookReadActivity";
	private LoadingContentView loadingView;
	private BookInfo bookInfo;
	private int screenWidth;
	private int screenHeight;
	private ReadToolbar readToolbar;
	private View rootView;
	private NetworkUtil loginManager;
	/**
	 * Set when a curl-mode tap, rather than a drag, asked for a page; resultHandler cases 3 and 4
	 * then start the curl animation once both bitmaps are drawn. Every curl ACTION_DOWN and
	 * ACTION_MOVE clears it.
	 */
	public static boolean pageTurning;
	/**
	 * Set once a curl move passes the touch slop, so ACTION_UP animates the page already under the
	 * finger instead of requesting a new one.
	 */
	public static boolean curlDragged;
	private ErrMsgView errorView;

	private Canvas curCanvas;
	private Canvas nextCanvas;

	/**
	 * Stays null until the chapter list arrives (message 10002), and both touch listeners ignore
	 * every event until then.
	 */
	private BookPager bookPager;
	/**
	 * Chapter index that the next open or purchase check targets; it defaults to 1 from the
	 * extras, and loadNextPage/loadPreviousPage move it before each load.
	 */
	private int menuId = 0;
	private List<BookMenuItem> chapterList;
	/**
	 * Chooses where resultHandler case 2 starts the chapter: 0 at its beginning, 1 at the saved
	 * reading record, 2 at bufBegin, 3 at startOffset (a note).
	 */
	private int continueMode = 0;
	private int bufBegin = 0;
	private int startOffset;
	private int endOffset;
	/**
	 * downX minus the current x. A positive value means the finger moved left, which is read as a
	 * turn forward; it is reset to 0 while the move is still within the touch slop.
	 */
	private int dragDistance = 0;
	/**
	 * Marks that this gesture has already requested a page load, so further moves only drive the
	 * animation; it is also set after case 3 or 4 draws.
	 */
	private boolean pageDrawn = false;
	private boolean dragToNext = false;

	/**
	 * Cleared when the pager reports no previous page (isLoadingPreMenu returns 3), which blocks
	 * backward slide animations and, in chapter 1, a backward curl.
	 */
	private boolean canPrevPage = true;
	/**
	 * Set on loadMenu's worker thread when a purchase check runs and cleared in resultHandler;
	 * while it is true, gestures and keys do not start another load.
	 */
	private boolean loadingPage = false;
	/**
	 * Set by the volume keys in curl mode so that case 3 or 4 puts the touch point at a top corner
	 * and runs the curl without a finger.
	 */
	private boolean pendingAnimation = false;

	private String fontName;
	private ScrollTouchListener scrollTouchListener;
	private CurlTouchListener curlTouchListener;

	private TimeTickReceiver timeTickReceiver = null;
	private int readStyle = 0;
	private String fromSource = "";
	/**
	 * Set when loadNextPage reaches the end of the book; from then on, curl moves no longer track
	 * the finger.
	 */
	private boolean lastPageFlag = false;
	/**
	 * True only after case 3 or 4 has drawn both bitmaps; drags animate the page view only once it
	 * is set, so the animation never shows an undrawn page.
	 */
	private boolean pageBuffered = false;

	private float downX = 0;
	private float downY = 0;

	private CollectBookTask collectTask;
	private View pageView;
	private BookHistoryTask recordSyncTask;
	private String systemTime;
	// 0 = portrait, 1 = landscape
	private int orientation;
	private String specialEffects;
	private ImageView promptView;
	/**
	 * Text offset from onSelectionIndex; voice reading restarts from it when the voice popup
	 * closes after a speed or voice change.
	 */
	private int voiceOffset;
	private String[] voiceCloudValues;
	private String voiceResult;
	private PopupWindow collectTipPopup;
	private PopupWindow voicePopup;
	private String userId;
	private int pageProgress;
	/**
	 * Set by any speed-bar change or voice pick; the popup's dismiss listener restarts voice only
	 * when it is set, and then clears it.
	 */
	private boolean voiceSpeedChanged;
	/**
	 * Taken in onResume; onPause turns the elapsed milliseconds into whole seconds of reading
	 * time.
	 */
	private long resumeTime;
	private VoiceAdapter voiceAdapter;
	/**
	 * Set by the popup's exit button before it dismisses, so the dismiss listener does not start
	 * voice again.
	 */
	private boolean voiceExited;
	public static long readStartTime;
	private PeriodicReadTimer readTimer;

	/**
	 * Result codes that message 12002 carries for the bookmark-label request, compared against
	 * msg.obj.
	 */
	private static final int ERROR_LABEL_SUCESS = 1;
	private static final int ERROR_LABEL_FAILD = -1;
	private static final int ERROR_LABEL_DEFAULT = 2;
	private static final int ERROR_LABEL_DISABLE = -2;
	
	/**
	 * Built when the activity is created, so it runs on the main thread. It receives replies from
	 * the toolbar, loaders and tasks it is handed to. Each msg.what selects one action: style or
	 * font changes, pager rebuilds, voice start, label results, exit prompt, record saving, mode
	 * or orientation switches, load errors and the chapter list.
	 */
	private Handler callbackHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the style chosen in the toolbar in readStyle so later pagers and backgrounds
			// use it; refreshPage redraws through resultHandler case 6.
			case 10016: {
				int currentPosition = (Integer) msg.obj;
				readStyle = currentPosition;
				bookPager.setReadstyle(currentPosition);
				refreshPage();
				break;
			}
			// Applies the new font size; the message is ignored until a pager exists.
			case 10017:
				if (bookPager != null) {
					int currentPosition = (Integer) msg.obj;
					bookPager.setM_fontSize(currentPosition);
					refreshPage();
				}
				break;
			case 10018:
				// A value of 1 restores the day style; any other value applies style 6, the same
				// style applyReaderSettings uses when the night preference is set.
				if ((int) msg.obj == 1) {
					bookPager.setReadstyle(readStyle);
				} else {
					bookPager.setReadstyle(6);
				}
				refreshPage();
				break;
			// Replaces the pager with a fresh one built from the toolbar's current font size and
			// reopens menuId with reload true. This runs only when a pager already exists.
			case 10019:
				if (bookPager != null) {
					bookPager = new BookPager(screenWidth, screenHeight,
							readToolbar.fontSize, readStyle, bookInfo.BookId,
							BookReadActivity.this, bookInfo,
							loginManager.getNetworkState(), chapterList, bookInfo.BookName, fontName);
					bookPager.setSystemTime(systemTime);
					applyReaderSettings();
					loadChapter2(true, menuId);
					loadMenu(true, menuId, 2, true);
				}
				break;
			// Replaces bookInfo with a newer copy when one is supplied; a null obj keeps the
			// current one.
			case 1001:
				if (msg.obj != null) {
					bookInfo = (BookInfo) msg.obj;
				}
				break;
			case 110:
				Toast.makeText(BookReadActivity.this, "语音合成失败，请重试："+msg.arg1, Toast.LENGTH_LONG).show();
				break;
			// Starts voice reading at offset 0. Clearing voiceExited first lets a later dismiss of
			// the voice popup restart playback.
			case 10028:
				if (bookPager != null) {
					voiceExited = false;
					voiceResult = RemarkSelector.getInstance().startVoice(bookPager, 0, BookReadActivity.this);
				}
				break;
			case 12002:
				if (msg.obj != null) {
					int ret = (Integer) msg.obj;
					// On success the label icon shows as selected and is disabled, so the same
					// position cannot be labelled twice; ERROR_LABEL_DEFAULT gives the same look
					// without a toast.
					if (ret == ERROR_LABEL_SUCESS) {
						readToolbar.labelIcon
								.setImageResource(R.drawable.book_read_label_select);
						readToolbar.labelIcon.setEnabled(false);
						Toast.makeText(
								BookReadActivity.this,
								getResources().getString(R.string.label_success),
								Toast.LENGTH_SHORT).show();
					} else if (ret == ERROR_LABEL_FAILD) {
						Toast.makeText(BookReadActivity.this, getResources().getString(R.string.label_failed),Toast.LENGTH_SHORT).show();
					} else if (ret == ERROR_LABEL_DISABLE) {
						readToolbar.labelIcon.setEnabled(true);
					}  else if (ret == ERROR_LABEL_DEFAULT) {
						readToolbar.labelIcon.setEnabled(false);
						readToolbar.labelIcon.setImageResource(R.drawable.book_read_label_select);
					}
				}
				break;
			// Same rule as the back key: an uncollected book shows the collect prompt, while a
			// collected one leaves through onBackPressed.
			case 10024:
			{
				if (!AppConstants.isBookCollected(BookReadActivity.this, bookInfo.BookId)) {
					if (collectTipPopup!=null) {
						collectTipPopup.showAtLocation(rootView,Gravity.BOTTOM, 0, 0);
					}
				}
				else {
					onBackPressed();
				}
			}
				break;
			// Saves the current chapter, offsets, percentage and remaining page text through
			// ReadRecordTask with code 12001; any failure, such as a missing pager, is only
			// printed.
			case 10020:
				try {
					String restContent = bookPager.getContentByBegin();
					new ReadRecordTask(bookInfo.BookId,
							bookInfo.BookName, bookInfo.Webface,
							bookInfo.Author, bookPager.currentMenuId,
							bookPager.bookMenu.MenuName,
							bookPager.m_mbBufBegin,
							bookPager.m_mbBufEnd,
							bookPager.percent, restContent,
							callbackHandler).execute(
							12001);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Switches to the vertical reader at the current chapter with continueread 1, so that
			// activity resumes from the saved record, then closes this one.
			case 10022: {
				Intent intent = new Intent(BookReadActivity.this,
						BookReadVerticalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", bookPager.currentMenuId);
				intent.putExtra("continueread", 1);
				intent.putExtra("from", fromSource);
				intent.putExtra("auto", true);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
				break;
			case 10026:
			{
				// Flips the stored orientation between 0 and 1; any other stored value is written
				// back unchanged. A fresh instance of this activity then reads it in onCreate and
				// locks it in onResume.
				int orientation = PrefUtil.getInt(
						BookReadActivity.this, "read", "orientation", 0);
				if (orientation == 0) {
					orientation = 1;
				} else if (orientation == 1) {
					orientation = 0;
				}
				PrefUtil.putInt(BookReadActivity.this, "read", "orientation", orientation);
				
				Intent intent = new Intent(BookReadActivity.this,BookReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo",
						bookInfo);
				bundle.putInt("menuid", bookPager.currentMenuId);
				intent.putExtra("continueread", 1);
				intent.putExtra("from", fromSource);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
				break;
			// Loading failed: hides the spinner and shows the offline text when there is no
			// connection, otherwise the server error text.
			case 10004:
				loadingView.setVisibility(View.GONE);
				if (!NetworkUtil.getInstance().isConnected()) {
					readToolbar.showErrorView(errorView,
							getString(R.string.error_04_str), false);
				} else {
					readToolbar.showErrorView(errorView,
							getString(R.string.error_03_str), true);
				}
				break;
				
			// The chapter list from MenuLoader is required by BookPager, so only its arrival
			// builds the pager and opens the book.
			case 10002:
				if (msg.obj != null) {
					chapterList = (List<BookMenuItem>) msg.obj;
					initBookPager();
				}
				break;
			}
			// Returning false makes Handler also run its own handleMessage, which here is the
			// empty default.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the saved record before initViews so that extras added here are seen when
		// initViews reads the intent.
		ReadRecord lastRead = BookHistoryTask.getRecordByBookId(((BookInfo) getIntent().getSerializableExtra("bookInfo")).BookId);
		if (!getIntent().hasExtra("menuid") && lastRead != null) { // opened from the shelf or the book page: go on where it was left
			getIntent().putExtra("menuid", lastRead.menu_id).putExtra("continueread", 1);
		}
		// Setting "1" forwards the same intent, including any extras added above, to the vertical
		// reader and stops before any view is built.
		if (AppPaths.getInstance(this).getString2("rdreadspecialeffects", "0").equals("1")) {
			startActivity(new Intent(getIntent()).setClass(this, BookReadVerticalActivity.class));
			finish();
			return;
		}
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		orientation = PrefUtil.getInt(this, "read", "orientation", 0);
		timeTickReceiver = new TimeTickReceiver();
		// Height of the bands at the top and bottom of the screen where a curl-mode touch on the
		// right half grabs the page corner.
		cornerSize = (int) getResources().getDimension(R.dimen.dp_120);
		edgeMargin = (int) getResources().getDimension(R.dimen.dp_20);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// If the layout cannot be inflated for lack of memory, onCreate stops here with no views
		// and no toolbar.
		try {
			setContentView(R.layout.activity_book_read);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}
		AppConfig.getInstance().init();
		initViews();
		initCollectDialog();
		// Built after initViews because it needs rootView, the screen size and readStyle, which
		// initViews sets.
		readToolbar = new ReadToolbar(BookReadActivity.this, rootView,
				fromSource, readStyle, screenWidth, screenHeight,
				callbackHandler, bookInfo);
		// Shows the loading view and starts the chapter-list load; the rest of the opening
		// continues from message 10002.
		loadBookInfo();
		if (getIntent().getBooleanExtra("openMenu", false)) { // the book page's catalog button
			findViewById(R.id.tv_reading_menu).performClick();
		}
		// Two minutes expressed in milliseconds; the timer is started in onResume, paused in
		// onPause and stopped in onDestroy.
		readTimer = new PeriodicReadTimer(this, 1, 2 * 60 * 1000, String.valueOf(bookInfo.BookId));
	}

	private void initViews() {
		Bundle extras = getIntent().getExtras();
		bookInfo = (BookInfo) extras.getSerializable("bookInfo");
		fromSource = extras.getString("from");
		// Chapters count from 1 here: loadPreviousPage and the curl checks treat menuId 1 as the
		// first chapter.
		menuId = extras.getInt("menuid", 1);
		continueMode = extras.getInt("continueread", 0);
		bufBegin = extras.getInt("buf_begin", 0);
		startOffset = extras.getInt("start", 0);
		endOffset = extras.getInt("end", 0);
		userId = PrefUtil.getString(this, "ggid");
		specialEffects = AppPaths.getInstance(this).getString2("rdreadspecialeffects", "0");
		readStyle = Integer.parseInt(AppPaths.getInstance(this).getString2("readstyle", "0"));
		rootView = (View) findViewById(R.id.read);
		applyBackground(readStyle);

		// In landscape the stored screen width and height are swapped, so the pages and bitmaps
		// are laid out for the rotated screen.
		if (orientation == 0) {
			screenWidth = AppPaths.getInstance(this).getScreenWidth();
			screenHeight = AppPaths.getInstance(this).getScreenHeight();
		} else if (orientation == 1) {
			screenHeight = AppPaths.getInstance(this).getScreenWidth();
			screenWidth = AppPaths.getInstance(this).getScreenHeight();
		}
		
		// The effect setting picks the page view and its touch listener: "2" gives the curl view,
		// "0" the slide view.
		if (specialEffects.equals("2")) {
			curlTouchListener = new CurlTouchListener();
			pageView = new CurlPageView(this, screenWidth, screenHeight);
			pageView.setOnTouchListener(curlTouchListener);
			
			if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
				((CurlPageView) pageView).setCurreBackbgColor(Color.rgb(12, 13, 17));
			} 
			else {
				((CurlPageView) pageView).setCurreBackbgColor(ReaderApplication.themeBackgroundColors[readStyle]);
			}
			
			CurlPageView.pointFlag = true;
		} 
		else if (specialEffects.equals("0")) {
			scrollTouchListener = new ScrollTouchListener();
			pageView = new ScrollPageView(this, screenWidth, screenHeight);
			pageView.setOnTouchListener(scrollTouchListener);
		}
		
		loginManager = NetworkUtil.getInstance();
		loadingView = (LoadingContentView) findViewById(R.id.progressbarView1);
		// Stretches the loading view over the whole parent so it covers the page while content
		// loads.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingView.setLayoutParams(p);
		errorView = (ErrMsgView) findViewById(R.id.errmsg);
		errorView.setHeadView(this);
		errorView.refreshBt.setOnClickListener(this);
		errorView.netSetBt.setOnClickListener(this);
		RelativeLayout progressRl = (RelativeLayout) findViewById(R.id.viewrl);
		progressRl.addView(pageView);
		// Two full-screen bitmaps hold the current and the neighbouring page. If either allocation
		// runs out of memory, the method returns before the canvases, fonts or voice popup are set
		// up.
		try {
			curPageBitmap = Bitmap
					.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
			nextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError oom) {
			return;
		}
		curPageBitmap.eraseColor(Color.TRANSPARENT);
		nextPageBitmap.eraseColor(Color.TRANSPARENT);
		curCanvas = new Canvas(curPageBitmap);
		nextCanvas = new Canvas(nextPageBitmap);
		loadFontSetting();
		initVoicePopup();
		loadBookDetail(bookInfo);
	}

	private void loadFontSetting() {
		// Maps the stored font name to a file path through CacheManager; every BookPager built in
		// this class receives that path.
		String fontName = PrefUtil.getString(BookReadActivity.this, "setting", "font_name");
		this.fontName = CacheManager.getInstance().getFontPath(fontName);
	}

	/**
	 * Builds the voice-reading popup: a grid of voice names with the stored choice checked, a
	 * speed bar and an exit row. Changes are saved at once but take effect only when the popup is
	 * dismissed.
	 */
	public void initVoicePopup() {
		prepareVoiceLayout();
		prepareNightLayout();
		
		final String[] voiceTextValues = getResources().getStringArray(R.array.voice_text);
		List<String> voices = Arrays.asList(voiceTextValues);
		voiceCloudValues = getResources().getStringArray(R.array.voicer_cloud_values);
		
		ArrayList<SellWellItem> dataList = new ArrayList<SellWellItem>();
		// Index of the stored voice; if it is outside the list, no item is checked.
		int selected = PrefUtil.getInt(this, "item", "voice", 0);
		
		for (int i = 0; i < voices.size(); i++) {
			SellWellItem item = new SellWellItem();
			item.name = voices.get(i);
			
			if (i==selected) {
				item.isCheck = true;
			}
			
			dataList.add(item);
		}
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.pop_voice, null);
		voicePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Runs on every dismiss, including the one the exit button triggers, which is skipped
		// through voiceExited. A changed speed or voice restarts reading at voiceOffset, and the
		// shared curl touch point is moved off-screen to -1.
		voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (voiceExited) return;
				
				logVoicePosition();
				
				if (voiceSpeedChanged) {
					voiceResult = RemarkSelector.getInstance().startVoice(bookPager, voiceOffset, BookReadActivity.this);
				}
				
				voiceSpeedChanged = false;
				CurlPageView.mTouch.x = -1;
				CurlPageView.mTouch.y = -1;
			}
		});
		
		voicePopup.setContentView(popupView);
		voicePopup.setFocusable(true);
		voicePopup.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
		voicePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		voicePopup.setOutsideTouchable(true);
		voiceAdapter = new VoiceAdapter(BookReadActivity.this, dataList);
		final SeekBar sb = (SeekBar) popupView.findViewById(R.id.sb_speed);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stores the speed as a string only when the user releases the bar, not on every
				// step.
				PrefUtil.putString(BookReadActivity.this, "speed_preference", seekBar.getProgress()+"");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Any progress change, whether from the user or not, marks the settings as
				// changed.
				voiceSpeedChanged = true;
			}
		});
		View exitRl = popupView.findViewById(R.id.exit_layout);
		exitRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// voiceExited must be set before dismiss(), because dismiss() runs the listener
				// above at once and would otherwise restart voice.
				voiceExited = true;
				RemarkSelector.getInstance().reset(true);
				RemarkSelector.getInstance().setLocked(false);
				voicePopup.dismiss();
				Toast.makeText(BookReadActivity.this, "已退出语音阅读", Toast.LENGTH_SHORT).show();
			}
		});
		DollGridView voiceGv = (DollGridView) popupView.findViewById(R.id.gr_text);
		voiceGv.setAdapter(voiceAdapter);
		voiceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves the chosen voice index; the new voice is applied when the popup closes.
				voiceSpeedChanged = true;
				voiceAdapter.setSelected(position);
				PrefUtil.putInt(BookReadActivity.this, "item", "voice", position);
			}
		});
	}
	
	private void logVoicePosition() {
		Log.e(logTag, "position:"+voiceAdapter.getSelected());
	}

	/**
	 * Builds the prompt shown when leaving an uncollected book. Cancel closes the reader, while OK
	 * broadcasts "collect_action", saves the collection and returns RESULT_OK before closing.
	 */
	public void initCollectDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.collect_tip_dialog, null);
		collectTipPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		collectTipPopup.setContentView(popupView);
		collectTipPopup.setFocusable(true);
		collectTipPopup.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
		collectTipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		collectTipPopup.setOutsideTouchable(true);
		Button cancelBt = (Button) popupView.findViewById(R.id.button_cancel);
		Button okBt = (Button) popupView.findViewById(R.id.button_ok);
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collectTipPopup.dismiss();
				finish();
			}
		});
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("collect_action"));
				collectTipPopup.dismiss();
				saveCollect();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void saveCollect() {
		// Stamps the collection time in local time as year-month-day hours:minutes:seconds and
		// marks the book as type 1, not deleted.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bookInfo.CollectTime = f.format(new Date());
		bookInfo.isDelete = false;
		bookInfo.type = 1;
		final List<BookInfo> listBookInfos = new ArrayList<BookInfo>();
		listBookInfos.add(bookInfo);
		String ggid = PrefUtil.getString(BookReadActivity.this, "ggid");
		// Readers without a stored "ggid" are collected under the tag "tourist".
		String userTag = "tourist";
		if (ggid != null && !ggid.equals("")) {
			userTag = ggid;
		}
		collectTask = new CollectBookTask(BookReadActivity.this,
				listBookInfos, userTag, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						// On reply 1013 the per-user flag "<userId>_3" in the "task" preferences
						// is set once; later replies find it already true.
						if (msg.what == 1013) {
							if (!PrefUtil
									.getBoolean(BookReadActivity.this,
											"task", userId
													+ "_3")
									&& userId != null) {
								PrefUtil.putBoolean(
										BookReadActivity.this,
										"task", userId
												+ "_3",
										true);
							}
						}
						return false;
					}
				}));
		collectTask.setCollect(true);
		collectTask.execute(1);
	}

	private void loadBookDetail(BookInfo bookInfo2) {
		// Fetches book details with callbackHandler as the reply target; a null book does nothing.
		if (bookInfo2 != null) {
			new BookInfoTask(BookReadActivity.this, bookInfo2.BookId,
					callbackHandler).execute();
		}

	}

	/**
	 * The night preference overrides the theme colour. A readStyle equal to or beyond the colour
	 * array length falls back to entry 0: with six colours, style 6 uses colour 0.
	 */
	public void applyBackground(int readStyle) {
		if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
			rootView.setBackgroundColor(Color.rgb(12, 13, 17));
		} else if (ReaderApplication.themeBackgroundColors.length <= readStyle) {
			rootView.setBackgroundColor(ReaderApplication.themeBackgroundColors[0]);
		} else {
			rootView.setBackgroundColor(ReaderApplication.themeBackgroundColors[readStyle]);
		}
	}

	@Override
	public void onSelectionIndex(int curPos, int allPos) {
		// curPos counts from 0, so the displayed progress counts from 1; allPos is kept as the
		// voice restart offset, then the page is redrawn.
		pageProgress = curPos + 1;
		voiceOffset = allPos;
		refreshPage();
	}

	private void loadBookInfo() {
		// The loading view is tinted for night or the current theme only when it is hidden, so an
		// already visible one keeps its look.
		if (loadingView.getVisibility() == View.GONE) {
			if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
				loadingView.setBackgroundColor(Color.rgb(12, 13, 17));
				loadingView.tvprogress.setTextColor(getResources().getColor(R.color._404040));
			} else {
				loadingView.setBackgroundColor(ReaderApplication.themeBackgroundColors[readStyle]);
				loadingView.tvprogress.setTextColor(getResources().getColor(R.color._bfbfbf));
			}
			loadingView.setVisibility(View.VISIBLE);
		}
		// MenuLoader runs on a plain thread and replies through callbackHandler, so the chapter
		// list is handled back on the main thread.
		new Thread() {
			@Override
			public void run() {
				new MenuLoader(BookReadActivity.this, bookInfo.BookId, callbackHandler, false).runLoad();
			}
		}.start();
	}

	/**
	 * Builds the pager for the current screen and chapter list, applies the stored font, padding
	 * and style, then fetches menuId and requests step 2, which opens it at the continueMode
	 * position.
	 */
	private void initBookPager() {
		bookPager = new BookPager(screenWidth, screenHeight, readToolbar.fontSize,
				readStyle, bookInfo.BookId, this, bookInfo,
				loginManager.getNetworkState(), chapterList, bookInfo.BookName, fontName);
		bookPager.setSystemTime(systemTime);
		applyReaderSettings();
		loadChapter2(false, menuId);
		loadMenu(false, menuId, 2, true);
	}

	/**
	 * Runs a purchase check on a worker thread when readAd is true; otherwise it reports SUCESS
	 * without one. The worker posts one message to resultHandler with msgType as what and the
	 * OrderResult as obj. Example: refreshPage passes readAd false and 6, so resultHandler
	 * receives (6, SUCESS) and only redraws.
	 */
	private void loadMenu(final boolean reload, final int menuIndex, final int msgType, final boolean readAd) {
		if (readAd) {
			ChapterOrderManager orderManager = new ChapterOrderManager(this);
			// Preloading starts at the chapter after menuIndex and runs on the calling thread,
			// before the worker starts.
			orderManager.preloadChapters(this.bookInfo.BookId,
					menuIndex + 1,
					loginManager.isConnected());
		}

		new Thread() {
			@Override
			public void run() {
				OrderResult flag = OrderResult.SUCESS;
				if (readAd) {
					// Set on the worker thread and cleared by resultHandler when the reply is
					// handled, so gestures cannot start a second load in between.
					loadingPage = true;
					try {
						String userId = PrefUtil.getString(BookReadActivity.this, "ggid");
						ChapterOrderManager orderManager = new ChapterOrderManager(BookReadActivity.this);
						flag = orderManager.purchaseBook(BookReadActivity.this,
								bookInfo, reload,
								menuIndex,
								userId,
								1004);
					} 
					catch (Exception e) {
						// Any exception in the purchase check is reported as Error, so
						// resultHandler still receives exactly one reply.
						flag = OrderResult.Error;
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = msgType;
				msg.obj = flag;
				resultHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches chapter content on the calling thread. When it returns false, a (9, SUCESS) message
	 * is posted, which shows the loading view. Because this runs before loadMenu starts its
	 * worker, that message is queued ahead of the worker's reply, and the reply then hides the
	 * loading view again.
	 */
	private void loadChapter2(final boolean reload, final int menuIndex) {
		MenuLoader2 loader = new MenuLoader2();
		boolean result = loader.fetchBookContent(reload,
												bookInfo.BookId,
												menuIndex,
												loginManager.getNetworkType(),
												PrefUtil.getString(BookReadActivity.this, "ggid"));
		if (!result) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = OrderResult.SUCESS;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread, where the activity was created. Failures are handled first by
	 * OrderResult; on SUCESS, msg.what selects the step: 1 toolbar, 2 open book, 3 previous page,
	 * 4 next page, 5 end of book, 6 redraw, 7 reopen chapter, 8 hide settings, 9 loading.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OrderResult flags = (OrderResult) msg.obj;
			// Every reply except step 9 ends the loading display.
			if (msg.what != 9) {
				if (loadingView.getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.GONE);
				}
			}
			
			// A failed load during voice reading unlocks the selector so reading is not stuck
			// waiting.
			if (RemarkSelector.getInstance().isVoiceReading() && flags != OrderResult.SUCESS) {
				RemarkSelector.getInstance().setLocked(false);
			}
			
			switch (flags) {
			case NO_LOGIN:
				// Closes the reader when login is missing and nothing has been laid out yet.
				if (bookPager.getM_lines().size() == 0) {
					finish();
				}
				
				// After a failed load the curl touch point is moved off-screen to -1.
				if (pageView instanceof CurlPageView) {
					CurlPageView.mTouch.x = -1;
					CurlPageView.mTouch.y = -1;
				}
				loadingPage = false;
				return;
			case NO_ORDER:
				if (pageView instanceof CurlPageView) {
					CurlPageView.mTouch.x = -1;
					CurlPageView.mTouch.y = -1;
				}
				
				loadingPage = false;
				showOrderTip();
				return;
			case NO_MONEY:
				showNoMoneyTip();
				return;
			case Error:
				if (NetworkUtil.getInstance().isConnected()) {
					readToolbar.showErrorView(errorView,
							getString(R.string.error_03_str), true);
					break;
				}
				readToolbar.showErrorView(errorView,
						getString(R.string.error_04_str), false);
				break;
			// The remaining steps run only for SUCESS.
			case SUCESS:
				switch (msg.what) {
				// Opens the toolbar: enables the label icon, saves the position with code 12000
				// and places the settings view below the stored status-bar height, which defaults
				// to 30.
				case 1:
					readToolbar.labelIcon.setEnabled(true);
					try {
						if (bookPager!=null && bookInfo!=null) {
							new ReadRecordTask(bookInfo.BookId,
									bookInfo.BookName, bookInfo.Webface,
									bookInfo.Author, bookPager.currentMenuId,
									bookPager.bookMenu.MenuName,
									bookPager.m_mbBufBegin,
									bookPager.m_mbBufEnd,
									bookPager.percent, "",
									callbackHandler).execute(
									12000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					readToolbar.showStatusBar();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, AppPaths.getInstance(BookReadActivity.this)
							.getInt2("statusBarHeight", 30), 0, 0);
					readToolbar.readSettingView.setLayoutParams(params);
					readToolbar.readSettingView.setVisibility(View.VISIBLE);
					readToolbar.menuId = bookPager.currentMenuId;
					break;
				// Opens the book: sets the clock text, positions the pager by continueMode, lays
				// out the first page and draws it into the current bitmap.
				case 2:
					systemTime = TimeUtils.formatTime(System.currentTimeMillis());
					bookPager.setSystemTime(systemTime);
					try { 
						if (continueMode == 0) {
							bookPager.m_mbBufBegin = 0;
							bookPager.m_mbBufEnd = 0;
						} else if (continueMode == 1) {
							ReadRecord rr = BookHistoryTask.getRecordByBookId(bookInfo.BookId);
							if (rr != null) {
								bookPager.m_mbBufBegin = rr.buf_begin;
								// Begin and end are both set to the saved start offset, the same
								// pattern every continueMode branch uses before openbook and
								// nextPage.
								bookPager.m_mbBufEnd = rr.buf_begin;
							}
						} else if (continueMode == 2) {
							bookPager.m_mbBufBegin = bufBegin;
							bookPager.m_mbBufEnd = bufBegin;
						} // 进入笔记
						else if (continueMode == 3) {
							bookPager.m_mbBufBegin = startOffset;
							bookPager.m_mbBufEnd = startOffset;
						}
						bookPager.openbook(menuId);
						bookPager.nextPage();
						bookPager.Draw(curCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// There is no neighbour page yet: the slide view gets none, and the curl view
					// gets the current page on both sides.
					pageView.invalidate();
					if (pageView instanceof ScrollPageView) {
						((ScrollPageView) pageView).setBitmaps(
								curPageBitmap, null);
					} else if (pageView instanceof CurlPageView) {
						((CurlPageView) pageView).setBitmaps(
								curPageBitmap, curPageBitmap);
					}
					hideErrorView();
					pageView.invalidate();
					// 显示引导页
					showPromptIfNeeded();
					break;
				// Previous page: the current page stays in curPageBitmap and the pager steps back
				// into nextPageBitmap.
				case 3:
					try {
						bookPager.Draw(curCanvas);

						bookPager.prePage();
						bookPager.Draw(nextCanvas);
						pageBuffered = true;
						if (pageView instanceof ScrollPageView) {
							((ScrollPageView) pageView).setBitmaps(
									curPageBitmap,
									nextPageBitmap);
							// A tap or key turn (dragDistance 0, backward) finishes the slide at
							// once; a drag keeps animating from later move events.
							if (dragDistance == 0 && !dragToNext && canPrevPage) {
								((ScrollPageView) pageView)
										.doTouchEvent(
												dragToNext,
												true,
												dragDistance);
							}
						} else if (pageView instanceof CurlPageView) {
							((CurlPageView) pageView).setBitmaps(
									curPageBitmap, nextPageBitmap);
							// A volume-key turn places the curl at the top-left corner (0,0) and
							// animates it once; a tap turn animates from the tapped point.
							if (pendingAnimation) {
								CurlPageView.mTouch.x = 0;
								CurlPageView.mTouch.y = 0;
								((CurlPageView) pageView).startAnimation();
								((CurlPageView) pageView).invalidate();
								pendingAnimation = false;
							} else if (pageTurning) {
								((CurlPageView) pageView).startAnimation();
								((CurlPageView) pageView).invalidate();
							}

						}
						// Marks the load for this gesture as done, so following moves animate
						// instead of loading again.
						pageDrawn = true;
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						// 语音阅读
						if (RemarkSelector.getInstance().isVoiceReading()) {
							postDelayed(new Runnable() {
								@Override
								public void run() {
									voiceResult = RemarkSelector.getInstance().startVoice(bookPager, 0, BookReadActivity.this);
								}
							}, 500);
						}
						bookPager.Draw(curCanvas);

						bookPager.nextPage();
						bookPager.Draw(nextCanvas);
						pageBuffered = true;

						if (pageView instanceof ScrollPageView) {
							((ScrollPageView) pageView).setBitmaps(
									curPageBitmap,
									nextPageBitmap);
							// Only a forward tap or key turn (dragDistance 0) finishes the slide
							// at once.
							if (dragDistance == 0 && dragToNext) {
								((ScrollPageView) pageView)
										.doTouchEvent(
												dragToNext,
												true,
												dragDistance);
							}
						} else if (pageView instanceof CurlPageView) {
							((CurlPageView) pageView).setBitmaps(
									curPageBitmap, nextPageBitmap);
							// A volume-key turn places the curl at the top-right corner
							// (screenWidth,0).
							if (pendingAnimation) {
								pendingAnimation = false;
								CurlPageView.mTouch.x = screenWidth;
								CurlPageView.mTouch.y = 0;
								((CurlPageView) pageView).startAnimation();
								((CurlPageView) pageView).invalidate();
							} else if (pageTurning) {
								((CurlPageView) pageView).startAnimation();
								((CurlPageView) pageView).invalidate();
							}
						}

						pageDrawn = true;
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				// End of the book: opens ReadLastActivity for this book with request code 1005 and
				// closes the reader.
				case 5:
					readToolbar.showStatusBar();
					Intent intent = new Intent(BookReadActivity.this,ReadLastActivity.class);
					intent.putExtra("bookInfo", bookInfo);
					intent.putExtra("bookid", bookInfo.BookId);
					startActivityForResult(intent, 1005);
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
					break;
				// Redraws only the current page. The curl background is set again because a style
				// or night change may have led here.
				case 6:
					bookPager.Draw(curCanvas);
					if (pageView instanceof ScrollPageView) {
						((ScrollPageView) pageView).setBitmaps(
								curPageBitmap, null);
					} else if (pageView instanceof CurlPageView) {
						((CurlPageView) pageView).setBitmaps(
								curPageBitmap, curPageBitmap);
						if (AppPaths.getInstance(BookReadActivity.this)
								.getBoolean2("nightstyle", false)) {
							((CurlPageView) pageView)
									.setCurreBackbgColor(Color.rgb(12,
											13, 17));
						} else {
							((CurlPageView) pageView)
									.setCurreBackbgColor(ReaderApplication.themeBackgroundColors[readStyle]);
						}
					}
					pageView.invalidate();
					break;
				// Reopens menuId from scratch after clearing the laid-out lines, as the refresh
				// button and the 1004 purchase reply require.
				case 7:
					bookPager.ClearLine();
					try {
						bookPager.openbook(menuId);
						bookPager.Draw(curCanvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (pageView instanceof ScrollPageView) {
						((ScrollPageView) pageView).setBitmaps(
								curPageBitmap, null);
					} else if (pageView instanceof CurlPageView) {
						((CurlPageView) pageView).setBitmaps(
								curPageBitmap, nextPageBitmap);
					}

					hideErrorView();
					pageView.invalidate();
					break;
				case 8:
					readToolbar.hideReadingSetting();
					break;
				// Shows the loading view, tinted for night or the current theme, with the loading
				// text while content is fetched.
				case 9:
					loadingView.setVisibility(View.VISIBLE);
					if (AppPaths.getInstance(BookReadActivity.this).getBoolean2("nightstyle", false)) {
						loadingView.setBackgroundColor(Color.rgb(12, 13, 17));
						loadingView.tvprogress.setTextColor(getResources().getColor(R.color._404040));
					} else {
						loadingView.setBackgroundColor(ReaderApplication.themeBackgroundColors[readStyle]);
						loadingView.tvprogress.setTextColor(getResources().getColor(R.color._bfbfbf));
					}
					System.out.println(AppPaths.getInstance(BookReadActivity.this)
							.getBoolean2("nightstyle", false)+"---------------22222");
					loadingView.SetProgressText(getResources().getString(R.string.load_ing_04));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Every result that reaches here ends the load, so new gestures may start loads again.
			loadingPage = false;
			// By this point NO_LOGIN, NO_ORDER and NO_MONEY have returned, so only Error reaches
			// the generic error view.
			if (!flags.equals(OrderResult.SUCESS)) {
				readToolbar.showErrorView(errorView,
						getString(R.string.error_03_str), true);
				return;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Keeps the loading view up with the order hint while the toolbar opens the order page for
	 * menuId.
	 */
	private void showOrderTip() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.SetProgressText(getResources().getString(R.string.read_order_tip));
		readToolbar.toOrderPage(menuId, errorView);
	}

	private void showNoMoneyTip() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.SetProgressText(getResources().getString(R.string.order_tip_no_money));
		readToolbar.toWebOrderPage(menuId);
	}

	/**
	 * Saves the reading position locally, then uploads it with code 16 when a user id is stored.
	 * If the pager is not built yet, the exception is caught and nothing is saved.
	 */
	@SuppressLint("NewApi")
	private void saveReadRecord() {
		try {
			String restContent = bookPager.getContentByBegin();
			recordSyncTask = new BookHistoryTask(bookInfo,
					bookPager.currentMenuId, bookPager.bookMenu.MenuName,
					bookPager.m_mbBufBegin, bookPager.m_mbBufEnd,
					bookPager.percent, restContent);
			recordSyncTask.saveCurrent();
			String userId = PrefUtil.getString(this, "ggid");
			if (userId != null) {
				new BookHistoryTask(bookInfo, bookPager.currentMenuId,
						bookPager.bookMenu.MenuName, bookPager.m_mbBufBegin,
						bookPager.m_mbBufEnd, bookPager.percent, restContent)
						.execute(
								16, userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideErrorView() {
		if (errorView.getVisibility() == View.VISIBLE) {
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_prompt:
			dismissPrompt();
			break;
		// With no pager yet, the chapter-list load starts again. Otherwise step 7 reloads
		// whichever chapter is further on, for example menuId 3 and current chapter 5 gives 5.
		case R.id.read_errmsg_refresh:
			errorView.setVisibility(View.GONE);
			int refreshPage = menuId;
			if (bookPager == null) {
				loadBookInfo();
			} else {
				if (bookPager.currentMenuId > menuId) {
					refreshPage = bookPager.currentMenuId; 
				}
				loadMenu(false, refreshPage, 7, true);
			}
			break;
		case R.id.read_net_setting:
			Intent intent = new Intent("/");
			ComponentName cm = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(cm);
			intent.setAction("android.intent.action.VIEW");
			// Above SDK 10 the general settings screen opens; older systems open the wireless
			// settings.
			if (Build.VERSION.SDK_INT > 10) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
			break;
		}
	}

	/**
	 * Redraws the current page: no purchase check is run, so resultHandler gets step 6 straight
	 * back.
	 */
	protected void refreshPage() {
		boolean usePre = false;
		loadMenu(false, menuId, 6, usePre);
	}

	public void applyReaderSettings() {
		// The stored font size defaults to the toolbar's, and an empty stored value leaves the
		// pager unchanged.
		String fontSizeStr = AppPaths.getInstance(this).getString2("rdfontsize", readToolbar.fontSize+"");
		if (!StringUtils.isEmpty(fontSizeStr)) {
			bookPager.setM_fontSize(Integer.parseInt(fontSizeStr));
		}

		// The padding default depends on screen width: 320 px or less gives 10, so 720 px gives
		// 33.
		int distance = screenWidth <= 320 ? 10 : 33;
		String fontPaddingStr = AppPaths.getInstance(this).getString2("fontpadding", String.valueOf(distance));
		if (!StringUtils.isEmpty(fontPaddingStr)) {
			bookPager.setM_fontpadding(Integer.parseInt(fontPaddingStr));
		}

		// Night mode uses style 6 and ignores readStyle; day mode uses readStyle.
		if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
			bookPager.setReadstyle(6);
		} else {
			bookPager.setReadstyle(readStyle);
		}
	}

	private boolean isToolbarShown() {
		return readToolbar.readSettingView.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key hides the settings when they are open; otherwise it requests step 1 for the
		// current chapter without a purchase check.
		case KeyEvent.KEYCODE_MENU:
			if (isToolbarShown()) {
				readToolbar.hideReadingSetting();
			} else {
				if (bookPager != null) {
					loadMenu(false, bookPager.currentMenuId, 1, false);
				}
			}
			
			break;
		// Back first closes the settings. For an uncollected book the prompt takes the key; only
		// for a collected book does it close a remark menu or stop voice reading.
		case KeyEvent.KEYCODE_BACK:
			if (isToolbarShown()) { 
				readToolbar.hideReadingSetting();
				return false;
			}
			
			if (!AppConstants.isBookCollected(BookReadActivity.this, bookInfo.BookId)) {
				if (collectTipPopup!=null) {
					collectTipPopup.showAtLocation(rootView,Gravity.BOTTOM, 0, 0);
					return true;
				}
			}
			else if (RemarkSelector.isMenuShowing()) {
				RemarkSelector.getInstance().reset(true);
				return false;
			}
			else if (RemarkSelector.getInstance().isVoiceReading()) {
				RemarkSelector.getInstance().reset(true);
				RemarkSelector.getInstance().setLocked(false);
				return false;
			}
			break;
		}
		//屏蔽语音阅读时的实体按钮
		if (RemarkSelector.getInstance().isVoiceReading()) {
			return false;
		}
		// With the volume-key option on (the default), volume keys are consumed here so the system
		// volume does not change; the page turn happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.i(logTag, "KEYCODE_VOLUME_DOWN");
			if (AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
				
				if (isToolbarShown()) {
					readToolbar.hideReadingSetting();
					return true;
				}
				
				if (readToolbar.settingPopup.isShowing()) {
					readToolbar.settingPopup.dismiss();
					return true;
				}
				
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.i(logTag, "KEYCODE_VOLUME_UP");
			if (AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
				
				if (isToolbarShown()) {
					readToolbar.hideReadingSetting();
					return true;
				} 

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Voice reading is stopped and unlocked so it does not continue after the reader closes.
		if (RemarkSelector.getInstance().isVoiceReading()) {
			RemarkSelector.getInstance().reset(false);
			RemarkSelector.getInstance().setLocked(false);
		}
		releaseBitmaps();
		if (readTimer != null) {
			readTimer.stop();
		}
		overridePendingTransition(R.anim.alpha_in,
				R.anim.push_right_out);
	}

	/**
	 * Uses the pager's answer. With 2, menuId becomes the current chapter minus one and that
	 * chapter is fetched and purchase-checked. With 1, the previous page of the current chapter
	 * loads without a check. With 3, nothing loads and canPrevPage is cleared. Example: chapter 4
	 * with answer 2 loads chapter 3 as step 3.
	 */
	private void loadPreviousPage() {
		if (bookPager.isLoadingPreMenu() == 2) {
			canPrevPage = true;
			menuId = bookPager.currentMenuId - 1;
			loadChapter2(false, menuId);
			loadMenu(false, menuId, 3, true);
		} else if (bookPager.isLoadingPreMenu() == 1) {
			canPrevPage = true;
			menuId = bookPager.currentMenuId;
			loadMenu(false, bookPager.currentMenuId, 3, false);
		} else if (bookPager.isLoadingPreMenu() == 3) {
			canPrevPage = false;
		}
	}

	/**
	 * An answer of 1 fetches and checks the next chapter. An answer of 2 sets lastPageFlag and
	 * requests step 5, the end screen. Any other answer loads the next page of the current chapter
	 * without a check.
	 */
	private void loadNextPage() {
		int i = bookPager.isLoadingNextMenu();
		if (i == 1) {
			menuId = bookPager.currentMenuId + 1;
			loadChapter2(false, bookPager.currentMenuId + 1);
			loadMenu(false, bookPager.currentMenuId + 1, 4, true);
		} else if (i == 2) {
			lastPageFlag = true;
			menuId = bookPager.currentMenuId - 1;
			loadMenu(false, bookPager.currentMenuId - 1, 5, false);
		} else {
			menuId = bookPager.currentMenuId;
			loadMenu(false, bookPager.currentMenuId, 4, false);
		}
	}

	/**
	 * Shows the guide image once per orientation; dismissPrompt stores "1" under that
	 * orientation's key so it is not shown again.
	 */
	private void showPromptIfNeeded() {
		if (orientation == 0) {
			String promptFlag = AppPaths.getInstance(this).getString2(
					"bookread_prompt", "");
			if (StringUtils.isEmpty(promptFlag)) {
				promptView = (ImageView) findViewById(R.id.iv_prompt);
				promptView.setImageResource(R.drawable.bg_book_read);
				promptView.setOnClickListener(this);
				if (promptView.getVisibility() == View.GONE) {
					readToolbar.showStatusBar();
					promptView.setVisibility(View.VISIBLE);
				}
			}
		} else if (orientation == 1) {
			String promptFlagHor = AppPaths.getInstance(this).getString2("bookread_prompt_hor", "");
			if (StringUtils.isEmpty(promptFlagHor)) {
				promptView = (ImageView) findViewById(R.id.iv_prompt);
				promptView.setImageResource(R.drawable.bg_book_read_hor);
				promptView.setOnClickListener(this);
				if (promptView.getVisibility() == View.GONE) {
					readToolbar.showStatusBar();
					promptView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns true only when a visible guide was hidden and its flag stored.
	 */
	private boolean dismissPrompt() {
		if (promptView != null && promptView.getVisibility() == View.VISIBLE) {
			promptView.setVisibility(View.GONE);
			readToolbar.hideStatusBar();
			if (orientation == 0) {
				AppPaths.getInstance(this).putString("bookread_prompt", "1");
			} else {
				AppPaths.getInstance(this).putString("bookread_prompt_hor", "1");
			}
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chapter was picked from the catalog: the pager is rebuilt and opened at the returned
		// chapter, mode and offset.
		if (requestCode == 1001
				&& resultCode == 1002) {
			menuId = data.getExtras().getInt("menuid");
			continueMode = data.getExtras().getInt("continueread");
			bufBegin = data.getExtras().getInt("buf_begin", 0);

			bookPager = new BookPager(screenWidth,
					screenHeight, readToolbar.fontSize,
					readStyle, bookInfo.BookId,
					this, bookInfo,
					loginManager.getNetworkState(), chapterList, bookInfo.BookName, fontName);
			bookPager.setSystemTime(systemTime);
			applyReaderSettings();
			loadChapter2(false, menuId);
			loadMenu(false, menuId, 2, true);

		} else if (requestCode == 1002
				&& resultCode == 1001) {
			// Settings came back: setting "1" moves to the vertical reader, another effect
			// restarts this activity, and in every case the style is reloaded and the page
			// redrawn.
			String strSpecialEffects = AppPaths.getInstance(this).getString2("rdreadspecialeffects", "0");
			if (strSpecialEffects.equals("1")) {
				Intent intent = new Intent(this,BookReadVerticalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo",bookInfo);
				bundle.putInt("menuid",bookPager.currentMenuId);
				intent.putExtra("continueread", 1);
				intent.putExtra("from", fromSource);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (!strSpecialEffects.equals(specialEffects)) {
				Intent intent = new Intent(this,BookReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bookInfo", bookInfo);
				bundle.putInt("menuid", bookPager.currentMenuId);
				intent.putExtra("continueread", 1);
				intent.putExtra("from", fromSource);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			readStyle = Integer.parseInt(AppPaths.getInstance(this).getString2("readstyle", "0"));
			readToolbar.restoreSettings();
			// 重新设置
			applyReaderSettings();
			loadMenu(false, menuId, 6, false);
		} else if (requestCode == 1004
				&& resultCode == 1004) {
			// The purchase flow returned, so the chapter is reloaded as if refresh had been
			// pressed.
			onClick(errorView.refreshBt);
		} else if (requestCode == 20110
				&& resultCode == 10102) {
			// Opens the returned chapter from its beginning, ignoring any saved offset.
			menuId = data.getExtras().getInt("menuid");
			continueMode = 0;
			bufBegin = 0;

			bookPager = new BookPager(screenWidth,
					screenHeight, readToolbar.fontSize,
					readStyle, bookInfo.BookId,
					this, bookInfo,
					loginManager.getNetworkState(), chapterList, bookInfo.BookName,fontName);
			bookPager.setSystemTime(systemTime);
			applyReaderSettings();
			loadChapter2(false, menuId);
			loadMenu(false, menuId, 2, true);
		} else if (requestCode == 1003
				&& resultCode == 1003) {
			String fontName = data.getStringExtra("path");
			bookPager.setTypeface(fontName);
			refreshPage();
		} else if (requestCode == 1001
				&& resultCode == 1003) {
			// A note was picked: the reader restarts at the note's chapter with continueread 3 and
			// the note's start and end offsets.
			BookNote noteInfo = (BookNote) data.getExtras().getSerializable("noteInfo");
			BookInfo bi = new BookInfo();
			bi.BookId = Integer.parseInt(noteInfo.getBookId());
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bi);
			intent.putExtra("from", "bookNote");
			intent.putExtra("menuid", noteInfo.getPId());
			intent.putExtra("continueread", 3);
			intent.putExtra("start", noteInfo.contentStart);
			intent.putExtra("end", noteInfo.contentEnd);
			intent.setClass(BookReadActivity.this, BookReadActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			finish();
		}
		// Checked separately from the chain above; this result only hides the loading view.
		if (requestCode == 20110
				&& resultCode == 10103) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Recycles both page bitmaps and empties the chapter list, then asks for a garbage collection.
	 * The log line afterwards shows null for any bitmap recycled here.
	 */
	private void releaseBitmaps() {
		if (curPageBitmap != null && !curPageBitmap.isRecycled()) {
			curPageBitmap.recycle();
			curPageBitmap = null;
		}
		if (nextPageBitmap != null && !nextPageBitmap.isRecycled()) {
			nextPageBitmap.recycle();
			nextPageBitmap = null;
		}
		if (chapterList != null) {
			chapterList.clear();
			chapterList = null;
		}
		Log.e("BookRead", "mCurPageBitmap:"+curPageBitmap+",mNextPageBitmap:"+nextPageBitmap);
		System.gc();
	}

	@Override
	protected void onResume() {
		// The stored orientation is locked before super.onResume, so the screen turns before the
		// page is shown.
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		resumeTime = System.currentTimeMillis();
		readStartTime = resumeTime;
		Analytics.onResume(this);
		// If onCreate stopped early, the toolbar or timer is null and the exception is caught, so
		// resuming still succeeds.
		try {
			readToolbar.hideStatusBar();
			readToolbar.hideReadingSetting();
			// TIME_TICK arrives once a minute while registered; it is unregistered in onPause.
			IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
			registerReceiver(timeTickReceiver, filter);
			readTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
		// Elapsed reading time in whole seconds, for example 90500 ms gives 90. It is sent with
		// the two tags below.
		int readingTime = (int)(System.currentTimeMillis() - resumeTime)/1000;
		String readTimeTag1 = "35|"+readingTime;
		new TaskRequestTask(this, callbackHandler , readTimeTag1).execute();
		String point = "37|"+readingTime;
		new TaskRequestTask(this, callbackHandler, point).execute();
		// Saves the position on every pause, so leaving the app keeps the place.
		saveReadRecord();
		try {
			// Unregistering a receiver that was never registered throws; the catch keeps onPause
			// going.
			unregisterReceiver(timeTickReceiver);
			readTimer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.e(logTag, "ORIENTATION_PORTRAIT");
		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e(logTag, "ORIENTATION_LANDSCAPE");
		}
	}
	
	/**
	 * On each minute tick, updates the clock text shown by the pager and redraws through step 6;
	 * before a pager exists it does nothing.
	 */
	class TimeTickReceiver extends BroadcastReceiver {

		private TimeTickReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (bookPager != null) {
				systemTime = TimeUtils.formatTime(System.currentTimeMillis());
				bookPager.setSystemTime(systemTime);
				refreshPage();
			}
		}
	}
	
	private int edgeMargin = 20;
	/**
	 * Set in onCreate from dp_120: a curl-mode touch on the right half counts as a corner grab
	 * only within this distance of the top or bottom edge.
	 */
	private int cornerSize;
	/**
	 * The first page turn loads without waiting on loadingPage or canDragOver; after that, every
	 * turn needs both to allow it.
	 */
	private boolean firstPageTurn = true;
	
	/**
	 * Touch handling for the slide view. The GestureDetector reports taps and long presses to the
	 * methods below, while onTouch turns moves into one page load per gesture and then drives the
	 * slide animation.
	 */
	class ScrollTouchListener implements OnGestureListener, OnTouchListener, RemarkCallback {
		
		private GestureDetector gestureDetector = new GestureDetector(BookReadActivity.this, this);
		private int touchSlop = ViewConfiguration.get(BookReadActivity.this).getScaledTouchSlop();

		public ScrollTouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (bookPager == null) return false;
			// An ACTION_DOWN with edge flags set is consumed and not treated as a gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) return true;

			float x = event.getX();
			float y = event.getY();
			int action = event.getAction();
			
			// During text selection every event goes to the selector, with y clamped to the last
			// pixel row.
			if (RemarkSelector.getInstance().isSelecting()) {
				RemarkSelector markUtil = RemarkSelector.getInstance();
				
				if (action == MotionEvent.ACTION_DOWN && markUtil.hasSelection() && markUtil.onHandleDown(0, 0, event)) {
					return true;
				}
				
				y = y > screenHeight ? screenHeight - 1 : y;
				markUtil.onTouchEvent(x, y, action, 0, 0);
				return true;
			}
			
			if (action == MotionEvent.ACTION_DOWN) {
				if (RemarkSelector.isMenuShowing()) {
					return false;
				}
			}

			// When the detector reports a handled tap, this listener takes no further action for
			// the event.
			if (gestureDetector.onTouchEvent(event))
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new gesture is ignored while the previous slide animation is still running.
				if (!((ScrollPageView) pageView).getScrollerIsFinish()) {
					return false;
				}

				pageBuffered = false;
				pageDrawn = false;
				dragDistance = 0;
				downY = (int)event.getY();
				downX = (int)event.getX();
				gestureState = 0;
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				dragDistance = (int) (downX - event.getX());
				// Example: downX 500 and x 440 give dragDistance 60, which passes a typical slop
				// and reads as a forward turn.
				if (Math.abs(dragDistance) > touchSlop) {
					gestureState = 2;

					// Only the first move past the slop picks a direction and requests the page;
					// it returns without animating because the page is not drawn yet.
					if (!pageDrawn) {
						if (dragDistance < 0) {
							dragToNext = false;
						} else {
							dragToNext = true;
						}

						if (dragToNext) {
							if (!loadingPage && !RemarkSelector.getInstance().isVoiceReading()) {
								loadNextPage();
							}
						} else {
							if (!loadingPage && !RemarkSelector.getInstance().isVoiceReading()) {
								loadPreviousPage();
							}
						}
						pageDrawn = true;
						return true;
					} else {
						// Later moves animate only once the neighbour page is buffered; backward
						// moves also need canPrevPage.
						if (!dragToNext && canPrevPage && pageBuffered) {
							((ScrollPageView) pageView)
									.doTouchEvent(dragToNext,
											false,
											dragDistance);
						} else if (dragToNext && pageBuffered) {
							((ScrollPageView) pageView)
									.doTouchEvent(dragToNext,
											false,
											dragDistance);
						}
					}
				} else {
					// A move within the slop resets the distance, so the release counts as a tap.
					dragDistance = 0;
				}
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (RemarkSelector.getInstance().isVoiceReading()) {
					return false;
				}
				
				if (gestureState == -1) {
					return false;
				}

				if (gestureState == 0) {
					// A tap in the centre box, one third of the width and half of the height,
					// opens the toolbar. On 720x1280 that is x 240..480 and y 320..960.
					if (downX <= screenWidth / 2 + screenWidth / 6
							&& downX >= screenWidth / 2 - screenWidth / 6
							&& downY <= screenHeight / 2 + screenHeight / 4 && downY >= screenHeight / 2
							- screenHeight / 4) {
						loadMenu(false, bookPager.currentMenuId, 1, false);
						return false;
					}
				}

				// A tap that did not open the toolbar turns forward on the right half and backward
				// on the left half.
				if (!pageDrawn) {
					dragToNext = downX > screenWidth / 2  ? true : false;

					if (dragToNext) {
						if (!loadingPage) {
							loadNextPage();
						}
					} else {
						if (!loadingPage) {
							loadPreviousPage();
						}

					}
				}

				// Releasing after a drag finishes the slide using the final distance.
				if (dragDistance != 0 && pageDrawn) {
					if (!dragToNext && canPrevPage) {
						
						((ScrollPageView) pageView)
								.doTouchEvent(dragToNext,
										true,
										dragDistance);
					} else if (dragToNext) {
						((ScrollPageView) pageView)
								.doTouchEvent(dragToNext,
										true,
										dragDistance);
					}
				}

			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			Log.e("Gesture", "onSingleTapUp");
			if (RemarkSelector.getInstance().isSelecting()) {
				return true;
			}
			
			// During voice reading a tap only opens the voice popup.
			if (RemarkSelector.getInstance().isVoiceReading()) {
				if (voicePopup != null) {
					voicePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}
				return true;
			}
			
			RemarkSelector markUtil = RemarkSelector.getInstance();
			// Other taps go to the selector (for example, touching a note); a handled tap redraws
			// the page.
			boolean result = markUtil.onTouch(BookReadActivity.this, bookPager, event, 0, 0, this);
			if (result) {
				onUpdate();
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			// Setting -1 makes the coming ACTION_UP do nothing, so the press starts a selection
			// and not a page turn.
			gestureState = -1;
			float x = event.getX();
			float y = event.getY();
			RemarkSelector.getInstance().beginSelection(bookPager, 0, 0, event, this);
			Log.e("Gesture", "onLongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		

		@Override
		public void onUpdate() {
			refreshPage();
		}

		@Override
		public void onStartSelect() {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// A 50 ms vibration marks the start of a selection.
			vibrator.vibrate(50);
		}

		@Override
		public void onHandle(int what) {
			
		}

		@Override
		public Context getContext() {
			return BookReadActivity.this;
		}

		@Override
		public int getPageMode() {
			return 0;
		}
	}
	
	/**
	 * Touch handling for the curl view. ACTION_DOWN decides between a corner grab and a side drag,
	 * the first move past the slop requests the page, later moves move the curl point, and
	 * ACTION_UP either animates a drag or turns the page on a tap.
	 */
	class CurlTouchListener implements OnGestureListener, OnTouchListener, RemarkCallback {

		private GestureDetector gestureDetector = new GestureDetector(BookReadActivity.this, this);
		private int touchSlop = ViewConfiguration.get(BookReadActivity.this).getScaledTouchSlop();

		public CurlTouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (bookPager == null) return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) return true;

			float x = event.getX();
			float y = event.getY();
			int action = event.getAction();
			
			if (RemarkSelector.getInstance().isSelecting()) {
				RemarkSelector markUtil = RemarkSelector.getInstance();
				
				if (action == MotionEvent.ACTION_DOWN && markUtil.hasSelection() && markUtil.onHandleDown(0, 0, event)) {
					return true;
				}
				
				y = y > screenHeight ? screenHeight - 1 : y;
				markUtil.onTouchEvent(x, y, action, 0, 0);
				return true;
			}
			
			if (action == MotionEvent.ACTION_DOWN) {
				if (RemarkSelector.isMenuShowing()) {
					return false;
				}
			}

			if (gestureDetector.onTouchEvent(event))
				return false;
			
			// Page turns are ignored while the toolbar or the loading view covers the page.
			if (isToolbarShown() || loadingView.getVisibility() == View.VISIBLE) return false;
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!((CurlPageView) pageView).getScrollerIsFinish()) {
					return false;
				}
				
				// Resets every per-gesture flag and starts the curl point at the finger.
				gestureState = 0;
				pageBuffered = false;
				pageDrawn = false;
				pageTurning = false;
				curlDragged = false;
				dragDistance = 0;
				downX = (int)event.getX();
				CurlPageView.mTouch.x = event.getX();
				CurlPageView.mTouch.y = event.getY();

				// the page corner can only be grabbed on the right half, near the top or bottom edge
				if (event.getX() < (screenWidth / 2) ||
						(event.getY() > cornerSize && event.getY() < screenHeight - cornerSize)) {
					// Touches outside the corner bands become side drags, which use the whole
					// screen width as the distance to the corner.
					CurlPageView.pointFlag = false;
				} else {
					CurlPageView.pointFlag = true;
				}

				((CurlPageView) pageView).calcCornerXY(event.getX(), event.getY());
				
				if (!CurlPageView.pointFlag) {
					CurlPageView.mTouchToCornerDis = screenWidth;
				}
				
				// The curl view's own direction test decides whether the turn is forward or
				// backward.
				if (((CurlPageView) pageView).DragToRight()) {
					CurlPageView.directionFlag = false;
				} else {
					CurlPageView.directionFlag = true;
				}
				
				// During voice reading the curl point is moved off-screen so no curl is drawn.
				if (RemarkSelector.getInstance().isVoiceReading()) {
					CurlPageView.mTouch.x = -1;
					CurlPageView.mTouch.y = -1;
				}
			}

			
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				pageTurning = false;
				dragDistance = (int) (downX - event.getX());
				// Both branches below turn the page the same way; a corner grab marks curlDragged
				// as soon as the slop is passed, while a side drag does so only when it requests
				// the page.
				if (!CurlPageView.pointFlag) {
					if (Math.abs(dragDistance) > touchSlop && !RemarkSelector.getInstance().isVoiceReading()) {
						Log.e(logTag, "move");
						
						gestureState = 2;
						if (!pageDrawn) {
							if (dragDistance < 0) {
								CurlPageView.directionFlag = false;
								if (firstPageTurn) {
									loadPreviousPage();
									// In chapter 1, dragging right with no previous page stops the
									// gesture without marking it as loaded.
									if (menuId == 1 && ((CurlPageView) pageView).DragToRight() && !canPrevPage) return false;
									firstPageTurn = false;
								} else if (!loadingPage && ((CurlPageView) pageView).canDragOver()) {
									loadPreviousPage();
									if (menuId == 1 && ((CurlPageView) pageView).DragToRight() &&
											!canPrevPage) return false;
								}
							} 
							else {
								CurlPageView.directionFlag = true;
								if (firstPageTurn) {
									loadNextPage();
									firstPageTurn = false;
								} else if (!loadingPage && ((CurlPageView) pageView).canDragOver()) {
									loadNextPage();
								}
							}
							pageDrawn = true;
							curlDragged = true;
							return true;
						} else {
							// Once the page is buffered and the end is not reached, the curl
							// follows the finger. Reaching the right edge, or going past the
							// bottom (clamped to screenHeight), turns the event into ACTION_UP and
							// finishes the turn through a recursive call.
							if (event.getY() <= screenHeight && !lastPageFlag && pageBuffered) {
								CurlPageView.mTouch.x = event.getX();
								CurlPageView.mTouch.y = event.getY();
								pageView.invalidate();

								if (CurlPageView.mTouch.x >= screenWidth) {
									event.setAction(MotionEvent.ACTION_UP);
									onTouch(v, event);
									return false;
								}
								if (CurlPageView.mTouch.y > screenHeight) {
									CurlPageView.mTouch.y = screenHeight;
									event.setAction(MotionEvent.ACTION_UP);
									onTouch(v, event);
									return false;
								}
							}
						}
					} else {
						dragDistance = 0;
					}
				} else {
					if (Math.abs(dragDistance) > touchSlop && !RemarkSelector.getInstance().isVoiceReading()) {
						Log.e(logTag, "move");
						gestureState = 2;
						curlDragged = true;
						if (!pageDrawn) {
							if (dragDistance < 0) {
								CurlPageView.directionFlag = false;
								if (firstPageTurn) {
									loadPreviousPage();
									if (menuId == 1 && ((CurlPageView) pageView).DragToRight() &&
											!canPrevPage) return false;
									firstPageTurn = false;
								} else if (!loadingPage && ((CurlPageView) pageView).canDragOver()) {
									loadPreviousPage();
									if (menuId == 1 && ((CurlPageView) pageView).DragToRight() &&
											!canPrevPage) return false;
								}
							} 
							else {
								CurlPageView.directionFlag = true;
								if (firstPageTurn) {
									loadNextPage();
									firstPageTurn = false;
								} else if (!loadingPage && ((CurlPageView) pageView).canDragOver()) {
									loadNextPage();
								}
							}
							pageDrawn = true;
							return true;
						} 
						else {
							if (event.getY() <= screenHeight && !lastPageFlag && pageBuffered) {
								CurlPageView.mTouch.x = event.getX();
								CurlPageView.mTouch.y = event.getY();
								pageView.invalidate();

								if (CurlPageView.mTouch.x >= screenWidth) {
									event.setAction(MotionEvent.ACTION_UP);
									onTouch(v, event);
									return false;
								}
								if (CurlPageView.mTouch.y > screenHeight) {
									CurlPageView.mTouch.y = screenHeight;
									event.setAction(MotionEvent.ACTION_UP);
									onTouch(v, event);
									return false;
								}
							}
						}
					} 
					else {
						dragDistance = 0;
					}
				}
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.e(logTag, "ACTION_UP:"+gestureState);
				if (RemarkSelector.getInstance().isVoiceReading()) {
					return false;
				}
				
				if (gestureState == -1) {
					return false;
				}

				// Unlike the slide view, the centre test uses the release position and requires no
				// animation to be running.
				if (gestureState == 0) {
					if (event.getX() >= screenWidth / 2 - screenWidth / 6
							&& event.getX() <= screenWidth / 2 + screenWidth / 6
							&& event.getY() >= screenHeight / 2 - screenHeight / 4
							&& event.getY() <= screenHeight / 2 + screenHeight / 4
							&& ((CurlPageView) pageView).getScrollerIsFinish()) {
						loadMenu(false, bookPager.currentMenuId, 1, false);
						CurlPageView.mTouch.x = -1;
						CurlPageView.mTouch.y = -1;
						return false;
					}
				}
				
				// The release point is where the curl animation starts from.
				CurlPageView.mTouch.x = event.getX();
				CurlPageView.mTouch.y = event.getY();

				if (curlDragged) {
					((CurlPageView) pageView).startAnimation();
					((CurlPageView) pageView).invalidate();
					curlDragged = false;
				} 
				else {
					// A tap requests the page; step 3 or 4 starts the animation when it sees
					// pageTurning.
					pageTurning = true;
					if (((CurlPageView) pageView).DragToRight()) {
						if (firstPageTurn) {
							loadPreviousPage();
							if (menuId == 1 && ((CurlPageView) pageView).DragToRight() &&
									!canPrevPage) return false;
							firstPageTurn = false;
						} else if (!loadingPage && ((CurlPageView) pageView).canDragOver()) {
							loadPreviousPage();
							if (menuId == 1 && ((CurlPageView) pageView).DragToRight() &&
									!canPrevPage) return false;
						}
					} else {
						if (firstPageTurn) {
							loadNextPage();
							firstPageTurn = false;
						} else if (!loadingPage && ((CurlPageView) pageView).canDragOver()) {
							loadNextPage();
						}
					}
				}

			}
			return true;
		}


		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e(logTag, "onSingleTapUp");
			if (RemarkSelector.getInstance().isSelecting()) {
				return true;
			}
			
			if (RemarkSelector.getInstance().isVoiceReading()) {
				if (voicePopup != null) {
					voicePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}
				return true;
			}
			
			RemarkSelector markUtil = RemarkSelector.getInstance();
			boolean result = markUtil.onTouch(BookReadActivity.this, bookPager, e, 0, 0, this);
			// A handled tap also moves the curl point off-screen so the page is not curled by it.
			if (result) {
				onUpdate();
				CurlPageView.mTouch.x = -1;
				CurlPageView.mTouch.y = -1;
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			Log.e(logTag, "onLongPress");
			gestureState = -1;
			float x = event.getX();
			float y = event.getY();
			// The curl point is hidden before the selection starts, so a long press never curls
			// the page.
			CurlPageView.mTouch.x = -1;
			CurlPageView.mTouch.y = -1; 
			RemarkSelector.getInstance().beginSelection(bookPager, 0, 0, event, this);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		

		@Override
		public void onUpdate() {
			refreshPage();
		}

		@Override
		public void onStartSelect() {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}

		@Override
		public void onHandle(int what) {
			
		}

		@Override
		public Context getContext() {
			return BookReadActivity.this;
		}

		@Override
		public int getPageMode() {
			return 0;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// During voice reading, key releases are left to the system.
		if (RemarkSelector.getInstance().isVoiceReading()) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
				if (pageView instanceof CurlPageView) {
					// Key turns wait until any running curl has finished.
					if (!((CurlPageView) pageView).getScrollerIsFinish()) {
						return true;
					}
					
					// A key turn acts like a side drag forward: the full width as the corner
					// distance, and pendingAnimation so step 4 curls from the top-right corner.
					CurlPageView.pointFlag = false;
					CurlPageView.directionFlag = true;
					CurlPageView.mTouchToCornerDis = screenWidth;
					pendingAnimation = true;
					
					// 第一次
					if (firstPageTurn) {
						loadNextPage();
						firstPageTurn = false;
					}
					// 非第一次
					else {
						if (!loadingPage) {
							loadNextPage();
						}
					}
				}
				
				if (pageView instanceof ScrollPageView) {
					if (!((ScrollPageView) pageView).getScrollerIsFinish()) return true;
					
					// dragDistance 0 with dragToNext set makes step 4 finish the slide on its own.
					if (!loadingPage) {
						dragToNext = true;
						dragDistance = 0;
						loadNextPage();
					}
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
				if (pageView instanceof CurlPageView) {
					if (!((CurlPageView) pageView).getScrollerIsFinish()) {
						return true;
					}

					// Same as volume down but backward; step 3 curls from the top-left corner, and
					// chapter 1 with no previous page stops here.
					CurlPageView.pointFlag = false;
					CurlPageView.directionFlag = false;
					CurlPageView.mTouchToCornerDis = screenWidth;
					pendingAnimation = true;
					
					// 第一次
					if (firstPageTurn) {
						loadPreviousPage();
						firstPageTurn = false;
						if (menuId == 1 && ((CurlPageView)pageView).DragToRight() &&
								!canPrevPage) return true;
					}
					// 非第一次
					else {
						if (!loadingPage) {
							loadPreviousPage();
							if (menuId == 1 && ((CurlPageView)pageView).DragToRight() &&
									!canPrevPage) return true;
						}
					}
				}
				
				if (pageView instanceof ScrollPageView) {
					if (!((ScrollPageView) pageView).getScrollerIsFinish()) return true;
					
					if (!loadingPage) {
						dragToNext = false;
						dragDistance = 0;
						loadPreviousPage();
					}
				}
				// Volume-up releases are consumed whenever the volume-key option is on, even if no
				// page was requested.
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private void prepareVoiceLayout() {
		
	}
	
	private void prepareNightLayout() {
		
	}
	
}
