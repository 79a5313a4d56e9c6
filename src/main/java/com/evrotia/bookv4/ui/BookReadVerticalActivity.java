/*
 * Displays a book chapter as a vertically scrolling ListView of text pages and loads neighbouring
 * chapters as the reader nears either end. onCreate builds the views and popups, reads the intent
 * extras and starts a background table-of-contents load. The result comes back to mainHandler,
 * whose case 10002 calls initReader to size the views from a BookVerticalFactory and request the
 * chapter. loadPage runs an optional purchase check on a worker thread and always posts an
 * OrderResult to stateHandler, where msg.what picks the step: open, prepend, append, reload,
 * refresh, toolbar or end page. The scroll listener and the volume keys start those loads, guarded
 * by canLoadPrevious/canLoadNext, while currentPosition tracks the top page's index in the shared
 * pages list.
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
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import androidx.core.widget.AutoScrollHelper;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;
import com.evrotia.bookv4.widget.ReadVerticalBgView;
import com.evrotia.bookv4.widget.ReadVerticalBottomView;
import com.evrotia.bookv4.widget.ReadVerticalTitleView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BookHistoryTask;
import unnamed.BookInfo;
import unnamed.BookInfoLoader;
import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.BookVerticalFactory;
import unnamed.PrefUtil;
import unnamed.CacheManager;
import unnamed.ChapterOrderManager;
import unnamed.CollectBookTask;
import unnamed.BookMenuItem;
import unnamed.MenuLoader;
import unnamed.MenuLoader2;
import unnamed.NetworkUtil;
import unnamed.OrderResult;
import unnamed.PageContent;
import unnamed.ReadRecord;
import unnamed.ReadRecordTask;
import unnamed.ReadToolbar;
import unnamed.Analytics;
import unnamed.TaskRequestTask;
import unnamed.StringUtils;
import unnamed.TimeUtils;
import unnamed.VerticalTextAdapter;

/**
 * 上下翻阅读器
 *
 * 使用阅读器的bufbegin和bufend定位阅读进度
 */
@SuppressWarnings("deprecation")
public class BookReadVerticalActivity extends Activity implements OnGestureListener, OnClickListener, OnTouchListener {

    /**
     * Each is cleared just before loadNextMenu/loadPreviousMenu is called and set back to true by
     * stateHandler cases 3, 4 and 7, by loadNextMenu when nothing is fetched, or by result 20110.
     * A burst of scroll callbacks therefore starts only one load per direction at a time.
     */
    private boolean canLoadNext = true;
    private boolean canLoadPrevious = true;
    /**
     * Read by the delayed runnable in startAutoScroll and by case 2 after a chapter opens;
     * clearing it makes the next runnable disable the scroll helper instead of re-enabling it.
     */
    private boolean autoScrolling = false; // 自动翻页
    /**
     * Set by the exit button so the auto-read popup's dismiss listener does not resume auto
     * reading; a tap that pauses auto reading resets it to false.
     */
    private boolean autoExitClicked; // 点击了退出自动阅读
    /**
     * Set by a volume-up key press when not auto reading. While true the scroll listener loads the
     * previous chapter as soon as scrolling is idle, and case 3 selects the last inserted page
     * instead of keeping the old top page.
     */
    private boolean loadingPrevious = false; // 加载上一章

    /**
     * 0 opens the chapter at buffer offset 0, 1 restores the offset from the saved ReadRecord, 2
     * uses bufBegin; stateHandler case 2 reads it.
     */
    private int continueRead = 0; // 章节阅读方式

    private final String logTag = "BookListViewReadActivity";
    /**
     * Starting buffer offset from the "buf_begin" extra or an activity result; only case 2 with
     * continueRead 2 uses it.
     */
    private int bufBegin = 0;

    private String fontName;
    private BookInfo bookInfo;
    /**
     * Chapter id most recently requested; loadPreviousMenu, loadNextMenu, taps and activity
     * results rewrite it, and cases 2 and 6 read it.
     */
    private int menuId = 0;
    /**
     * Index into ReaderApplication.themeBackgroundColors; the factory receives 6 instead when
     * night style is on.
     */
    private int readStyle = 0;
    /**
     * In landscape the stored screen width and height are swapped in initViews, so these always
     * describe the reading area in the current orientation.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set in onResume; onPause subtracts it from the clock to report seconds spent reading.
     */
    private long resumeTime;
    /**
     * Clock text for the bottom bar; set when a chapter opens and on each time-tick broadcast.
     */
    private String currentTime;

    private View readRootView;
    private ListView listView;
    private ReadVerticalTitleView titleView;
    private ReadVerticalBottomView bottomView;
    private ReadVerticalBgView bgView;
    private LoadingContentView loadingView;
    private ErrMsgView errMsgView;
    private ReadToolbar readerToolbar;
    private TextView speedReduceView; // 减慢阅读速度
    private TextView speedAddView; // 加快阅读速度
    private TextView speedText; // 阅读速度值
    private TextView exitAutoButton;// 退出自动阅读

    private LinearLayout contentLayout = null;

    private CacheManager settingsManager = CacheManager.getInstance();

    public PopupWindow autoPopup; // 自动阅读弹窗
    private PopupWindow collectTipPopup; // 收藏提示框
    private CollectBookTask collectTask;
    private BookVerticalFactory pageReader; // 数据工厂类
    /**
     * Backing list shared with pageAdapter. The list has a header view, so page i sits at list
     * position i + 1. Cases 2, 6 and 7 clear and refill it, case 3 inserts at the front and case 4
     * appends.
     */
    private ArrayList<PageContent> pages = new ArrayList<PageContent>();
    private List<BookMenuItem> chapterList;
    private GestureDetector gestureDetector;
    private VerticalTextAdapter pageAdapter;
    /**
     * Sign gives the scroll direction for the scroll listener: positive means moving toward later
     * pages, negative toward earlier ones. onScroll sets it from the gesture, and the key handlers
     * and startAutoScroll set it to 10 or -10.
     */
    private int scrollOffset = 0;
    /**
     * Index into pages of the top page, one less than its list position; used for saving progress,
     * records and orientation restarts.
     */
    private int currentPosition = 0;

    private NetworkUtil loginManager;

    private TimeTickReceiver timeReceiver = null;
    private String fromPage = ""; // 来源于哪个模块
    private ImageView promptView;
    private String userGgid; // 用户id
    private AutoScrollHelper autoScrollHelper; // 自动翻页
    /**
     * Milliseconds startAutoScroll waits before enabling the helper.
     */
    private int autoScrollDelay = 50;
    private int defaultMode = 2; // 默认滚屏模式
    private long defaultDuration = 2; // 默认滚屏持续时间
    /**
     * Pixels passed to smoothScrollBy on each helper step; the keys and popup buttons keep it
     * between 1 and 15, and 0 would leave the helper disabled at init.
     */
    private int autoScrollSpeed = 2; // 自动阅读速度(默认)
    /**
     * Stored orientation, Surface.ROTATION_0 for portrait or ROTATION_90 for landscape; onResume
     * locks the screen to it and the prompt image depends on it.
     */
    private int orientation; // 方向

