/*
 * Runs the book search screen: hot words and typed-text history suggestions lead into paged
 * searches, and a banner ad is shown under the results. Hot words and each result page are loaded
 * on plain background threads, which report back through messageHandler on the main thread. Each
 * reply is appended to the shared books list, and updateResults then sets the footer from how much
 * the list grew. The fields pageNo, resultOffset, loadingMore and localBookCount carry paging
 * state between loadPage, onScroll and the handler. onCreate must run initViews before init,
 * because the loaders and the banner code use the views and ad helpers it creates.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.ad.TTDialogImpl;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.KeywordsFlow;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookInfo;
import unnamed.CommonDialog;
import unnamed.Analytics;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.DatabaseCopier;
import unnamed.HotSearchLoader;
import unnamed.LogUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.PrefUtil;
import unnamed.SearchBook;
import unnamed.SearchHistoryDb;
import unnamed.SearchKey;
import unnamed.SearchKeyAdapter;
import unnamed.SearchResultAdapter;
import unnamed.SearchTask;

/**
 * 新版搜索
 */
public class BookSearchNewActivity extends BaseActivity
        implements OnClickListener, OnScrollListener, OnItemClickListener, AdCallback {

    /**
     * These are the msg.what values that messageHandler switches on; the book result code is 1000
     * + 2 = 1002.
     */
    private static final int HOT_SEAECH_MSG = 1000;// 热词搜索消息
    private static final int BOOK_SEAECH_MSG = HOT_SEAECH_MSG + 2;// 搜索结果
    /**
     * Request code for the plugin list; a RESULT_OK reply replays the search button click in
     * onActivityResult.
     */
    private static final int ABTION_TRANSCODING = 10001;// 去转码
    /**
     * Request code for the transcode detail screen; a result code of ABTION_TRANSCODING + 2
     * (10003) sets the bookshelf refresh preference.
     */
    private static final int ABTION_REFRESH_ALL = 10002;// 刷新
    private TextView footerText;// 尾部信息
    private ListView resultList;// 搜索结果
    private int pageSize = 20;// 每页显示的数据个数
    /**
     * Set by loadPage and read by the search thread when it runs, so the thread sees the value
     * current at that moment, not at the call.
     */
    private int pageNo = 1;// 分页页数
    /**
     * Holds books.size() as of the last reply that added books; if a reply leaves the size
     * unchanged, updateResults shows the none or no-more footer text. Reset to 0 before each new
     * search.
     */
    private int resultOffset = 0;// 搜索结果偏移
    /**
     * Incremented in messageHandler for each returned book with dependType 1 and passed into every
     * SearchTask.
     */
    private int localBookCount = 0;// dependType 为 1 的书籍数目
    private List<SearchKey> quickSearchData;
    /**
     * Armed by any scroll state change and cleared after a page load is requested, so layout-time
     * onScroll calls alone never trigger paging.
     */
    private boolean scrolled = false;// 是否滚动该页面
    private boolean loadingMore;// 是否正在加载搜索数据
    /**
     * Read by the background thread in fetchBooks when it builds the SearchTask.
     */
    private String keyword = "";// 关键字
    private boolean bannerEnabled;// banner广告展现
    private int bannerType;// Banner广告类型

    private ListView quickSearchList;// 搜索历史
    private SearchKeyAdapter quickSearchAdapter;
    private EditText searchInput;// 搜索输入框

    private CommonDialog bookDialog;// 提示框
    private View hotkeyLayout;// 热词搜索
    private View resultLayout;// 搜索结果布局
    private View footerView;// 底部搜索提示布局
    private KeywordsFlow keywordsFlow;// 热词搜索
    private ImageButton searchButton;// 搜索按钮
    private HotSearchLoader hotWordLoader;// 热词搜索
    private SearchResultAdapter resultAdapter;// 搜索结果列表适配器
    private SearchTask searchLoader;// 搜索结果加载
    private List<String> hotWords;// 热词
    private ImageView clearButton;// 清除按钮
    private LinearLayout adContainer;// 广告容器
    private GDTAdUtil gdtAdUtil;// 广点通广告
    private TTDialogImpl ttDialog;
    private Disposable loadDisposable;//Rx订阅

    private Animation shakeAnimation;// 震荡动画
    /**
     * Backing list shared with SearchResultAdapter; it is cleared on each new search and appended
     * to only on the main thread in messageHandler.
     */
    private List<SearchBook> books = new ArrayList<SearchBook>();
    private SearchHistoryDb searchHistory;// 保存搜索搜索历史
    /**
     * Set just before a hot word is written into the input so that the watcher skips the history
     * list for that single change.
     */
    private boolean suppressQuickSearch;// 是否跳过快捷搜索提示
    /**
     * Incremented once per handled HOT_SEAECH_MSG or BOOK_SEAECH_MSG in messageHandler.
     */
    private volatile int pendingRequests; // 异步请求次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search_top);
        searchHistory = new SearchHistoryDb(this);
        // Must come before init: loadSearchBanner uses gdtAdUtil and adContainer, and handler
        // replies touch views created here.
        initViews();
        init();
        // A "keyword" extra starts the search straight away and skips the empty-input check in
        // search().
        String keywords = this.getIntent().getStringExtra("keyword");
        if (keywords != null) {
            searchInput.setText(keywords);
            keyword = keywords;
            Analytics.onEvent(BookSearchNewActivity.this, "search_text", "top_hot:"+keyword);
            books.clear();
            hotkeyLayout.setVisibility(View.GONE);
            // setText above fires the watcher, which shows history matches; hiding the list here
            // undoes that for the automatic search.
            quickSearchList.setVisibility(View.GONE);
            loadPage(1, pageSize);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // The TT banner is reloaded only when a subscription exists and has already been disposed,
        // as onPause does.
        if (loadDisposable!=null && loadDisposable.isDisposed()){
            loadTTBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
        if( loadDisposable!=null && !loadDisposable.isDisposed())
            loadDisposable.dispose();//停止订阅
    }

    /**
     * 加载热词、复制数据库、加载广告
     */
    private void init() {
        // Starts the hot word thread, then the database copy thread if one is needed, then the
        // banner config request; none of them waits for the others.
        loadHotWords();
        copyDatabase();
        loadSearchBanner();//加载广告
    }

    /**
     * 按钮搜索
     */
    private void search() {
        // Reset so that updateResults compares against the new, empty list and not the previous
        // search's count.
        resultOffset = 0;
        keyword = searchInput.getText().toString();
        // Empty input shakes the field and shows a toast, and no page is requested.
        if (!TextUtils.isEmpty(keyword)) {
            Analytics.onEvent(BookSearchNewActivity.this, "search_text", "top:"+keyword);
            books.clear();
            InputMethodManager manager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            loadPage(1, pageSize);
            hotkeyLayout.setVisibility(View.GONE);
        } else {
            // When shakeAnimation is null, the shake animation is loaded from resources again for
            // this call.
            if (shakeAnimation == null) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                searchInput.setAnimation(animation);
                searchInput.startAnimation(animation);
            } else {
                searchInput.startAnimation(shakeAnimation);
            }
            Toast.makeText(BookSearchNewActivity.this, getString(R.string.search_no_input),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the search button and iv_store_bookshelf run the same search.
        if (v.getId() == R.id.ibt_book_search || v.getId() == R.id.iv_store_bookshelf) {
            search();
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_search_delete) {
            // Clearing the text fires the watcher first; the lines after it then force the hot
            // word view back regardless of whether books is empty, and replay the keyword
            // animation.
            searchInput.setText("");
            v.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            hotkeyLayout.setVisibility(View.VISIBLE);
            keywordsFlow.go2Show(1);
        } else if (v.getId() == R.id.layout_out) {
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            searchInput.requestFocusFromTouch();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The footer row sits at position books.size() because it was added with addFooterView and
        // there are no headers, so tapping it does nothing.
        if (position < books.size()) {
            // Books with dependType 1 open a detail screen through an implicit action and set the
            // CURRENT_READ flag; all others get a BookInfo with id, name, author and cover, and
            // open BookDetailActivity under request 32021.
            if (books.get(position).dependType == 1) {
                intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("bookId", books.get(position).BookId);
                intent.setAction("com.evrotia.transcode.bookdetail");
                PrefUtil.putBoolean(ReaderApplication.getInstance(), "CURRENT_READ",
                        "CURRENT_READ", true);
                startActivityForResult(intent, ABTION_REFRESH_ALL);
                // 动画
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
            } else {
                BookInfo book = new BookInfo();
                book.BookId = books.get(position).BookId;
                book.BookName = books.get(position).BookName;
                book.Author = books.get(position).Author;
                book.Webface = books.get(position).Webface;
                intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("bookInfo", book);
                startActivityForResult(intent, 32021);
                // 动画
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 设置为true,执行下面函数中的加载
        scrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 滑动最后，见最后一项的没显示时
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 刚开始时loadingMore为false,scrolled 为false,
            if (!loadingMore && scrolled) {
                // 加载数据, 是否正在加载数据，true标识正在加载
                loadingMore = true;
                footerView.findViewById(R.id.iv_super_search).setVisibility(View.GONE);
                TextView tipsTextView = (TextView) view.findViewById(R.id.tv_foot_tips);
                tipsTextView.setText(R.string.consumer_loading);
                // pageNo is incremented here and loadPage then stores the same value again.
                loadPage(++pageNo, pageSize);
                scrolled = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        // A 20232 reply from the book detail screen opens MainActivity at index 0 and closes this
        // search screen.
        if (requestCode == 32021 && resultCode == 20232) {
            intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
            finish();
        } else if (requestCode == ABTION_TRANSCODING && Activity.RESULT_OK == resultCode) {
            // 操作已经完成，模拟用户点击搜索按钮，继续刚刚未完成的搜索
            onClick(searchButton);
        } else if (ABTION_REFRESH_ALL == requestCode && ABTION_TRANSCODING + 2 == resultCode) {
            // A result code of 10003 from the transcode detail screen marks the bookshelf for
            // refresh through a stored preference.
            PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        resultLayout = findViewById(R.id.lo_search_result);
        hotkeyLayout = findViewById(R.id.lo_search_hotkey);
        // The footer is inflated with no parent and added to resultList before any adapter is set,
        // which addFooterView requires on older Android versions.
        footerView =
                LayoutInflater.from(this).inflate(R.layout.item_foot_search, null); // 底部搜索提示布局
        footerText = (TextView) footerView.findViewById(R.id.tv_foot_tips);
        searchButton = (ImageButton) findViewById(R.id.ibt_book_search);
        searchInput = (EditText) findViewById(R.id.ed_book_search);
        keywordsFlow = (KeywordsFlow) findViewById(R.id.lo_keywords);
        clearButton = (ImageView) findViewById(R.id.iv_search_delete);
        resultList = (ListView) findViewById(R.id.lv_search_list);
        quickSearchList = (ListView) findViewById(R.id.lv_quick_search);
        findViewById(R.id.layout_out);
        findViewById(R.id.iv_back).setOnClickListener(this);
        resultList.addFooterView(footerView);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        // Enter key events run a search; IME action-button presses arrive with a null event and
        // fall through without searching. Both paths return false, so the editor's default
        // handling still runs.
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断 event
                // If triggered by an enter key, this is the event; otherwise, this is null.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        search();
                        return false;
                    }
                }
                return false;
            }
        });

        // Both ad helpers get this activity as AdCallback and draw into the same adContainer.
        gdtAdUtil = new GDTAdUtil(this, adContainer);
        gdtAdUtil.setAdCallback(this);
        ttDialog=new TTDialogImpl(this,this,1,TTDialogImpl.BANNER_TT_SEARCH_ID);
        ttDialog.setLayout(adContainer);
    }

    /**
     * 加载Banner广告
     */
    private void loadSearchBanner() {
        // The banner config stream is observed on the main thread so the callbacks can change
        // adContainer directly.
        AdUtils.loadApi(ApiReBean.class, "api_search_banner")
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object object) {
                ApiReBean bannerBean = (ApiReBean) object;
                if (bannerBean == null) {
                    return;
                }

                bannerBean.type="gdp";
                LogUtil.log("type->"+bannerBean.type);

                // The type string picks the banner: "failure" hides the container, "gdp" loads
                // type 0 with BANNER_SEARCH_ID, "jrtt" loads through ttDialog, and "bd" loads type
                // 2 with BANNER_BD_BOOKSHELF_ID. Each load first checks gdtAdUtil.ad(); any other
                // type does nothing.
                if (bannerBean.type.equals("failure")){
                    adContainer.setVisibility(View.GONE);
                }else if (bannerBean.type.equals("gdp")){
                    if (gdtAdUtil.ad()) {
                        bannerType = 0;
                        bannerEnabled = true;
                        gdtAdUtil.loadBanner(bannerEnabled, bannerType,
                                GDTAdUtil.BANNER_SEARCH_ID);
                    }
                }else if (bannerBean.type.equals("jrtt")){
                    if (gdtAdUtil.ad()){
                        loadTTBanner();
                    }
                }else if (bannerBean.type.equals("bd")){
                    if (gdtAdUtil.ad()) {
                        bannerType = 2;
                        bannerEnabled = true;
                        gdtAdUtil.loadBanner(bannerEnabled, bannerType,
                                GDTAdUtil.BANNER_BD_BOOKSHELF_ID);
                    }
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object object) {
                // A failed config request is only logged, and the ad container is left as it was.
                Throwable error = (Throwable) object;
                LogUtil.log("setBannerData accept 2>>"+error.getMessage());
            }
        });

    }

    /**
     * 加载头条广告
     */
    private void loadTTBanner(){
        Log.e("BookShelfBannerView", "loadTT()");
        ttDialog.loadBannerAd();
    }


    /**
     * 加载热词
     */
    private void loadHotWords() {
        // The loader gets messageHandler, so its HOT_SEAECH_MSG reply is shown on the main thread
        // even though the load runs here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                hotWordLoader = new HotSearchLoader(messageHandler);
                hotWordLoader.loadHotKeys();
            }
        }).start();
    }

    /**
     * 加载历史搜索
     */
    private void showQuickSearch(String text) {
        // Called from the text watcher on the main thread; a null or empty match list hides the
        // suggestion list.
        List<SearchKey> result = searchHistory.queryKeys(text);
        if (result == null || result.isEmpty()) {
            quickSearchList.setVisibility(View.GONE);
            return;
        }

        // The first call creates the adapter over quickSearchData and attaches the click listener;
        // later calls refill that same list and notify, so the adapter always keeps one backing
        // list.
        if (quickSearchAdapter == null) {
            quickSearchData = new ArrayList<SearchKey>();
            quickSearchData.addAll(result);
            quickSearchAdapter = new SearchKeyAdapter(BookSearchNewActivity.this, quickSearchData);
            quickSearchList.setAdapter(quickSearchAdapter);
            quickSearchList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    resultOffset = 0;
                    InputMethodManager manager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The key is read before setText because setText fires the watcher, which
                    // refills quickSearchData with matches for the new text.
                    String key = quickSearchData.get(position).keyStr;
                    searchInput.setText(key);
                    keyword = key;
                    Analytics.onEvent(BookSearchNewActivity.this, "search_text", "top_hot:"+keyword);
                    books.clear();
                    hotkeyLayout.setVisibility(View.GONE);
                    // Hidden after setText, since the watcher's change has just made the list
                    // visible again.
                    quickSearchList.setVisibility(View.GONE);
                    loadPage(1, pageSize);
                }
            });
        } else {
            quickSearchData.clear();
            quickSearchData.addAll(result);
            quickSearchAdapter.notifyDataSetChanged();
        }
        quickSearchList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both ad helpers when the screen is destroyed.
        ttDialog.destroy();// 销毁头条广告
        gdtAdUtil.onDestroy();// 停止Banner广告
    }

    /**
     * 提示框按钮点击
     */
    private CommonDialog.OnDialogClickListener dialogClickListener =
            new CommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int which) {
                    // Button 10001 only dismisses; any other button also opens PlugListActivity
                    // under ABTION_TRANSCODING, and its RESULT_OK reply resumes the search.
                    if (which == 10001) {
                        bookDialog.dismiss();
                    } else {
                        bookDialog.dismiss();
                        Intent intent = new Intent(BookSearchNewActivity.this, PlugListActivity.class);
                        intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
                        startActivityForResult(intent, ABTION_TRANSCODING);
                    }
                }
            };

    /**
     * 需要时在后台复制搜索数据库
     */
    private void copyDatabase() {
        // The check runs on the main thread with a fresh SearchHistoryDb, while the copy itself
        // runs on its own thread that nothing waits on.
        if (new SearchHistoryDb(BookSearchNewActivity.this).needsCopy()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DatabaseCopier(BookSearchNewActivity.this).copy();
                }
            }).start();
        }
    }

    /**
     * 把热词填入热词控件
     */
    private static void fillKeywords(KeywordsFlow keywordsFlow, List<String> hotWords) {
        // Feeds every word into the keyword view in list order.
        int count = hotWords.size();
        for (int i = 0; i < count; i++) {
            keywordsFlow.feedKeyword(hotWords.get(i));
        }
    }

    /**
     * 热词搜索点击
     */
    private void showHotWords() {
        // The click listener is rebound on each call; a tap on a TextView keyword searches its
        // text from page 1.
        if (!hotWords.isEmpty()) {
            keywordsFlow.setDuration(800L);
            keywordsFlow.setOnItemClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resultOffset = 0;
                    if (v instanceof TextView) {
                        // Must precede setText so that the watcher it fires skips the history list
                        // for this keyword.
                        suppressQuickSearch = true;
                        searchInput.setText(((TextView) v).getText().toString());
                        keyword = ((TextView) v).getText().toString();
                        books.clear();
                        hotkeyLayout.setVisibility(View.GONE);
                        loadPage(1, pageSize);
                    }
                }
            });
            fillKeywords(keywordsFlow, hotWords);
            keywordsFlow.go2Show(1);
        }
    }

    /**
     * 后台加载搜索结果
     */
    private void fetchBooks(final String encrypted) {

        // Each call replaces searchLoader; the thread reads pageNo, pageSize, keyword and
        // localBookCount when it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchLoader = new SearchTask(
                        messageHandler, pageNo, pageSize, keyword, encrypted, localBookCount);
                searchLoader.search();
            }
        }).start();
    }

    /**
     * 加载一页搜索结果
     */
    private void loadPage(int pageIndex, int pageSize) {
        // Blocks onScroll from requesting another page until the BOOK_SEAECH_MSG reply clears the
        // flag.
        loadingMore = true;
        pageNo = pageIndex;

        // The search flag is "1" when the transcoding plugin is installed and "0" otherwise.
        if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
            fetchBooks("1");
        } else {
            fetchBooks("0");
        }
    }

    /**
     * 更新结果列表
     */
    private void updateResults() {
        // The adapter is created over books on the first reply; later replies only notify, because
        // books is the adapter's own list.
        if (resultAdapter == null) {
            resultAdapter = new SearchResultAdapter(this, books);
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
        resultLayout.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        // An unchanged size means the reply added nothing: e.g. page 1 gives 20 books, 0 != 20, so
        // the offset becomes 20; an empty page 2 gives 20 == 20 and shows the no-more text.
        if (resultOffset == books.size()) {
            if (resultOffset == 0) {
                footerText.setText(R.string.book_search_none);
            } else {
                footerText.setText(R.string.book_search_no_more);
            }
            resultList.setFooterDividersEnabled(false);
        } else {
            resultOffset = books.size();
        }
        // Between 1 and 19 results, less than one 20-book page, the footer is hidden, and its icon
        // and text are set according to whether the plugin is installed.
        if (resultOffset > 0 && resultOffset < 20) {
            footerView.setVisibility(View.GONE);
            if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
                footerView.findViewById(R.id.iv_super_search).setVisibility(View.GONE);
                footerText.setText(R.string.book_search_no_more);
                footerView.setClickable(false);
            } else {
                footerView.findViewById(R.id.iv_super_search).setVisibility(View.VISIBLE);
                footerText.setText(R.string.search_no_more);
                footerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                });
            }
        }
    }

    /**
     * 搜索监听类
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input restores the hot word view only when no results are held; otherwise the
            // results stay on screen.
            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                if (books.isEmpty()) {
                    resultOffset = 0;
                    hotkeyLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
                clearButton.setVisibility(View.GONE);
                quickSearchList.setVisibility(View.GONE);
            } else {
                // History suggestions are skipped for one change after a hot word tap, and the
                // flag is cleared on every non-empty change.
                if (!suppressQuickSearch) {
                    quickSearchList.setVisibility(View.VISIBLE);
                    showQuickSearch(searchInput.getText().toString());
                }
                suppressQuickSearch = false;
                clearButton.setVisibility(View.VISIBLE);
            }
            // Every text change re-enables the search button.
            searchButton.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * These AdCallback notifications are accepted and ignored here; banners are shown through the
     * adContainer given to both helpers in initViews.
     */
    @Override
    public void lonLoadTTNativtView(View customView, List<View> clickViews, List<View> creativeViews, TTNativeAd ad) {
    }

    @Override
    public void onLoadView(View view) {
    }

    @Override
    public void onAdLoad(int type, String id) {
    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd ad) {
    }

    /**
     * 消息处理
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            searchButton.setEnabled(true);
            switch (msg.what) {
                case HOT_SEAECH_MSG:
                    // Hot words are shown only for a non-null, non-empty list.
                    if (msg.obj != null && !((List<String>) msg.obj).isEmpty()) {
                        hotWords = (List<String>) msg.obj;
                        showHotWords();
                    }
                    pendingRequests++;
                    break;
                case BOOK_SEAECH_MSG:
                    // Cleared before anything else so that the next scroll to the end can page
                    // again, even after an empty reply.
                    loadingMore = false;
                    if (msg.obj != null && !((List<SearchBook>) msg.obj).isEmpty()) {
                        for (SearchBook temp : (List<SearchBook>) (msg.obj)) {
                            // Counts this page's dependType 1 books into localBookCount, which the
                            // next SearchTask receives.
                            if (temp.dependType == 1) {
                                localBookCount++;
                            }
                            Log.i("search", temp.BookName);
                        }
                        books.addAll((List<SearchBook>) msg.obj);
                    }
                    // Runs for null and empty replies too, so the footer can switch to its none or
                    // no-more text.
                    updateResults();
                    pendingRequests++;
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