    /**
     * Runs on the main thread and receives results from the loaders and tasks plus commands from
     * ReadToolbar, keyed by msg.what. Returning false lets the Handler's own handleMessage run
     * too.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // BookInfoLoader result; a null object keeps the book passed in the intent.
                case 1001:// 获取bookInfo
                    if (msg.obj != null) {
                        bookInfo = (BookInfo) msg.obj;
                    }
                    break;
                // Label status: 1 added, -1 failed, -2 re-enables the icon, 2 already present.
                // Once a label exists the icon is disabled so the same page cannot be labelled
                // twice.
                case 12002:
                    if (msg.obj != null) {
                        int isLabel = (Integer) msg.obj;
                        if (isLabel == 1) // 添加标签成功
                        {
                            readerToolbar.labelIcon.setImageResource(R.drawable.book_read_label_select);
                            readerToolbar.labelIcon.setEnabled(false);
                            Toast.makeText(BookReadVerticalActivity.this,
                                    getResources().getString(R.string.label_success), Toast.LENGTH_SHORT).show();
                        } else if (isLabel == -1) // 添加标签失败
                        {
                            Toast.makeText(BookReadVerticalActivity.this, getResources()
                                    .getString(R.string.label_failed), Toast.LENGTH_SHORT).show();
                        } else if (isLabel == -2)
                        {
                            readerToolbar.labelIcon.setEnabled(true);
                        } else if (isLabel == 2) // 已经添加标签
                        {
                            readerToolbar.labelIcon.setImageResource(R.drawable.book_read_label_select);
                            readerToolbar.labelIcon.setEnabled(false);
                        }
                    }
                    break;
                // The chapter list is the last prerequisite for the factory, so this is where
                // reading starts after loadBookData.
                case 10002:
                    // 获取书籍章节列表成功
                    if (msg.obj != null) {
                        chapterList = (List<BookMenuItem>) msg.obj;
                        initReader(false);
                    }
                    break;
                // The message depends on connectivity: error_04 when offline, error_03 otherwise.
                case 10004:
                    // 书籍章节列表加载失败
                    loadingView.setVisibility(View.GONE);
                    if (!NetworkUtil.getInstance().isConnected()) {
                        readerToolbar.showErrorView(errMsgView, getString(R.string.error_04_str), false);
                    } else {
                        readerToolbar.showErrorView(errMsgView, getString(R.string.error_03_str), true);
                    }
                    break;
                case 10028:
                    if (pageReader != null) {
                        Toast.makeText(BookReadVerticalActivity.this, "上下翻页暂不支持语音朗读", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Object 1 restores the chosen style; any other value applies style 6. Either way
                // the current chapter is re-paginated through case 6.
                case 10018:

                    // 修改阅读排版样式
                    if ((Integer) msg.obj == 1) {
                        pageReader.setReadstyle(readStyle);
                    } else {
                        pageReader.setReadstyle(6);
                    }
                    reloadCurrentMenu();
                    break;
                // Orientation is read only in onCreate and screen size only in initViews, so a
                // switch saves the toggled value and restarts the activity. continueread 1 makes
                // the new instance resume from the saved record, starting at the current page's
                // chapter.
                case 10026:
                    // 切换横竖屏

                    int orientation = PrefUtil.getInt(BookReadVerticalActivity.this, "read",
                            "orientation", 0);
                    if (orientation == Surface.ROTATION_0) {
                        orientation = Surface.ROTATION_90;
                    } else if (orientation == Surface.ROTATION_90) {
                        orientation = Surface.ROTATION_0;
                    }
                    PrefUtil.putInt(BookReadVerticalActivity.this, "read", "orientation",
                            orientation);
                    Intent intent = new Intent(BookReadVerticalActivity.this, BookReadVerticalActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bookInfo", bookInfo);
                    bundle.putInt("menuid", pages.get(currentPosition).currnetMenuId);
                    intent.putExtra("continueread", 1);
                    intent.putExtra("from", fromPage);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                // Rebuilds the factory so a newly chosen font takes effect; skipped until a
                // factory exists.
                case 10019:
                    // 重载字体
                    if (pageReader != null) {
                        initReader(true);
                    }
                    break;
                // Stores the new style so later reloads and applyReadSettings keep it.
                case 10016:
                    // 切换阅读背景样式
                    readStyle = (Integer) msg.obj;
                    pageReader.setReadstyle(readStyle);
                    reloadCurrentMenu();
                    break;
                // The toolbar value is zero-based, so an object of 15 sets font size 16 before
                // re-pagination.
                case 10017:
                    // 更新字体大小
                    if (pageReader != null) {
                        pageReader.setM_fontSize((Integer) msg.obj + 1);
                        reloadCurrentMenu();
                    }

                    break;
                // Builds a text snippet from the current page: the first three lines if it has
                // more than three, otherwise all of them, each trimmed with full-width spaces
                // removed. For example, lines " Hello " and "world" give "Helloworld". The
                // snippet, the chapter id and the page's begin offset (used for both begin and
                // end) go to ReadRecordTask with code 12001.
                case 10020:
                    // 提交阅读信息
                    StringBuffer readNum = new StringBuffer();
                    String bufNum = "";
                    if (pages.get(currentPosition).getContent() != null
                            && pages.get(currentPosition).getContent().size() > 3) {
                        for (String string : pages.get(currentPosition).getContent().subList(0,3)) {
                            bufNum = string.toString().trim().replace("　", "");
                            readNum.append(bufNum);
                        }
                    } else {
                        for (String string : pages.get(currentPosition).getContent().subList(0,
                                pages.get(currentPosition).getContent().size())) {
                            bufNum = string.toString().trim().replace("　", "");
                            readNum.append(bufNum);
                        }
                    }
                    ReadRecordTask recordTask = new ReadRecordTask(bookInfo.BookId, bookInfo.BookName,
                            bookInfo.Webface, bookInfo.Author, pages.get(currentPosition).currnetMenuId,
                            pageReader.bookMenu.MenuName, pages.get(currentPosition).begin,
                            pages.get(currentPosition).begin, pageReader .percent,
                            readNum.toString(), mainHandler);
                    recordTask.execute(new Integer[]{ 12001 });

                    break;
                // Starts auto reading immediately, without waiting for a chapter reload.
                case 10022:
                    // 自动阅读开始
                    autoScrolling = true;
                    startAutoScroll();
                    break;
                // A collected book exits directly; otherwise the collect prompt is shown, and its
                // buttons finish the activity.
                case 10024:
                    // 退出前提示收藏
                    if (AppConstants.isBookCollected(BookReadVerticalActivity.this, bookInfo.BookId)) {
                        onBackPressed();
                    } else {
                        if (collectTipPopup != null) {
                            collectTipPopup.showAtLocation(readRootView, Gravity.BOTTOM, 0, 0);
                        }
                    }
                    break;
            }
            return false;
        }

    });

    /**
     * requestWindowFeature must come before setContentView. initViews must run before ReadToolbar
     * is constructed because it sets fromPage, readStyle, the screen size and bookInfo passed to
     * it, and loadBookData needs loadingView from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 读取横竖屏参数
        orientation = PrefUtil.getInt(this, "read", "orientation", 0);
        // Created once here; onResume registers it and onPause unregisters it.
        timeReceiver = new TimeTickReceiver();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_book_read_listview);
        AppConfig.getInstance().init();
        initViews();
        // 加载自动阅读弹窗
        initAutoPopup();
        initCollectTip();
        readerToolbar = new ReadToolbar(BookReadVerticalActivity.this, readRootView, fromPage, readStyle,
                screenWidth, screenHeight, mainHandler, bookInfo);
        // 加载书籍
        loadBookData();

        gestureDetector = new GestureDetector(this, this);
    }

    // 获取书籍基本信息
    private void loadBook(BookInfo book) {
        new BookInfoLoader(BookReadVerticalActivity.this, book.BookId, mainHandler).execute(new Boolean[0]);
    }

    /**
     * The night-style preference overrides the style colour with a fixed near-black, matching the
     * loading view's night colours.
     */
    public void applyBackground(int style) {
        if (!AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
            readRootView.setBackgroundColor(ReaderApplication.themeBackgroundColors[style]);
        } else {
            readRootView.setBackgroundColor(Color.rgb(12, 13, 17));
        }
    }

    /**
     * Reads the stored style and sizes, wires the list and reads the launch extras; the extras
     * must be present because getExtras is used without a check.
     */
    private void initViews() {
        readStyle = Integer.parseInt(AppPaths.getInstance(this).getString2("readstyle", "0"));
        userGgid = PrefUtil.getString(this, "ggid");
        readRootView = (View) findViewById(R.id.read);
        applyBackground(readStyle);

        // Landscape swaps the stored width and height, so a 1080 x 1920 screen becomes width 1920
        // and height 1080 for layout.
        if (orientation == Surface.ROTATION_0) {
            screenWidth = AppPaths.getInstance(this).getScreenWidth();
            screenHeight = AppPaths.getInstance(this).getScreenHeight();
        } else if (orientation == Surface.ROTATION_90) {
            screenHeight = AppPaths.getInstance(this).getScreenWidth();
            screenWidth = AppPaths.getInstance(this).getScreenHeight();
        }

        loginManager = NetworkUtil.getInstance();


        loadingView = (LoadingContentView) findViewById(R.id.progressbarView1);
        LayoutParams fm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(fm);
        errMsgView = (ErrMsgView) findViewById(R.id.errmsg);
        errMsgView.setHeadView(this);
        bgView = (ReadVerticalBgView) findViewById(R.id.re_read_bg);
        titleView = (ReadVerticalTitleView) findViewById(R.id.tv_read_title);
        bottomView = (ReadVerticalBottomView) findViewById(R.id.tv_read_bottom);
        listView = (ListView) findViewById(R.id.msg_listView);
        listView.setOnTouchListener(this);
        View head = LayoutInflater.from(BookReadVerticalActivity.this).inflate(R.layout.list_head, null);
        View foot = LayoutInflater.from(BookReadVerticalActivity.this).inflate(R.layout.list_head, null);
        // The header and footer pad the list, so list position 1 is the first page and the last
        // page sits just before the footer; setSelection(1) and the "- 1" and "+ 1" offsets
        // elsewhere depend on this.
        listView.addHeaderView(head);
        listView.addFooterView(foot);
        listView.setOnScrollListener(scrollListener);
        // 加载自动阅读
        initAutoScrollHelper();

        Intent intent = getIntent();
        Bundle mbundle = intent.getExtras();
        bookInfo = (BookInfo) mbundle.getSerializable("bookInfo");
        // A missing extra defaults to chapter 1.
        menuId = mbundle.getInt("menuid", 1);
        // 从哪里跳转过来继续阅读
        continueRead = mbundle.getInt("continueread", 0);
        bufBegin = mbundle.getInt("buf_begin", 0);
        // 来自哪里
        fromPage = mbundle.getString("from");

        // Only sets the flag; scrolling begins in case 2 once the chapter has opened.
        autoScrolling = mbundle.getBoolean("auto");
        loadFontName();
        // 初始化Bookinfo类
        loadBook(bookInfo);

    }

    /**
     * The stored setting name is resolved to a font path, which the factory receives in
     * initReader.
     */
    private void loadFontName() {
        // 获取字体
        String fontPath = PrefUtil.getString(this, "setting", "font_name");
        fontName = CacheManager.getInstance().getFontPath(fontPath);
    }

    // 启动自动阅读
    private void startAutoScroll() {
        scrollOffset = 10;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoScrolling) {
                    Log.e("BookRead", "autoScroll");
                    autoScrollHelper.setEnabled(true);
                    sendAutoScrollTouch();
                } else {
                    autoScrollHelper.setEnabled(false);
                }
            }
        }, autoScrollDelay);
    }

    // 初始化自动阅读
    @SuppressLint("NewApi")
    private void initAutoScrollHelper() {
        // AutoScrollHelper calls scrollTargetBy repeatedly while active; this override ignores the
        // computed deltas and always scrolls forward by autoScrollSpeed pixels, so speed 2 moves
        // the list 2 px per step. Vertical scrolling is always reported possible, so the helper
        // does not stop at the list's end by itself.
        autoScrollHelper = new AutoScrollHelper(this.listView) {

            @Override
            public void scrollTargetBy(int deltaX, int deltaY) {
                Log.e("BookRead", "setScrollHelpers");
                listView.smoothScrollBy(autoScrollSpeed, 0);
            }

            @Override
            public boolean canTargetScrollHorizontally(int direction) {
                return false;
            }

            @Override
            public boolean canTargetScrollVertically(int direction) {
                return true;
            }
        };
        // Edge type 2 is AutoScrollHelper.EDGE_TYPE_OUTSIDE, whose activation area extends beyond
        // the view's edge, where the synthetic touch at y = -1 lies.
        autoScrollHelper.setEnabled(isAutoScrollEnabled());
        autoScrollHelper.setEdgeType(2);
    }

    /**
     * Auto-Scroll is enabled while the speed is not zero.
     */
    private boolean isAutoScrollEnabled() {
        return autoScrollSpeed == 0 ? false : true;
    }

    // 发送自动阅读触摸事件
    private void sendAutoScrollTouch() {
        MotionEvent me = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
                MotionEvent.ACTION_MOVE, 570.0f, -1.0f, 0);
        autoScrollHelper.onTouch(listView, me);
    }

    /**
     * The loading view is coloured to the current style or night style before it is shown, so no
     * default background flashes. The table of contents loads on a plain thread; mainHandler cases
     * 10002 and 10004 handle success and failure.
     */
    private void loadBookData() {
        // 加载时重置
        if (loadingView.getVisibility() == View.GONE) {
            if (!AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
                loadingView.setBackgroundColor(ReaderApplication.themeBackgroundColors[readStyle]);
                loadingView.tvprogress.setTextColor(getResources().getColor(R.color._bfbfbf));
            } else {
                loadingView.setBackgroundColor(Color.rgb(12, 13, 17));
                loadingView.tvprogress.setTextColor(getResources().getColor(R.color._404040));
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        // 异步加载TOC
        new Thread() {
            public void run() {

                MenuLoader tocLoader = new MenuLoader(BookReadVerticalActivity.this, bookInfo.BookId, mainHandler, false);
                tocLoader.runLoad();
            }
        }.start();
    }

    // 初始化读取类
    private void initReader(boolean isReload) {
        pageReader = new BookVerticalFactory(screenWidth, screenHeight,readerToolbar.fontSize, readStyle,
                bookInfo.BookId, this, bookInfo, loginManager.getNetworkState(), chapterList, fontName);


        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, pageReader.getMVisibleHeight());
        lp.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
        listView.setLayoutParams(lp);

        LayoutParams lp_title = new LayoutParams(LayoutParams.MATCH_PARENT,
                pageReader.getMarginHeight());
        titleView.setLayoutParams(lp_title);

        bgView.doTouchEvent(pageReader);
        applyReadSettings();

        // 加载章节
        requestChapter(isReload, menuId);
        // 加载书籍章节内容
        loadPage(isReload, menuId, 2, true);

    }

    /**
     * 章节内容
     * @param continueReading 是否续读
     * @param menuId 章节ID
     * @param msgId 结果消息类型
     * @param isOrder 是否请求订阅
     */
    private void loadPage(final boolean continueReading, final int menuId, final int msgId,
                          final boolean isOrder) {
        new Thread() {
            public void run() {
                OrderResult result = OrderResult.SUCESS;
                try {
                    if (isOrder) {
                        String userId = PrefUtil.getString(BookReadVerticalActivity.this, "ggid");
                        ChapterOrderManager orderManager = new ChapterOrderManager(BookReadVerticalActivity.this);
                        result = orderManager.purchaseBook(BookReadVerticalActivity.this, bookInfo,
                                continueReading, menuId, userId, 1004);
                    }

                } catch (Exception e) {
                    result = OrderResult.Error;
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = msgId;
                msg.obj = result;
                stateHandler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * 预加载后续章节
     * @param menuId 从哪章开始
     */
    public void downloadChapter(final int menuId) {
        ChapterOrderManager orderManager = new ChapterOrderManager(BookReadVerticalActivity.this);
        orderManager.preloadChapters(bookInfo.BookId, menuId + 1, loginManager.isConnected());
    }

    /**
     * 请求章节内容，返回false时显示加载提示
     */
    private void requestChapter(final boolean continueReading, final int menuId) {

        // 异步加载Chapter
        MenuLoader2 menuLoader = new MenuLoader2();
        String userId = PrefUtil.getString(this, "ggid");
        boolean isLoad = menuLoader.fetchBookContent(continueReading, bookInfo.BookId, menuId, loginManager.getNetworkType(),
                userId);
        if (!isLoad) {
            Message msg = new Message();
            msg.what = 9;
            msg.obj = OrderResult.SUCESS;
            stateHandler.sendMessage(msg);
        }
    }

    /**
     * Every message carries an OrderResult in obj. The loading view is hidden for every step
     * except 9, which shows it, and the result is checked before msg.what picks the UI step.
     */
    @SuppressLint("HandlerLeak")
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            OrderResult orderResult = (OrderResult) msg.obj;
            if (msg.what != 9 && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            switch (orderResult) {
                case SUCESS:
                    switch (msg.what) {
                        // Shows the reading toolbar below the status bar (30 px if no height is
                        // stored), points it at the factory's next chapter and sends a progress
                        // record with code 12000; a failing record is only printed.
                        case 1:
                            // 显示阅读设置栏
                            readerToolbar.showStatusBar();
                            LayoutParams toolbarParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            toolbarParams.setMargins(0, AppPaths.getInstance(BookReadVerticalActivity.this)
                                    .getInt2("statusBarHeight", 30), 0, 0);
                            readerToolbar.readSettingView.setLayoutParams(toolbarParams);
                            readerToolbar.readSettingView.setVisibility(View.VISIBLE);
                            readerToolbar.labelIcon.setEnabled(true);
                            readerToolbar.menuId = pageReader.nextMenuId;
                            try {
                                new ReadRecordTask(bookInfo.BookId, bookInfo.BookName, bookInfo.Webface,
                                        bookInfo.Author, pages.get(currentPosition).currnetMenuId,
                                        pageReader.bookMenu.MenuName, pages.get(currentPosition).begin,
                                        pages.get(currentPosition).begin, pageReader.percent, "",
                                        mainHandler).execute(new Integer[]{ 12000 });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Opens a chapter from scratch: pages is emptied, the factory's starting
                        // offsets come from continueRead, and both perMenuId and nextMenuId are
                        // set to the chapter so later previous and next loads count from it.
                        case 2:
                            // 打开章节
                            pages.clear();

                            if (continueRead == 0) {
                                pageReader.m_mbBufBegin = 0;
                                pageReader.m_mbBufEnd = 0;
                            } else if (continueRead == 1) {
                                // Begin and end are both set to the saved begin, so the first page
                                // generated starts at the saved position; with no record the
                                // factory's offsets are left as they were.
                                BookHistoryTask historyTask = new BookHistoryTask();
                                ReadRecord record = historyTask.getRecordByBookId(bookInfo.BookId);
                                if (record != null) {
                                    pageReader.m_mbBufBegin = record.buf_begin;
                                    pageReader.m_mbBufEnd = record.buf_begin;
                                }
                            } else if (continueRead == 2) {
                                pageReader.m_mbBufBegin = bufBegin;
                                pageReader.m_mbBufEnd = bufBegin;
                            }

                            try {
                                pageReader.perMenuId = menuId;
                                pageReader.nextMenuId = menuId;
                                pageReader.openbook(menuId); // 载入章节到buf中
                                try {
                                    List<PageContent> bookContent = pageReader.nextPage();
                                    if (bookContent != null && bookContent.size() > 0) {
                                        pages.addAll(bookContent);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // 初始化adapter
                                if (pageAdapter == null) {
                                    pageAdapter = new VerticalTextAdapter(BookReadVerticalActivity.this, pages, pageReader.getMineVisibleHeight());
                                    pageAdapter.setTouchCallback(pageReader);
                                    listView.setAdapter(pageAdapter);
                                    listView.setSelection(1);
                                } else {
                                    pageAdapter.setTouchCallback(pageReader);
                                    pageAdapter.notifyDataSetChanged();

                                    listView.setSelection(1);
                                }
                                currentTime = TimeUtils.formatTime(System.currentTimeMillis());
                                titleView.doTouchEvent(pageReader, bookInfo.BookName, pageReader.currnetMenuId);
                                bottomView.doTouchEvent(pageReader, pages.get(0).getPercent(),
                                        currentTime, pages.get(0).MenuName);
                                // 列表位置1对应第一页
                                currentPosition = 0;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 隐藏报错信息
                            hideError();
                            // 增加上下翻页提示
                            showReadPrompt();
                            // 自动滚屏, 在重新加载完后重新开始
                            if (autoScrolling) {
                                startAutoScroll();
                            }
                            break;

                        // The adapter count is read before the insert, so count minus oldCount is
                        // the number of rows added. With 10 rows growing to 14, a volume-key load
                        // selects list position 4, the last prepended page, and sets
                        // currentPosition to 3. A scroll load selects position 5, the page that
                        // was on top before, so the view does not jump.
                        case 3:
                            int oldCount = pageAdapter.getCount();
                            // 翻上一页
                            try {
                                List<PageContent> bookContent = pageReader.prePage();
                                if (bookContent != null && bookContent.size() > 0) {
                                    pages.addAll(0, bookContent);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            pageAdapter.setDrawFlag(false);
                            pageAdapter.notifyDataSetChanged();
                            if (loadingPrevious) {
                                currentPosition = pageAdapter.getCount() - oldCount - 1;
                                listView.setSelection(pageAdapter.getCount() - oldCount);
                            } else {
                                listView.setSelection(pageAdapter.getCount() - oldCount + 1);
                            }
                            loadingPrevious = false;
                            canLoadPrevious = true;
                            break;
                        // Appends the next pages and re-arms canLoadNext even when nothing was
                        // added or paging failed.
                        case 4:
                            if (pageReader != null) {
                                try {
                                    List<PageContent> bookContent = pageReader.nextPage();
                                    if (bookContent != null && bookContent.size() > 0) {
                                        pages.addAll(bookContent);
                                    }
                                    pageAdapter.setDrawFlag(false);
                                    pageAdapter.notifyDataSetChanged();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            canLoadNext = true;
                            break;
                        // Re-paginates after style, font or login changes. If a saved record
                        // exists its chapter and offset are used, otherwise the current menuId at
                        // the factory's existing offsets. The list is resized because the visible
                        // height depends on font settings, and notifyDataSetInvalidated forces
                        // every row to be rebuilt.
                        case 6:
                            // 加载当前章节
                            try {
                                BookHistoryTask historyTask = new BookHistoryTask();
                                ReadRecord record = historyTask.getRecordByBookId(bookInfo.BookId);
                                int menuId1 = menuId;
                                if (record != null) {
                                    pageReader.m_mbBufBegin = record.buf_begin;
                                    pageReader.m_mbBufEnd = record.buf_begin;
                                    pageReader.perMenuId = record.menu_id;
                                    pageReader.nextMenuId = record.menu_id;

                                    menuId1 = record.menu_id;
                                }

                                pages.clear();
                                pageReader.openbook(menuId1);
                                try {
                                    List<PageContent> bookContent = pageReader.reFreshPage();
                                    if (bookContent != null && bookContent.size() > 0) {
                                        pages.addAll(bookContent);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // 重设布局参数并刷新列表
                                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, pageReader.getMVisibleHeight());
                                lp.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
                                listView.setLayoutParams(lp);
                                //刷新布局
                                pageAdapter.setWidth(pageReader.getMineVisibleHeight());
                                pageAdapter.setDrawFlag(false);
                                pageAdapter.notifyDataSetInvalidated();
                                listView.setSelection(1);
                                currentPosition = 0;
                                bgView.doTouchEvent(pageReader);
                                titleView.doTouchEvent(pageReader, bookInfo.BookName, pages.get(0).currnetMenuId);
                                bottomView.doTouchEvent(pageReader, pages.get(0).getPercent(), currentTime, pages.get(0).MenuName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 隐藏报错信息
                            hideError();
                            // 增加上下翻页提示
                            showReadPrompt();
                            break;
                        // Reopens the factory's nextMenuId from offset 0 and shows it from the
                        // top; the refresh actions reach this step.
                        case 7:
                            // 刷新当前章节数据
                            pages.clear();

                            try {
                                pageReader.m_mbBufBegin = 0;
                                pageReader.m_mbBufEnd = 0;
                                pageReader.perMenuId = pageReader.nextMenuId;
                                pageReader.nextMenuId = pageReader.nextMenuId;
                                pageReader.openbook(pageReader.perMenuId);
                                List<PageContent> bookContent = pageReader.pageDown();
                                if (bookContent != null && bookContent.size() > 0) {
                                    pages.addAll(bookContent);
                                }

                                pageAdapter.setDrawFlag(false);
                                pageAdapter.notifyDataSetChanged();
                                listView.setSelection(1);

                                titleView.doTouchEvent(pageReader, bookInfo.BookName, pageReader.currnetMenuId);
                                bottomView.doTouchEvent(pageReader, pages.get(0).getPercent(),
                                        currentTime, pages.get(0).MenuName);

                                canLoadNext = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 隐藏报错信息
                            hideError();
                            break;
                        // Hides the reading toolbar after a tap while it is shown.
                        case 8:// 处理最外层点击
                            readerToolbar.hideReadingSetting();
                            break;
                        // Moves to ReadLastActivity and finishes, so this reader is not returned
                        // to.
                        case 5:
                            readerToolbar.showStatusBar();
                            Intent intent = new Intent(BookReadVerticalActivity.this,
                                    ReadLastActivity.class);
                            intent.putExtra("bookInfo", bookInfo);
                            intent.putExtra("bookid", bookInfo.BookId);
                            startActivityForResult(intent, 1005);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                            break;
                        // Shows the loading text in the current theme; this step is excluded from
                        // the hide at the top so it stays visible.
                        case 9:// 正在加载中
                            loadingView.SetProgressText(getResources().getString(R.string.load_ing_04));
                            if (!AppPaths.getInstance(BookReadVerticalActivity.this).getBoolean2("nightstyle", false)) {
                                loadingView.setBackgroundColor(ReaderApplication.themeBackgroundColors[readStyle]);
                                loadingView.tvprogress.setTextColor(getResources().getColor(
                                        R.color._bfbfbf));
                            } else {
                                loadingView.setBackgroundColor(Color.rgb(12, 13, 17));
                                loadingView.tvprogress.setTextColor(getResources().getColor(
                                        R.color._404040));
                            }
                            loadingView.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                // Finishes when nothing has been shown yet, and still reloads the chapter. The
                // early return skips the shared error display below.
                case NO_LOGIN:
                    if (pages != null && pages.size() == 0)
                    {
                        finish();
                    }
                    reloadCurrentMenu();
                    return;
                // Both branches return early so the loading view stays up with the order or top-up
                // tip instead of the error view.
                case NO_ORDER:
                    showOrderDialog();
                    return;
                case NO_MONEY:
                    showNoMoneyTip();
                    return;
                case Error:
                    readerToolbar.showErrorView(errMsgView, getString(R.string.error_03_str), true);
                    break;

            }
            // Only results that leave the switch through break reach here: SUCESS goes to the base
            // handler, anything else shows the retry error.
            if (!orderResult.equals(OrderResult.SUCESS)) {
                readerToolbar.showErrorView(errMsgView, getString(R.string.error_03_str), true);
            } else {
                super.handleMessage(msg);
            }
        }

    };

    // 提示用户订阅
    private void showOrderDialog() {
        // Keeps the loading view visible with the order tip while the toolbar opens the order page
        // for menuId.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.SetProgressText(getResources().getString(R.string.read_order_tip));
        readerToolbar.toOrderPage(menuId, errMsgView);
    }

    // 提示用户充值
    private void showNoMoneyTip() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.SetProgressText(getResources().getString(R.string.order_tip_no_money));
        readerToolbar.toWebOrderPage(menuId);
    }

    /**
     * Saves the page's chapter, its begin offset (as both begin and end), its percent and a
     * snippet made from its first two lines. Any exception, including an index outside pages, is
     * caught and printed, so onPause continues.
     */
    private void recordReadProgress(int position) {
        try {
            int menuId;
            StringBuffer readNum = new StringBuffer();
            String bufNum = "";
            // More than two lines uses the first two; otherwise all lines are joined, so a
            // one-line page gives a one-line snippet.
            if (pages.get(position).getContent().size() > 2) {
                for (String string : pages.get(position).getContent().subList(0,2)) {
                    bufNum = string.toString().trim().replace("　", "");
                    readNum.append(bufNum);
                }
            } else {
                for (String string : pages.get(position).getContent().subList(0,
                        pages.get(position).getContent().size())) {
                    bufNum = string.toString().trim().replace("　", "");
                    readNum.append(bufNum);
                }
            }
            menuId = pages.get(position).currnetMenuId;
            System.out.println(menuId + "---111--" + pages.get(position).getBegin() + "-----00000-----"
                    + pages.get(position).getBegin());
            BookHistoryTask record = new BookHistoryTask(bookInfo, menuId,
                    pageReader.bookMenu.MenuName, pages.get(position).getBegin(), pages.get(position)
                    .getBegin(), pages.get(position).percent, readNum.toString());
            record.saveCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSingleTapUp ignores taps while the error view is shown.
     */
    private boolean isErrorShowing() {
        return errMsgView.getVisibility() == View.VISIBLE;
    }

    private void hideError() {
        if (errMsgView.getVisibility() == View.VISIBLE) {
            errMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载当前章节
     *
     * @param v
     */
    public void msg_refresh_OnClick(View v) {
        int curMenuId = menuId;
        if (pageReader == null) {
            loadBookData();
            return;
        }

        if (pageReader.currnetMenuId > menuId) {
            curMenuId = pageReader.currnetMenuId;
        }
        loadPage(false, curMenuId, 7, true);
    }

    /**
     * 网络连接
     *
     * @param v
     */
    public void msg_net_Onclick(View v) {
        Intent intent = new Intent("/");
        ComponentName cm;
        cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        // Opens general settings on API levels above 10 and wireless settings otherwise.
        if (Build.VERSION.SDK_INT > 10) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Reloads through case 6 without a purchase check.
     */
    protected void reloadCurrentMenu() {
        Log.e("BookVertical", "menuId:" + menuId);
        loadPage(false, menuId, 6, false);
    }

    /**
     * The font size defaults to the toolbar's size when not stored. The padding defaults to 33, or
     * 10 on screens 320 px wide or less, so a 320 px screen with no stored value gets 10. Night
     * style overrides the chosen style with 6.
     */
    public void applyReadSettings() {
        // 设置字号
        String tmp = AppPaths.getInstance(this).getString2("rdfontsize", readerToolbar.fontSize + "");
        if (!StringUtils.isEmpty(tmp)) {
            pageReader.setM_fontSize(Integer.parseInt(tmp));
        }

        int padding = 33;
        if (screenWidth <= 320) {
            padding = 10;
        }
        // 设置边距
        tmp = AppPaths.getInstance(this).getString2("fontpadding", String.valueOf(padding));
        if (!StringUtils.isEmpty(tmp)) {
            pageReader.setM_fontpadding(Integer.parseInt(tmp));
        }

        if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
            pageReader.setReadstyle(6);
        } else {
            pageReader.setReadstyle(readStyle);
        }

        bgView.doTouchEvent(pageReader);
    }

    private boolean isToolbarShowing() {
        return readerToolbar.readSettingView.getVisibility() == View.VISIBLE;
    }

    /**
     * When the "voiceflag" preference is on, volume keys are consumed here and the page moves
     * happen in onKeyUp. Volume down only closes the toolbar or settings popup, and volume up arms
     * a previous-chapter load unless auto reading.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
            if (isToolbarShowing()) {
                readerToolbar.hideReadingSetting();
                return true;
            } else if (readerToolbar.settingPopup.isShowing()) {
                readerToolbar.settingPopup.dismiss();
                return true;
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
            if (isToolbarShowing()) {
                readerToolbar.hideReadingSetting();
                return true;
            }
            if (!autoScrolling) {
                loadingPrevious = true;
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the toolbar first; an uncollected book shows the collect prompt, and a
            // collected one stops auto reading, detaches the scroll listener and finishes.
            if (isToolbarShowing()) {
                readerToolbar.hideReadingSetting();
                return true;
            }
            if (!AppConstants.isBookCollected(BookReadVerticalActivity.this, bookInfo.BookId)) {
                if (collectTipPopup != null) {
                    collectTipPopup.showAtLocation(readRootView, Gravity.BOTTOM, 0, 0);
                    return true;
                }
            } else {
                autoScrolling = false;
                finish();
                listView.setOnScrollListener(null);
                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isToolbarShowing()) {
                readerToolbar.hideReadingSetting();
            } else {
                // The menu key opens the reading toolbar through stateHandler case 1 without a
                // purchase check.
                loadPage(false, pageReader.currnetMenuId, 1, false);
            }
        }
        // Back when the book is collected or no prompt exists, the menu key, and any key not
        // consumed above fall through to default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chapterList != null) {
            chapterList.clear();
            chapterList = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Toast.makeText(this, "仅左右翻页支持长按操作", Toast.LENGTH_SHORT).show();
    }

    /**
     * GestureDetector gives distanceY as the previous y minus the current y, so moving a finger up
     * gives a positive value, which the scroll listener reads as forward.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollOffset = (int) distanceY;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Taps are checked in order: ignored while the error view shows, dismissing the prompt,
     * pausing auto reading, resuming it from the popup, hiding the toolbar, and finally opening
     * the toolbar from a centre tap. The centre is the middle third horizontally and the middle
     * half vertically; on 1080 x 1920 that is x 360 to 720 and y 480 to 1440.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (pageReader == null) {
            return false;
        }
        PointF cur = new PointF();
        cur.x = e.getX();
        cur.y = e.getY();

        if (isErrorShowing()) {
            return false;
        } else if (dismissPrompt()) {
            return false;
        } else {
            int left = screenWidth / 3;
            int x = screenWidth / 3;
            // Pausing shows the speed popup with the current speed; its dismiss listener restarts
            // auto reading unless the exit button was pressed.
            if (autoScrolling)// 如自动翻页启动状态
            {
                if (autoPopup != null) {
                    autoPopup.showAtLocation(readRootView, Gravity.BOTTOM, 0, 0);
                }

                speedText.setText(autoScrollSpeed + "");
                autoExitClicked = false;
                autoScrolling = false; // 暂停自动阅读
                autoScrollHelper.setEnabled(false);
            } else if (autoPopup != null && autoPopup.isShowing()) {
                autoPopup.dismiss(); // 关闭弹窗
                autoScrolling = true; // 自动阅读开关
                startAutoScroll(); // 启动自动阅读
            } else if (isToolbarShowing()) {
                // menuId is synced to the chapter being read before case 8 hides the toolbar.
                menuId = pageReader.currnetMenuId;
                loadPage(false, pageReader.currnetMenuId, 8, false);
            } else {
                if (cur.x >= screenWidth / 2 - screenWidth / 6 && cur.x <= screenWidth / 2 + screenWidth / 6 && cur.y >= screenHeight / 2 - screenHeight / 4 && cur.y <= screenHeight / 2 + screenHeight / 4) {
                    loadPage(false, pageReader.currnetMenuId, 1, false);
                }

            }
        }
        return false;
    }

    /**
     * Starts chapter loads from list movement. A pending volume-key load waits for scroll state 0
     * (idle). Otherwise the header in view while moving backward loads the previous chapter, and
     * moving forward to within five rows of the end loads the next, so with 20 rows a first
     * visible position of 15 or more triggers it.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (loadingPrevious) {
                if (scrollState == 0) {
                    if (canLoadPrevious) {
                        canLoadPrevious = false;
                        loadPreviousMenu();
                    }
                }

            } else {
                if (view.getFirstVisiblePosition() == 0 && scrollOffset < 0) {
                    if (canLoadPrevious) {
                        canLoadPrevious = false;
                        loadPreviousMenu();
                    }
                } else if (pageAdapter.getCount() == 1) {// 列表仅一项时
                    if (view.getLastVisiblePosition() > pageAdapter.getCount() && scrollOffset > 0) {

                        if (canLoadNext) {
                            canLoadNext = false;
                            loadNextMenu();
                        }
                    }

                } else if (view.getFirstVisiblePosition() >= (pageAdapter.getCount() - 5) && scrollOffset > 0) {
                    // 向下滚动 && 接近最后一页
                    if (canLoadNext) {
                        canLoadNext = false;
                        loadNextMenu();
                    }
                }
            }

            // At idle the top page index is the first visible position minus 1 for the header; the
            // header itself maps to page 0.
            if (scrollState == 0) {
                if (pages.size() != 0 && pages.size() > view.getFirstVisiblePosition() && view
                        .getFirstVisiblePosition() > 0)
                    currentPosition = view.getFirstVisiblePosition() - 1;
                else if (pages.size() != 0 && view.getFirstVisiblePosition() == 0) {
                    currentPosition = 0;
                }
            }
        }

        // Keeps the title and bottom bars on the top page's chapter and percent while scrolling,
        // again offset by the header.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (pages.size() != 0 && pages.size() > firstVisibleItem && firstVisibleItem > 0) {
                titleView.doTouchEvent(pageReader, bookInfo.BookName, pages.get(firstVisibleItem - 1).getCurrnetMenuId());
                bottomView.doTouchEvent(pageReader, pages.get(firstVisibleItem - 1).getPercent(), currentTime, pages.get(firstVisibleItem - 1).getMenuName());
            }
        }

    };

    // 加载上一章
    private void loadPreviousMenu() {

        // 每章滑动结束的最后一页
        if (pageReader.isLoadingPreMenu()) {
            menuId = pageReader.perMenuId - 1;
            requestChapter(false, menuId);
            loadPage(false, menuId, 3, true);
        } else {
            menuId = pageReader.perMenuId;
            loadPage(false, menuId, 3, false);
        }

    }

    // 加载下一章
    private void loadNextMenu() {

        // 每章滑动结束的最后一页
        int status = pageReader.isLoadingNextMenu();
        if (status == 1) {
            menuId = pageReader.nextMenuId + 1;
            //获取章节
            requestChapter(false, menuId);
            //获取章节内容
            loadPage(false, menuId, 4, true);

        } else if (status == 2) {
            if (listView.getLastVisiblePosition() >= pageAdapter.getCount() + 1) {
                menuId = pageReader.currnetMenuId - 1;
                loadPage(false, menuId, 5, false);
            } else {
                canLoadNext = true;
            }

        } else if (status == 3) {
            if (listView.getLastVisiblePosition() >= pageAdapter.getCount() + 1) {
                menuId = pageReader.nextMenuId + 1;
                requestChapter(false, menuId);
                loadPage(false, menuId, 4, true);
            } else {
                canLoadNext = true;
            }
        } else {
            menuId = pageReader.nextMenuId;
            loadPage(false, menuId, 4, false);
        }
    }

    /**
     * Shows the guide image for the current orientation until dismissPrompt stores a "1" under
     * that orientation's key, so each orientation shows it once.
     */
    private void showReadPrompt() {
        if (orientation == Surface.ROTATION_0) {
            if (StringUtils.isEmpty(AppPaths.getInstance(this).getString2("bookread_prompt", ""))) {
                promptView = (ImageView) findViewById(R.id.iv_prompt);
                promptView.setImageResource(R.drawable.bg_book_read);
                promptView.setOnClickListener(this);
                if (promptView.getVisibility() == View.GONE) {
                    readerToolbar.showStatusBar();
                    promptView.setVisibility(View.VISIBLE);
                }
            }
        } else if (orientation == Surface.ROTATION_90) {
            if (StringUtils.isEmpty(AppPaths.getInstance(this).getString2("bookread_prompt_hor", ""))) {
                promptView = (ImageView) findViewById(R.id.iv_prompt);
                promptView.setImageResource(R.drawable.bg_book_read_hor);
                promptView.setOnClickListener(this);
                if (promptView.getVisibility() == View.GONE) {
                    readerToolbar.showStatusBar();
                    promptView.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * 隐藏翻页提示图片
     *
     * @return 是否成功隐藏
     */
    private boolean dismissPrompt() {
        if (promptView == null || promptView.getVisibility() != View.VISIBLE) {
            return false;
        }
        promptView.setVisibility(View.GONE);
        readerToolbar.hideStatusBar();
        if (orientation == Surface.ROTATION_0) {
            AppPaths.getInstance(this).putString("bookread_prompt", "1");
        } else {
            AppPaths.getInstance(this).putString("bookread_prompt_hor", "1");
        }
        return true;
    }

    /**
     * Request and result code pairs: 1001/1002 jumps to a chapter with continuation data,
     * 1002/1001 applies changed settings, 1004/1004 refreshes after ordering, 20110/10102 jumps to
     * a chapter from its start, 1003/1003 sets a new font, and 20110/10103 cancels a pending
     * next-chapter load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == 1002) {
            menuId = data.getExtras().getInt("menuid");
            continueRead = data.getExtras().getInt("continueread");
            bufBegin = data.getExtras().getInt("buf_begin", 0);
            initReader(false);

        } else if (requestCode == 1002 && resultCode == 1001) {
            String style = AppPaths.getInstance(this).getString2("rdreadspecialeffects", "0");
            // Effect styles 0 and 2 belong to BookReadActivity, so the reader is switched there at
            // the current page's chapter and resumes from the saved record; the rest of this
            // branch still runs before the finish takes effect.
            if (style.equals("0") || style.equals("2")) {
                Intent intent = new Intent(this, BookReadActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("bookInfo", bookInfo);
                bundle1.putInt("menuid", pages.get(currentPosition).currnetMenuId);
                intent.putExtra("continueread", 1);
                intent.putExtra("from", fromPage);
                intent.putExtras(bundle1);
                startActivity(intent);
                finish();
            }
            // 重新加载参数
            readStyle = Integer.parseInt(AppPaths.getInstance(this).getString2("readstyle", "0"));
            readerToolbar.restoreSettings();

            applyReadSettings(); // 重新阅读设置

            reloadCurrentMenu();

        } else if (requestCode == 1004 && resultCode == 1004) {
            msg_refresh_OnClick(null);

        } else if (requestCode == 20110 && resultCode == 10102) {
            canLoadNext = true;
            this.menuId = data.getExtras().getInt("menuid");
            continueRead = 0;
            bufBegin = 0;
            initReader(false);
        } else if (requestCode == 1003 && resultCode == 1003) {
            String FontName = data.getStringExtra("path");
            pageReader.setTypeface(FontName);
            reloadCurrentMenu();
        }
        // Kept outside the else-if chain; 20110 with 10103 matches no earlier branch, so only this
        // runs, re-arming next loads and hiding the loading view.
        if (requestCode == 20110 && resultCode == 10103) {
            canLoadNext = true;
            loadingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    /**
     * Dismissing the popup by an outside tap or back resumes auto reading through the dismiss
     * listener unless the exit button set autoExitClicked. Focusable plus outside-touchable lets a
     * tap outside close it.
     */
    public void initAutoPopup() {
        View popView = LayoutInflater.from(BookReadVerticalActivity.this).inflate(R.layout.activity_read_pop_auto, null);
        autoPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        autoPopup.setOnDismissListener(new OnDismissListener(){

            @Override
            public void onDismiss() {
                if (!autoExitClicked){
                    autoScrolling = true;
                    startAutoScroll();
                }
            }});
        autoPopup.setContentView(popView);
        // 设置取焦
        autoPopup.setFocusable(true);
        autoPopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        autoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置外部点击
        autoPopup.setOutsideTouchable(true);
        speedReduceView = (TextView) popView.findViewById(R.id.iv_speed_reduce);
        speedAddView = (TextView) popView.findViewById(R.id.iv_speed_add);
        speedText = (TextView) popView.findViewById(R.id.tv_speed);
        exitAutoButton = (TextView) popView.findViewById(R.id.bt_reading_exit_auto);
        speedReduceView.setOnClickListener(this);
        speedAddView.setOnClickListener(this);
        exitAutoButton.setOnClickListener(this);
    }

    // 收藏提示框
    public void initCollectTip() {
        View popView = LayoutInflater.from(BookReadVerticalActivity.this)
                .inflate(R.layout.collect_tip_dialog, null);
        collectTipPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        collectTipPopup.setContentView(popView);
        // 设置取焦
        collectTipPopup.setFocusable(true);
        collectTipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        collectTipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置外部点击
        collectTipPopup.setOutsideTouchable(true);
        Button cancel = (Button) popView.findViewById(R.id.button_cancel);
        Button sure = (Button) popView.findViewById(R.id.button_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectTipPopup.dismiss();
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("collect_action");
                sendBroadcast(intent);
                collectTipPopup.dismiss();
                collectBook();
                setResult(-1);
                finish();
            }
        });

    }

    @SuppressLint("SimpleDateFormat")
    private void collectBook() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(new Date());
        bookInfo.CollectTime = currentTime;
        bookInfo.isDelete = false;
        bookInfo.type = 1;
        List<BookInfo> bookList = new ArrayList<BookInfo>();
        bookList.add(bookInfo);
        String ggid = PrefUtil.getString(this, "ggid");
        if (ggid == null || ggid.equals("")) {
            ggid = "tourist";
        }

        collectTask = new CollectBookTask(this, bookList, ggid,
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1013:
                                if (!PrefUtil.getBoolean(BookReadVerticalActivity.this, "task", userGgid + "_3") && userGgid != null) {
                                    PrefUtil.putBoolean(BookReadVerticalActivity.this, "task", userGgid + "_3", true);
                                }
                                break;
                        }
                        return false;
                    }
                }));
        collectTask.setShowTip(true);
        collectTask.execute(new Integer[]{ 1 });
    }

    /**
     * Volume down either slows auto reading to a minimum of 1 or moves one page forward. For
     * example, currentPosition 3 becomes 4 and list position 5 is selected. scrollOffset is set
     * first so the direct call to the scroll listener sees forward movement. currentPosition is
     * passed as the scroll state, so the idle-only steps there run only when it is 0.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {

            if (currentPosition < pages.size()) {
                if (autoScrolling) {
                    if (autoScrollSpeed != 1) {
                        autoScrollSpeed = autoScrollSpeed - 1;
                    }
                    Log.e("BookRead", "3g------mSpeed:" + autoScrollSpeed);
                } else {
                    scrollOffset = 10;
                    currentPosition++;
                    listView.setSelection(currentPosition + 1);// 滚动到指定视图
                    scrollListener.onScrollStateChanged(listView, currentPosition);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {

            // Volume up either speeds auto reading to a maximum of 15 or moves back one page when
            // not already on the first, with a negative offset so the listener can load the
            // previous chapter.
            if (autoScrolling) {
                if (autoScrollSpeed != 15) {
                    autoScrollSpeed = autoScrollSpeed + 1;
                }
                Log.e("BookRead", "3g------mSpeed:" + autoScrollSpeed);
            } else {
                if (currentPosition > 0) {
                    scrollOffset = -10;
                    currentPosition--;
                    listView.setSelection(currentPosition + 1);// 滚动到指定视图
                    scrollListener.onScrollStateChanged(listView, currentPosition);
                }
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The speed buttons read the shown value, stop at 1 and 15, and update both
            // autoScrollSpeed and the text; pressing add at 15 changes nothing.
            case R.id.iv_speed_reduce:// 自动阅读速度减慢
                int speedR = Integer.parseInt(speedText.getText().toString());
                if (speedR == 1) {
                    return;
                }
                speedR = speedR - 1;
                autoScrollSpeed = speedR;
                speedText.setText(speedR + "");
                break;
            case R.id.iv_speed_add:// 自动阅读速度加快
                int speedA = Integer.parseInt(speedText.getText().toString());
                if (speedA == 15) {
                    return;
                }
                speedA = speedA + 1;
                autoScrollSpeed = speedA;
                speedText.setText(speedA + "");
                break;
            // autoScrolling is cleared after the dismiss, so if the dismiss listener has already
            // queued startAutoScroll, its runnable finds the flag false and disables the helper.
            case R.id.bt_reading_exit_auto://退出自动阅读
                if (autoPopup != null) {
                    autoPopup.dismiss();
                }
                autoScrolling = false;
                autoExitClicked = true;
                break;
            case R.id.iv_prompt:
                dismissPrompt();
                break;
            // Same as msg_refresh_OnClick, but the error view is hidden first.
            case R.id.read_errmsg_refresh:
                Log.i("read1", "点击了刷新章节");
                int curMenuId = menuId;
                errMsgView.setVisibility(View.GONE);
                if (pageReader == null) {
                    loadBookData();
                    return;
                }

                if (pageReader.currnetMenuId > menuId) {
                    curMenuId = pageReader.currnetMenuId;
                }
                loadPage(false, curMenuId, 7, true);
                break;
            // 网络连接
            case R.id.read_net_setting:
                Log.i("read1", "点击了刷新章节");
                Intent intent = new Intent("/");
                ComponentName cm;
                cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(cm);
                intent.setAction("android.intent.action.VIEW");
                if (Build.VERSION.SDK_INT > 10) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                break;

            default:
                break;
        }
    }

    // 接收即时变化广播
    class TimeTickReceiver extends BroadcastReceiver {
        private TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pageReader == null) {
                return;
            }
            if (pages.size() < currentPosition + 1) {
                return;
            }
            currentTime = TimeUtils.formatTime(System.currentTimeMillis());
            bottomView.doTouchEvent(pageReader, pages.get(currentPosition).getPercent(), currentTime, pages.get(currentPosition).MenuName);
        }
    }

    /**
     * The orientation lock is requested before super.onResume. The receiver is registered in a try
     * so a failure there does not stop the toolbar being hidden.
     */
    @Override
    protected void onResume() {
        if (orientation == Surface.ROTATION_90) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Surface.ROTATION_0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        resumeTime = System.currentTimeMillis();

        Analytics.onResume(this);

        try {
            // 即时变化时间广播
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(timeReceiver, filter);
            readerToolbar.hideReadingSetting();
            readerToolbar.hideStatusBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whole seconds since onResume under codes 35 and 37, so 125000 ms gives "35|125" and
     * "37|125". It then saves the current page's progress and unregisters the time receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);

        int times = (int) (System.currentTimeMillis() - resumeTime) / 1000;
        String record = "35|" + times; 				//上报阅读时长信息
        new TaskRequestTask(this, mainHandler, record).execute();
        String record2 = "37|" + times; 				//上报阅读时长信息
        new TaskRequestTask(this, mainHandler, record2).execute();

        recordReadProgress(currentPosition);

        try {
            unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * List touches go through the same gesture detector as the activity. The gesture callbacks
     * here return false, so the detector mostly returns false and the ListView still scrolls with
     * the same events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

}
