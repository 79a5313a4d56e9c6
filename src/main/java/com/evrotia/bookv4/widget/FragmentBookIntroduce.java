/*
 * Runs a book's detail page inside BookDetailActivity. onCreateView inflates the layout, registers
 * a broadcast receiver and calls initUI. initUI reads the BookInfo from the host activity's
 * intent, fills the header from it and calls requestData. requestData starts background tasks that
 * post their results to the shared handler, keyed by message code. The handler stores each result
 * and refreshes its section: book info, related books, look-again books, topics or recommend
 * replies. Clicks are routed through onClick to shelf add and remove, reading, the catalog,
 * download, listening, tag search and other detail pages. The activity field is set in onAttach
 * and cleared in onDetach, and UI updates check it first.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.ad.TTDialogImpl;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.db.entity.CollBookBean;
import com.evrotia.bookv4.db.helper.CollBookHelper;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookLabelSearchActivity;
import com.evrotia.bookv4.ui.ListenDetailActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.BookHistoryTask;
import unnamed.BookInfo;
import unnamed.BookInfoTask;
import unnamed.AppPaths;
import unnamed.PrefUtil;
import unnamed.AddShelfCountdown;
import unnamed.AppConstants;
import unnamed.CollectBookTask;
import unnamed.CommonDialog;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.IntroLabelAdapter;
import unnamed.LogUtil;
import unnamed.LookAgainTask;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ReadRecord;
import unnamed.RelateBookAdapter;
import unnamed.RelatedBooksTask;
import unnamed.RewardInfo2;
import unnamed.RewardInfoTask;
import unnamed.PriceFormatUtil;
import unnamed.SmileyManager;
import unnamed.Analytics;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.TopicListAdapter;
import unnamed.TopicListTask;
import unnamed.StringUtils;
import unnamed.TopicInfo;
import unnamed.UserInfo;

/**
 * 书籍的详情的界面
 */
public class FragmentBookIntroduce extends Fragment implements TopicListAdapter.OnZanClickListener,
        TopicListAdapter.OnCommentClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdCallback {
    /**
     * Actions the receiver listens for: COLLECT_ACTION only raises broFlag, while DOWNLOAD_ACTION
     * re-reads the shelf state and relabels the shelf button at once.
     */
    public static final String COLLECT_ACTION = "collect_action";
    public static final String DOWNLOAD_ACTION = "download_action";
    public static final int GET_BOOK_INFO = 18;
    /**
     * Request code for BookReadActivity, used by both the read and catalog buttons; a RESULT_OK
     * under it relabels the shelf button as collected.
     */
    public static final int INTRODUCE_REQUEST = 19;//继续阅读
    /**
     * On a RESULT_OK under this code, onActivityResult starts a fresh RewardInfoTask for the
     * current book.
     */
    public static final int REQUEST_REWARD = 10045;
    /**
     * Host activity, cast in onAttach and set to null in onDetach; the handler and several methods
     * check it for null before touching views.
     */
    private BookDetailActivity activity;
    /**
     * First taken from the intent extra "bookInfo", then replaced by the fuller object that
     * arrives with handler message 1001.
     */
    private BookInfo bookInfo;
    private BookInfoTask bookInfoUtil;
    private RewardInfoTask rewardInfoUtil;
    private RelatedBooksTask bookRelatedUtil;
    private LookAgainTask bookLookAgainUtil;
    private RewardInfo2 rewardInfo;
    private ImageView bookPicIv, bookPicIvTip;
    private TextView rank_book;
    private TextView bookNameTv;//书名
    private TextView authorAndTypeTv;//作者
    private TextView updateTv;//状态
    private TextView wordTv;//字数
    private TextView authorLabel;//作者
    private TextView wordLabel;//字数
    private TextView totalNum, introDetailTv, moreDetailTv;//简介
    private LinearLayout moreDetailLv, lo_menu, l_listen, l_update;
    private ImageView moreDetailIv;
    private ProgressBar pb_intro;
    private TextView lastChapterTv;//最新章节
    private TextView vipTv;//是否有vip
    private Button startReadBt;//开始阅读
    private Button btnDownload;//下载的按钮
    private Button addBookSelfBt;//添加到书架
    private LinearLayout lo_intro_label;
    private DollGridView labelGdv;
    private View emptyView, discussLine;
    private ListViewForScrollView listView;
    private List<TopicInfo> topicList;
    private TopicListAdapter discussAdapter;
    private AddShelfCountdown timerCount;
    private ScrollView scrollView;
    private View mainView;
    /**
     * Chapter id from the stored read record; it changes only when the record has a menu_id above
     * zero, so it stays 1 for an unread book.
     */
    private int lastReadMenu = 1;
    private DownloadBrodcast downloadBrodcast;
    /**
     * Set by DownloadBrodcast on COLLECT_ACTION; onResume reads it and relabels the shelf button
     * as collected.
     */
    private boolean broFlag;//是否收藏了的广播
    /**
     * True while the introduction is collapsed to 4 lines; the more/less row flips it on each
     * click.
     */
    private boolean isMore = true;
    /**
     * Set only when the cover comes from the bundled asset folder instead of the web cover
     * address.
     */
    private boolean isRefresh;//用来区分单文件的  的  刷新图片
    private String from;
    /**
     * Tag strings from splitting bookInfo.Tags on commas; onItemClick indexes this array by the
     * grid position.
     */
    private String[] list;
    private LinearLayout discussLayout;
    private SmileyManager parser;
    private View line15;
    private CollectBookTask collectionAsynUtil;
    private String ggid;
    private String push;
    /**
     * Shelf state as the button sees it: true means the next click removes the book. onClick flips
     * it before the collect or delete task answers, and the task replies set it again.
     */
    private boolean addingCollection = false;//是否在执行添加到书架的操作
    private LinearLayout discountLayout;
    private TextView dis_title;
    private TextView dis_content;
    private TextView tvSource;
    private RelativeLayout relatedTipsTv;
    private ReaderGallery gl_relate_book;
    private LinearLayout relate_more_book, ll_book_related_dot;
    /**
     * Filled from handler message 3 and used up by refreshRelateUI, which cuts it into pages and
     * leaves it null.
     */
    private List<BookInfo> relatedBookList = null;

    /**
     * Local shelf record for the book, set only in refreshUI; while it is null, the add, read and
     * catalog clicks return without doing anything.
     */
    private CollBookBean mCollBookBean;//本地书籍数据

    private View loGuessCollect;
    private TextView nameCollect1, nameCollect2, nameCollect3;
    private RelativeLayout guessCollect1, guessCollect2, guessCollect3;
    private ImageView guessIv1_collect, guessIv2_colloct, guessIv3_collect, collectLabelicon;

    private TextView textCollect;
    private Context context;
    /**
     * Page-indicator dots for the related-books gallery; setDotSelect matches a dot by its view
     * id, which addDotView sets to the page index.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private IntroLabelAdapter introLabelAdapter;
    private RelateBookAdapter introRelateAdapter;
    /**
     * Related books grouped into gallery pages of at most three, rebuilt by refreshRelateUI.
     */
    private List<List<BookInfo>> lists = new ArrayList();
    /**
     * Kept so the three look-again slots can open the book at their index when clicked.
     */
    private List<BookInfo> lookAgainBookList = null;
    private CommonDialog loadDialog;
    /**
     * Single callback for every background task in this fragment, dispatched on msg.what: 3
     * related books, 18 look-again books, 1001 book info, 10002 topics and 10001 recommend reply.
     * Handler(Callback) binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Once the fragment is detached, messages are dropped without touching views, and the
            // progress bar is left as it was.
            if (activity == null) {
                return false;
            }
            switch (msg.what) {
                case 3://关联
                    // A null or empty result hides the related header but still calls
                    // refreshRelateUI, which then finds relatedBookList null (an earlier refresh
                    // leaves it null) and clears the gallery pages.
                    if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
                        // A copy is needed because refreshRelateUI replaces the field with subList
                        // views of it and finally sets it to null.
                        relatedBookList = new ArrayList<>();
                        relatedBookList.addAll((List<BookInfo>) msg.obj);
                    } else {
                        relatedTipsTv.setVisibility(View.GONE);
                    }
                    refreshRelateUI();
                    break;
                case 18://看了又看
                    // The list is stored for the click handlers and also drawn at once; an empty
                    // or null result hides the whole look-again block.
                    if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
                        lookAgainBookList = new ArrayList<>();
                        lookAgainBookList.addAll((List<BookInfo>) msg.obj);
                        refreshLookAgain((List<BookInfo>) msg.obj);
                    } else {
                        loGuessCollect.setVisibility(View.GONE);
                    }
                    break;
                case 1001:
                    if (msg.obj != null) {
                        // The fresh BookInfo is shared with the host activity before refreshUI,
                        // which enables the buttons and builds mCollBookBean from it.
                        bookInfo = (BookInfo) msg.obj;
                        activity.bookInfo = bookInfo;//传出去
                        refreshUI();
                    }
                    break;
                case 10002:

                    if (msg != null && msg.obj != null) {
                        // New topics are appended to topicList, and refreshDiscussListUI then
                        // inflates a row for each entry in the list.
                        List<TopicInfo> list = (List<TopicInfo>) msg.obj;
                        if (list != null && !list.isEmpty()) {
                            topicList.addAll(list);
                        }

                    }
                    refreshDiscussListUI();
                    break;
                case 10001:
                    loadDialog.dismiss();
                    if (msg.obj != null) {
                        // ErrorMsg chooses the dialog text. For "recommend_true" the count is read
                        // from the JSON in Content under "commend_num"; if parsing fails, the
                        // count is formatted as an empty string. An unrecognised ErrorMsg still
                        // shows the dialog, with an empty message.
                        ApiResponse response = (ApiResponse) msg.obj;
                        if (activity != null) {
                            String message = "";
                            if (response.ErrorMsg.equals("no_commend")) {
                                message = getResources().getString(R.string.no_commend);
                            } else if (response.ErrorMsg.equals("recommend_true")) {
                                String number = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response.Content);
                                    number = jsonObject.getString("commend_num");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                message = String.format(getResources().getString(R.string.recommend_true), number);
                            } else if (response.ErrorMsg.equals("recommend_error")) {
                                message = getResources().getString(R.string.recommend_faied);
                            }
                            new CommonDialog(activity, R.style.readerDialog, 2, getResources().getString(R.string.tips), message).show();
                        }
                    }
                    break;
            }
            // Reached for any code, known or not, so the loading spinner hides after the first
            // message that arrives while attached.
            pb_intro.setVisibility(View.GONE);
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parser = SmileyManager.getInstance();
        // Gets the application-wide context, which the background tasks and the cover reload in
        // refreshUI use instead of the activity.
        context = ReaderApplication.getInstance();
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        // Throws ClassCastException if the host is any activity other than BookDetailActivity.
        this.activity = (BookDetailActivity) activity1;
    }

    @Override
    public void onDetach() {
        // Cleared before super so the handler and the null checks below stop updating views of the
        // departing activity.
        activity = null;
        super.onDetach();
    }

    /**
     * 初始化控件
     */

    private void initUI() {
        Intent intent1 = activity.getIntent();
        if (intent1 != null) {
            bookInfo = (BookInfo) intent1.getSerializableExtra("bookInfo");
            push = intent1.getStringExtra("push");
            from = intent1.getStringExtra("from");
        }
        // User id saved in preferences, used later to build the key of the task flag in
        // collectBook.
        ggid = PrefUtil.getString(activity, "ggid");
        bookPicIvTip = (ImageView) mainView.findViewById(R.id.iv_intro_book_pic_tip);
        ll_book_related_dot = (LinearLayout) mainView.findViewById(R.id.ll_book_related_dot);
        relatedTipsTv = (RelativeLayout) mainView.findViewById(R.id.tv_book_related_tips_lo);
        gl_relate_book = (ReaderGallery) mainView.findViewById(R.id.gl_relate_book);
        l_listen = (LinearLayout) mainView.findViewById(R.id.l_listen);
        l_update = (LinearLayout) mainView.findViewById(R.id.l_update);
        bookPicIv = (ImageView) mainView.findViewById(R.id.iv_intro_book_pic);
        bookNameTv = (TextView) mainView.findViewById(R.id.tv_intro_book_name);
        rank_book = (TextView) mainView.findViewById(R.id.rank_book);
        authorAndTypeTv = (TextView) mainView.findViewById(R.id.tv_intro_author_and_type);
        updateTv = (TextView) mainView.findViewById(R.id.tv_intro_update);
        wordTv = (TextView) mainView.findViewById(R.id.tv_intro_word);
        authorLabel = (TextView) mainView.findViewById(R.id.tv_intro_author_label);
        wordLabel = (TextView) mainView.findViewById(R.id.tv_intro_word_label);
        discussLine = mainView.findViewById(R.id.line22);
        totalNum = (TextView) mainView.findViewById(R.id.listen_total);
        introDetailTv = (TextView) mainView.findViewById(R.id.tv_intro_detail);
        moreDetailTv = (TextView) mainView.findViewById(R.id.tv_intro_more);
        moreDetailLv = (LinearLayout) mainView.findViewById(R.id.rl_intro_more);
        moreDetailIv = (ImageView) mainView.findViewById(R.id.iv_intro_more);
        lastChapterTv = (TextView) mainView.findViewById(R.id.tv_intro_last_chapter);
        vipTv = (TextView) mainView.findViewById(R.id.tv_intro_new_chapter_vip);
        pb_intro = (ProgressBar) mainView.findViewById(R.id.pb_intro);

        startReadBt = (Button) mainView.findViewById(R.id.bt_intro_read);
        btnDownload = (Button) mainView.findViewById(R.id.iv_intro_download);
        addBookSelfBt = (Button) mainView.findViewById(R.id.bt_intro_add_to_bookself);
        lo_intro_label = (LinearLayout) mainView.findViewById(R.id.lo_intro_label);
        labelGdv = (DollGridView) mainView.findViewById(R.id.intro_label_gridview);
        emptyView = mainView.findViewById(R.id.lo_topic_empty);
        topicList = new ArrayList<TopicInfo>();

        View discussMore = mainView.findViewById(R.id.discuss_more);
        scrollView = (ScrollView) mainView.findViewById(R.id.intro_scroller);
        discussMore.setOnClickListener(this);
        discussLayout = (LinearLayout) mainView.findViewById(R.id.discuss_content);

        line15 = mainView.findViewById(R.id.line15);
        discountLayout = (LinearLayout) mainView.findViewById(R.id.discount_layout);
        dis_title = (TextView) mainView.findViewById(R.id.dis_title);
        dis_content = (TextView) mainView.findViewById(R.id.dis_content);
        tvSource = (TextView) mainView.findViewById(R.id.tv_intro_update_label);
        loGuessCollect = mainView.findViewById(R.id.lo_guess_by_collect);
        // The shared guess block is repurposed as the look-again section: its title and icon are
        // swapped and its "change" text is hidden.
        TextView guessTitle = (TextView) loGuessCollect.findViewById(R.id.guess_title);
        guessCollect1 = (RelativeLayout) loGuessCollect.findViewById(R.id.rl_guess_book_2);
        guessCollect2 = (RelativeLayout) loGuessCollect.findViewById(R.id.rl_guess_book_3);
        guessCollect3 = (RelativeLayout) loGuessCollect.findViewById(R.id.rl_guess_book_4);


        guessIv1_collect = (ImageView) loGuessCollect.findViewById(R.id.iv_guess_book_2);
        guessIv2_colloct = (ImageView) loGuessCollect.findViewById(R.id.iv_guess_book_3);
        guessIv3_collect = (ImageView) loGuessCollect.findViewById(R.id.iv_guess_book_4);
        collectLabelicon = (ImageView) loGuessCollect.findViewById(R.id.guess_label_icon);

        nameCollect1 = (TextView) loGuessCollect.findViewById(R.id.bookName_2);
        nameCollect2 = (TextView) loGuessCollect.findViewById(R.id.bookName_3);
        nameCollect3 = (TextView) loGuessCollect.findViewById(R.id.bookName_4);

        textCollect = (TextView) loGuessCollect.findViewById(R.id.guess_huan);
        collectLabelicon.setImageResource(R.drawable.icon_look_again);
        guessTitle.setText(R.string.book_look_again);
        textCollect.setVisibility(View.GONE);

        int screenWidth = AppPaths.getInstance(activity).getScreenWidth();//获取屏幕的宽度
        // Cover size for the look-again slots. Example: a 1080 px screen gives widthIv 270 and
        // heightIv 270 / 3 * 4 = 360; the division runs first, so a 100 px width gives 33 * 4 =
        // 132 rather than 133.
        int widthIv = screenWidth / 4;//获取推荐的图片的宽度
        int heightIv = widthIv / 3 * 4; //获取推荐的图片的高度
        // A single LayoutParams object is set on all three cover images, so all three get the same
        // size.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(widthIv, heightIv);

        guessIv1_collect.setLayoutParams(layoutParams1);
        guessIv2_colloct.setLayoutParams(layoutParams1);
        guessIv3_collect.setLayoutParams(layoutParams1);
        //猜你喜欢
        int space = activity.getResources().getDimensionPixelSize(R.dimen.dp_16);
        int spaceDiscuss = activity.getResources().getDimensionPixelSize(R.dimen.dp_16);
        int width = (screenWidth - space - spaceDiscuss - spaceDiscuss) / 2;

        discountLayout.setOnClickListener(this);
        labelGdv.setOnItemClickListener(this);
        // Focus is taken from the label grid and given to the cover so the grid does not take the
        // initial focus inside the scroll view.
        labelGdv.clearFocus();
        labelGdv.setFocusable(false);
        bookPicIv.requestFocus();

        // With no book in the intent, only the shelf button gets a listener; read and download
        // keep no listener and stay disabled.
        if (bookInfo != null) {
            bookNameTv.setText(bookInfo.BookName != null ? bookInfo.BookName : "");
            authorAndTypeTv.setText(bookInfo.Author != null ? bookInfo.Author : "/" + bookInfo.FtypeName != null ? bookInfo.FtypeName : "");
            authorLabel.setText(bookInfo.FtypeName != null ? bookInfo.FtypeName + " | " : getResources().getString(R.string.intro_book_author));
            updateTv.setText(bookInfo.PublishName != null ? bookInfo.PublishName : "");
            lastChapterTv.setText(bookInfo.NewMenu != null ? bookInfo.NewMenu : "");

            // The "single_fisrt" source loads the cover from the book's folder in the app assets;
            // refreshUI then skips the web cover unless a push value is present.
            if (from != null && from.equals("single_fisrt")) {
                isRefresh = true;
                Glide.with(activity).load("file:///android_asset/" + bookInfo.BookId + "/bookpic.jpg")
                        .into(bookPicIv);
            } else {
                Glide.with(activity).load(bookInfo.Webface).into(bookPicIv);
            }
            // Starts the background loads right away; their results arrive later through the
            // handler, in no fixed order.
            requestData(bookInfo);

            // The label changes to "continue reading" only when the record has a chapter above
            // zero and a non-zero buf_end; otherwise the layout's default text stays.
            ReadRecord rr = BookHistoryTask.getRecordByBookId(bookInfo.BookId);
            if (rr != null) {
                if (rr.menu_id > 0) {
                    if (rr.buf_end != 0) startReadBt.setText(R.string.intro_continue_read);
                    lastReadMenu = rr.menu_id;
                }
            }

            if (bookInfo.IsNewMenuVip == 1) {
                vipTv.setText(R.string.intro_isvip);
            } else {
                vipTv.setText("");
            }
            // A book already on the shelf starts with addingCollection true, so the first click on
            // the shelf button removes it.
            if (AppConstants.isBookCollected(activity, bookInfo.BookId)) {
                addBookSelfBt.setText(R.string.book_had_collected);
                addingCollection = true;
            } else {
                addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
            }

            addBookSelfBt.setOnClickListener(this);
            startReadBt.setOnClickListener(this);
            btnDownload.setOnClickListener(this);
        } else {
            addBookSelfBt.setOnClickListener(this);
        }

        moreDetailLv.setOnClickListener(this);
        l_listen.setOnClickListener(this);
        l_update.setOnClickListener(this);
        bookNameTv.setOnClickListener(this);
        // Read and download stay disabled until refreshUI runs for message 1001.
        startReadBt.setEnabled(false);
        btnDownload.setEnabled(false);
        rank_book.setOnClickListener(this);
        // Countdown bound to the shelf button; onClick starts it on each add or remove, and
        // onDestroyView cancels it.
        timerCount = new AddShelfCountdown(2000, 1000, addBookSelfBt);
        relate_more_book = (LinearLayout) mainView.findViewById(R.id.relate_more_book);

        // The gallery receives the host activity's bookDetailPage.
        gl_relate_book.setViewPager(activity.bookDetailPage);
        gl_relate_book.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                relate_more_book.setVisibility(View.GONE);
                return false;
            }
        });
        gl_relate_book.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Moves the highlighted dot to match the page now selected.
                setDotSelect(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listen entry and its divider stay hidden until refreshUI sees an AudioCount above
        // zero.
        l_listen.setVisibility(View.GONE);
        line15.setVisibility(View.GONE);

        ad_container = (LinearLayout) mainView.findViewById(R.id.ad_container);
        // Both ad helpers draw into the same ad_container, and this fragment is their AdCallback.
        gdtAdUtil = new GDTAdUtil(getActivity(), ad_container);
        gdtAdUtil.setAdCallback(this);

        ttDialog = new TTDialogImpl(getActivity(), this, 1, TTDialogImpl.BANNER_TT_DETAIL_ID);
        ttDialog.setLayout(ad_container);
    }

    /**
     * Highlights the dot whose view id equals selectIndex and resets the others. Example: with
     * three pages and selectIndex 1, only the dot with id 1 gets shape_dot_select.
     */
    private void setDotSelect(int selectIndex) {
        for (int m = 0; m < imageViews.size(); m++) {
            if (selectIndex == Integer.valueOf(imageViews.get(m).getId()).intValue()) {
                imageViews.get(m).setBackgroundResource(R.drawable.shape_dot_select);
            } else {
                imageViews.get(m).setBackgroundResource(R.drawable.shape_dot_bg);
            }
        }
    }

    @SuppressLint("NewApi")
    public void requestData(BookInfo book) {

        bookInfoUtil = new BookInfoTask(context, book.BookId, handler);
        bookInfoUtil.execute(true);

        rewardInfoUtil = new RewardInfoTask(context, handler);
        rewardInfoUtil.execute(book.BookId);

        bookRelatedUtil = new RelatedBooksTask(context, handler, book.BookId);
        bookRelatedUtil.execute();

        bookLookAgainUtil = new LookAgainTask(context, handler, book.BookId);
        bookLookAgainUtil.execute();

        if (book != null) {
            TopicListTask listTask = new TopicListTask(context, handler, String.valueOf(book.BookId), 1, 3);
            listTask.execute();
        }

        loadBannerAd();
    }

    /**
     * Asks the ad API which banner source to use and handles the answer on the main thread.
     * "failure" hides the container. "gdp" (adType 0) and "bd" (adType 2) load an SDK banner, and
     * "jrtt" loads the TT banner; each of these three runs only when gdtAdUtil.ad() returns true.
     * Any other type does nothing, and errors are only logged.
     */
    private void loadBannerAd() {
        AdUtils.loadApi(ApiReBean.class, "api_book_banner")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiReBean>() {
                    @Override
                    public void accept(ApiReBean reBean) {
                        if (reBean == null) {
                            return;
                        }
                        LogUtil.log("type->" + reBean.type);
                        if (reBean.type.equals("failure")) {
                            ad_container.setVisibility(View.GONE);
                        } else if (reBean.type.equals("gdp")) {
                            if (gdtAdUtil.ad()) {
                                adType = 0;
                                isSdkAd = true;
                                gdtAdUtil.loadBanner(isSdkAd, adType, GDTAdUtil.BANNER_BOOKDETAIL_ID);
                            }
                        } else if (reBean.type.equals("jrtt")) {
                            if (gdtAdUtil.ad()) {
                                loadTT();
                            }
                        } else if (reBean.type.equals("bd")) {
                            if (gdtAdUtil.ad()) {
                                adType = 2;
                                isSdkAd = true;
                                gdtAdUtil.loadBanner(isSdkAd, adType, GDTAdUtil.BANNER_BD_BOOKSHELF_ID);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.log("setBannerData accept 2>>" + throwable.getMessage());
                    }
                });
    }

    /**
     * 加载头条横幅
     */
    private void loadTT() {
        Log.e("BookShelfBannerView", "loadTT()");
        ttDialog.loadBannerAd();
    }


    /**
     * 刷新讨论列表UI
     */
    private void refreshDiscussListUI() {
        if (topicList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            discussLine.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            discussLine.setVisibility(View.GONE);
            for (int i = 0; i < topicList.size(); i++) {
                addView(i);
            }
        }
    }

    /**
     * Builds one discussion row for topicList entry j and appends it to discussLayout. Nothing
     * happens while detached.
     */
    private void addView(int j) {

        if (activity != null) {
            // With a null parent, the layout_ attributes of the row's root are not applied;
            // discussLayout.addView then gives the row default layout params.
            View inflate = LayoutInflater.from(activity).inflate(R.layout.item_discuss_list_for_detail, null);
            ImageView headerImg = (ImageView) inflate.findViewById(R.id.iv_item_hot_topic_user);
            TextView levelTv = (TextView) inflate.findViewById(R.id.iv_item_discuss_user_level);
            RelativeLayout zan = (RelativeLayout) inflate.findViewById(R.id.lo_item_zan);
            ImageView img_comment = (ImageView) inflate.findViewById(R.id.iv_item_comment);
            TextView tvUname = (TextView) inflate.findViewById(R.id.tv_item_hot_topic_uname);
            TextView tvDate = (TextView) inflate.findViewById(R.id.tv_item_topic_date);
            TextView tvContent = (TextView) inflate.findViewById(R.id.tv_item_topic_content);
            TextView tvZan = (TextView) inflate.findViewById(R.id.tv_item_zan);
            TextView tvComment = (TextView) inflate.findViewById(R.id.tv_item_comment);
            tvUname.setText(topicList.get(j).userName);
            tvDate.setText(topicList.get(j).topicTime);
            // Topic text goes through SmileyManager so smiley codes show as image spans.
            tvContent.setText(parser.addSmileySpans(topicList.get(j).topicContent));
            tvZan.setText(topicList.get(j).zanCount + "");
            tvComment.setText(topicList.get(j).commentCount + "");
            // Level 0 hides the badge. Any other level shows the VIP string followed by the
            // number, so level 3 reads as that string with a 3 after it.
            if (topicList.get(j).userLevel == 0) {
                levelTv.setVisibility(View.GONE);
            } else {
                levelTv.setVisibility(View.VISIBLE);
                levelTv.setText(activity.getResources().getString(R.string.VIP)
                        + topicList.get(j).userLevel);
            }
            // A null or empty avatar address shows the default image; otherwise Glide loads the
            // avatar cropped to a circle, using the default image as both placeholder and error
            // image.
            if (topicList.get(j).userImage != null
                    && !topicList.get(j).userImage.equals("")) {
                if (activity != null) {
                    Glide.with(activity)
                            .load(topicList.get(j).userImage)
                            .apply(new RequestOptions().placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default).transform(new GlideCircleTransform())).into(headerImg);

                }
            } else {
                headerImg.setImageResource(R.drawable.comment_user_default);
            }
            discussLayout.addView(inflate);
        }
    }

    /**
     * Registered on the host activity from onCreateView; onDestroy unregisters it from the
     * activity.
     */
    private void registerBroadcast() {
        downloadBrodcast = new DownloadBrodcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_ACTION);
        filter.addAction(COLLECT_ACTION);
        activity.registerReceiver(downloadBrodcast, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadBrodcast != null) activity.unregisterReceiver(downloadBrodcast);
        if (rewardInfoUtil != null) rewardInfoUtil.cancel(true);
        if (bookInfoUtil != null) {
            bookInfoUtil.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        ttDialog.destroy();
        gdtAdUtil.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timerCount != null) {
            timerCount.cancel();
            timerCount = null;
        }
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        if (!AppConstants.isBookCollected(activity, bookInfo.BookId))
            addBookSelfBt.setEnabled(true);
        // Discount panel: hidden when Selltype, Discountprice and Discounttype are all 0, or when
        // Selltype is above 1. Example: Selltype 0, Discounttype 1, Discountprice 500 shows
        // discount_title1 and the price text built from formatCount(500). With Discounttype 0 and
        // a price above 0, only the content line is set.
        if (bookInfo.Selltype != 0 || bookInfo.Discountprice != 0 || bookInfo.Discounttype != 0) {
            if (bookInfo.Selltype > 1) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
                if (bookInfo.Discounttype == 1) {
                    dis_title.setVisibility(View.VISIBLE);
                    if (bookInfo.Selltype == 0) {
                        dis_title.setText(R.string.discount_title1);
                        dis_content.setText(getString(R.string.discount_price, PriceFormatUtil.formatCount(bookInfo.Discountprice)));
                    } else if (bookInfo.Selltype == 1) {
                        dis_title.setText(R.string.discount_title2);
                        dis_content.setText(getString(R.string.channel_discount, bookInfo.Discountprice));
                    }
                } else if (bookInfo.Discounttype == 0 && bookInfo.Discountprice > 0) {
                    dis_content.setText(getString(R.string.discount_title3, bookInfo.Discountprice));
                }
            }
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        startReadBt.setEnabled(true);
        btnDownload.setEnabled(true);

        // Same read-record rule as initUI, but with an explicit "start reading" label for every
        // other case, so a stale "continue" text is reset.
        ReadRecord rr = BookHistoryTask.getRecordByBookId(bookInfo.BookId);
        if (rr != null) {
            if (rr.menu_id > 0) {
                if (rr.buf_end != 0) {
                    startReadBt.setText(R.string.intro_continue_read);
                } else {
                    startReadBt.setText(R.string.intro_book_start_read);
                }
                lastReadMenu = rr.menu_id;
            } else {
                startReadBt.setText(R.string.intro_book_start_read);
            }
        } else {
            startReadBt.setText(R.string.intro_book_start_read);
        }
        bookNameTv.setText(bookInfo.BookName != null ? bookInfo.BookName : "");
        authorAndTypeTv.setText(bookInfo.Author);
        authorLabel.setText(bookInfo.Author);
        pb_intro.setVisibility(View.GONE);
        if (bookInfo.PublishName != null) updateTv.setText(bookInfo.PublishName);
        // Rank badge chosen from Commend: 50000 or more gives rank 3, 10000 or more rank 2, 1000
        // or more rank 1, and anything lower hides it. Example: 12000 shows rank 2.
        if (bookInfo.Commend >= 50000) {
            getRankDrawable(R.drawable.intro_comment_rank3);
            rank_book.setText(getResources().getString(R.string.intro_rank3));
        } else if (bookInfo.Commend >= 10000) {
            getRankDrawable(R.drawable.intro_comment_rank2);
            rank_book.setText(getResources().getString(R.string.intro_rank2));
        } else if (bookInfo.Commend >= 1000) {
            getRankDrawable(R.drawable.intro_comment_rank1);
            rank_book.setText(getResources().getString(R.string.intro_rank1));
        } else if (bookInfo.Commend < 1000) {
            rank_book.setVisibility(View.GONE);
        }
        wordTv.setText(bookInfo.Wordsum + activity.getString(R.string.intro_word));
        wordLabel.setText(bookInfo.FtypeName);
        tvSource.setText(PriceFormatUtil.formatWordCount(bookInfo.Wordsum));
        introDetailTv.setText(bookInfo.Detail);
        // The "more" row is shown only when the TextView reports 4 or more lines for the
        // introduction.
        if (introDetailTv.getLineCount() < 4) {
            moreDetailLv.setVisibility(View.GONE);
        } else {
            moreDetailLv.setVisibility(View.VISIBLE);
        }

        lastChapterTv.setText(bookInfo.NewMenu);
        if (bookInfo.IsNewMenuVip == 1) {
            vipTv.setText(R.string.intro_isvip);
        } else {
            vipTv.setText("");
        }
        // The label resets to "add to shelf" only when the book is neither stored as collected nor
        // being added from this page.
        if (!AppConstants.isBookCollected(activity, bookInfo.BookId) && !addingCollection) {
            addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
            addingCollection = false;
        }
        // Reloads the web cover unless the page came from "single_fisrt" with no push value; in
        // that case the asset cover from initUI stays.
        if (from == null || !from.equals("single_fisrt") || push != null) {
            Glide.with(context).load(bookInfo.Webface).into(bookPicIv);
        }

        // Tags are a comma-separated string. The adapter is created with the first array that is
        // split; later refreshes only notify the adapter that already exists.
        if (!StringUtils.isEmpty(bookInfo.Tags)) {
            lo_intro_label.setVisibility(View.VISIBLE);
            list = bookInfo.Tags.split(",");
            if (introLabelAdapter == null) {
                introLabelAdapter = new IntroLabelAdapter(activity, list);
                labelGdv.setAdapter(introLabelAdapter);
            } else {
                introLabelAdapter.notifyDataSetChanged();
            }
        } else {
            lo_intro_label.setVisibility(View.GONE);
        }

        // Status 1 shows the loading badge on the cover, Status 2 the finished badge, and any
        // other value hides the badge.
        if (bookInfo.Status == 1) {
            bookPicIvTip.setVisibility(View.VISIBLE);
            bookPicIvTip.setImageResource(R.drawable.book_intro_loading);
        } else if (bookInfo.Status == 2) {
            bookPicIvTip.setVisibility(View.VISIBLE);
            bookPicIvTip.setImageResource(R.drawable.book_intro_over);
        } else {
            bookPicIvTip.setVisibility(View.GONE);
        }

        if (bookInfo.AudioCount > 0) {
            l_listen.setVisibility(View.VISIBLE);
            line15.setVisibility(View.VISIBLE);
            // The episode count is passed into the boutique_menu_count format string.
            totalNum.setText(getResources().getString(R.string.boutique_menu_count, bookInfo.AudioCount + ""));
        } else {
            l_listen.setVisibility(View.GONE);
            line15.setVisibility(View.GONE);
        }
        // Looks for the book in the local shelf database by its id as a string. If it is missing,
        // a record is built from bookInfo, and its update flag is set from IsNewUpdate == 1.
        mCollBookBean = CollBookHelper.getsInstance().findBookById(bookInfo.BookId + "");
        if (mCollBookBean == null) {
            mCollBookBean = bookInfo.getCollBookBean();
        }
        mCollBookBean.setIsUpdate(bookInfo.IsNewUpdate == 1 ? true : false);
    }

    /**
     * 刷新关联列表的UI
     */
    private void refreshRelateUI() {
        if (activity != null) {
            lists.clear();
            while (relatedBookList != null && relatedBookList.size() > 0) {

                if (relatedBookList.size() > 3) {
                    lists.add(relatedBookList.subList(0, 3));
                    relatedBookList = relatedBookList.subList(3, relatedBookList.size());
                } else {
                    lists.add(relatedBookList.subList(0, relatedBookList.size()));
                    relatedBookList = null;
                }
            }

            if (lists.size() > 1) {
                ll_book_related_dot.setVisibility(View.VISIBLE);
                addDotView();
            } else {
                ll_book_related_dot.setVisibility(View.GONE);
            }
            // The adapter is built once with the lists object; later calls change lists in place
            // and only notify the adapter.
            if (introRelateAdapter == null) {
                introRelateAdapter = new RelateBookAdapter(gl_relate_book, activity, lists);
                gl_relate_book.setAdapter(introRelateAdapter);
            } else {
                introRelateAdapter.notifyDataSetChanged();
            }
        }

        // Highlights the first dot whenever the gallery has an adapter, even when the view refresh
        // above was skipped because the fragment was detached.
        if (introRelateAdapter != null) {
            setDotSelect(0);
        }
    }

    /**
     * Fills at most three slots from rec in order and ignores any extra books; a slot with no
     * matching book is hidden. Example: two books show slots 1 and 2 and hide slot 3. Click
     * listeners are set only on filled slots.
     */
    private void refreshLookAgain(List<BookInfo> rec) {
        if (rec != null && rec.size() > 0) {
            loGuessCollect.setVisibility(View.VISIBLE);

            if (rec.size() > 0) {
                guessCollect1.setVisibility(View.VISIBLE);
                if (activity != null) {
                    Glide.with(activity).load(rec.get(0).Webface).into(guessIv1_collect);
                    guessCollect1.setOnClickListener(this);
                    nameCollect1.setText(rec.get(0).BookName);
                }
            } else {
                guessCollect1.setVisibility(View.GONE);
            }
            if (rec.size() > 1) {
                guessCollect2.setVisibility(View.VISIBLE);
                if (activity != null) {
                    Glide.with(activity).load(rec.get(1).Webface).into(guessIv2_colloct);
                    guessCollect2.setOnClickListener(this);
                    nameCollect2.setText(rec.get(1).BookName);
                }
            } else {
                guessCollect2.setVisibility(View.GONE);
            }
            if (rec.size() > 2) {
                guessCollect3.setVisibility(View.VISIBLE);
                if (activity != null) {
                    Glide.with(activity).load(rec.get(2).Webface).into(guessIv3_collect);
                    guessCollect3.setOnClickListener(this);
                    nameCollect3.setText(rec.get(2).BookName);
                }
            } else {
                guessCollect3.setVisibility(View.GONE);
            }
        } else {
            loGuessCollect.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the dot row with one 5 dp dot per page, each with a 5 dp left margin. Each dot's
     * view id is its page index, which setDotSelect relies on.
     */
    private void addDotView() {
        ll_book_related_dot.removeAllViews();
        int width = (int) activity.getResources().getDimension(R.dimen.dp_5);
        int marginLeft = (int) activity.getResources().getDimension(R.dimen.dp_5);
        for (int i = 0; i < lists.size(); i++) {
            ImageView dotIv = new ImageView(activity);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(width, width);
            dotParams.setMargins(marginLeft, 0, 0, 0);
            dotIv.setLayoutParams(dotParams);
            dotIv.setBackgroundResource(R.drawable.shape_dot_bg);
            dotIv.setId(i);
            imageViews.add(dotIv);
            ll_book_related_dot.addView(dotIv);
        }
    }

    /**
     * Puts the rank drawable above the rank text at the drawable's intrinsic size.
     */
    private void getRankDrawable(int id) {
        Drawable courseDrawable = getResources().getDrawable(id);
        rank_book.setCompoundDrawablesWithIntrinsicBounds(null, courseDrawable, null, null);
    }

    /**
     * 添加到收藏
     */
    @SuppressLint("SimpleDateFormat")
    private void collectBook() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bookInfo.addTime = format.format(new Date());
        bookInfo.isDelete = false;
        bookInfo.type = 1;
        List<BookInfo> bookList = new ArrayList<>();
        bookList.add(bookInfo);
        String userId = PrefUtil.getString(this.getActivity(), "ggid");
        if (userId == null || userId.equals("")) {
            userId = "tourist";
        }
        collectionAsynUtil = new CollectBookTask(activity, bookList, userId, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Reply 1013 means the book was added. The first time, it sets the per-user task
                // flag ggid + "_3" in the "task" preferences, and it confirms addingCollection.
                if (msg.what == 1013) {
                    if (!PrefUtil.getBoolean(activity, "task", ggid + "_3") && ggid != null) {
                        PrefUtil.putBoolean(activity, "task", ggid + "_3", true);
                    }
                    addingCollection = true;
                }
                return false;
            }
        }));
        collectionAsynUtil.setShowLoading(true);
        collectionAsynUtil.execute(1);
    }

    /**
     * 删除该书籍
     */
    private void deleteBook() {
        List<BookInfo> bookList = new ArrayList<>();
        bookList.add(bookInfo);
        String userId = PrefUtil.getString(this.getActivity(), "ggid");
        if (userId == null || userId.equals("")) {
            userId = "tourist";
        }
        collectionAsynUtil = new CollectBookTask(activity, bookList, userId, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1005) {
                    addingCollection = false;
                }
                return false;
            }
        }));
        collectionAsynUtil.setShowLoading(true);
        collectionAsynUtil.execute(3);
    }

    @SuppressLint({"NewApi"})
    @Override
    public void onClick(View v) {
        // Every click, whatever the view, first stores "0" under rdreadspecialeffects.
        AppPaths.getInstance(activity).putString("rdreadspecialeffects", "0");
        switch (v.getId()) {
            case R.id.bt_intro_add_to_bookself:
                // A null mCollBookBean means the book info has not arrived yet, so the click is
                // ignored.
                if (mCollBookBean == null) {
                    return;
                }
                // Toggles on addingCollection. The flag, the button text and the disabled state
                // change at once, before the task replies, and the countdown starts in both
                // branches.
                if (!addingCollection) {
                    timerCount.start();
                    addingCollection = true;
                    collectBook();
                    Analytics.onEvent(activity, "button_add_shelf");
                    addBookSelfBt.setEnabled(false);
                    addBookSelfBt.setText(R.string.book_had_collected);
                } else {
                    timerCount.start();
                    addingCollection = false;
                    deleteBook();
                    Analytics.onEvent(activity, "remove_shelf");
                    addBookSelfBt.setEnabled(false);
                    addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
                }
                break;
            case R.id.bt_intro_read:
                if (mCollBookBean == null) {
                    return;
                }
                Analytics.onEvent(activity, "button_start_reading");

                // Results of this request go to the host activity's onActivityResult, because it
                // is started on the activity; this fragment sees them only if the activity passes
                // them on.
                Intent intent3 = new Intent(this.activity, BookReadActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("bookInfo", bookInfo);
                data.putSerializable("extra_coll_book", mCollBookBean);
                intent3.putExtras(data);
                activity.startActivityForResult(intent3, INTRODUCE_REQUEST);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.discuss_more:
                Analytics.onEvent(activity, "discussion_board", "bookdetail");
                Intent intent = new Intent();
                intent.putExtra("bookInfo", bookInfo);
                intent.putExtra("type", 2);
                intent.setClass(this.activity, TopicActivity.class);
                activity.startActivity(intent);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.rl_intro_more://简介的更多按钮
                if (isMore) {
                    // Toggles the introduction between 20 lines and 4 lines and swaps the caption
                    // and arrow to match.
                    introDetailTv.setMaxLines(20);
                    moreDetailTv.setText(getResources().getString(R.string.book_introduce_cancle));
                    isMore = false;
                    moreDetailIv.setImageResource(R.drawable.intro_up_btn);
                } else {
                    moreDetailIv.setImageResource(R.drawable.intro_down_btn);
                    introDetailTv.setMaxLines(4);
                    moreDetailTv.setText(getResources().getString(R.string.intro_book_more_detail));
                    isMore = true;
                }
                break;
            // Download and the discount panel both open the offline chapter screen as a new task,
            // passing the book with type set to 1.
            case R.id.iv_intro_download:
                Analytics.onEvent(activity, "offline_download", "book_detail");
                bookInfo.type = 1;
                Intent intent2 = new Intent(activity, OfflineDnldChapterActvity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("bookInfo", bookInfo);
                activity.startActivity(intent2);
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                break;
            case R.id.discount_layout:
                Analytics.onEvent(activity, "bookdetail_preferential_button");
                bookInfo.type = 1;
                Intent intent1 = new Intent(activity, OfflineDnldChapterActvity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("bookInfo", bookInfo);
                activity.startActivity(intent1);
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                break;
            case R.id.l_listen:
                Analytics.onEvent(activity, "listen");
                Intent intentListen = new Intent(activity, ListenDetailActivity.class);
                intentListen.putExtra("bookInfo", bookInfo);
                // Request 0x7532: when ListenDetailActivity returns result 3002, onActivityResult
                // finishes the host activity.
                activity.startActivityForResult(intentListen, 0x7532);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.l_update:
                if (mCollBookBean == null) {
                    return;
                }
                Analytics.onEvent(activity, "book_catalog");

                // Opens the reader like the read button, but with openMenu set so the catalog
                // opens first.
                Intent intent4 = new Intent(this.activity, BookReadActivity.class);
                Bundle data2 = new Bundle();
                data2.putSerializable("bookInfo", bookInfo);
                data2.putSerializable("extra_coll_book", mCollBookBean);
                data2.putBoolean("openMenu", true);
                intent4.putExtras(data2);
                activity.startActivityForResult(intent4, INTRODUCE_REQUEST);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.rank_book:
                // The hot-book dialog appears only for books whose Commend reached the rank
                // threshold of 1000, the same books that show a rank badge.
                if (bookInfo.Commend >= 1000 && activity != null) {
                    CommonDialog dialog = new CommonDialog(activity, R.style.select_dialog, 7, getResources().getString(R.string.dialog_title_tip), getResources().getString(R.string.dialog_hot_tip), getResources().getString(R.string.dialog_hot_content));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                break;
            case R.id.rl_guess_book_2:
                // The three look-again slots open a new detail page for the book at index 0, 1 or
                // 2. refreshLookAgain sets their listeners only when that index exists.
                Intent intent5 = new Intent();
                intent5.putExtra("bookInfo", lookAgainBookList.get(0));
                intent5.setClass(activity, BookDetailActivity.class);
                activity.startActivityForResult(intent5, 32021);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.rl_guess_book_3:
                Intent intent6 = new Intent();
                intent6.putExtra("bookInfo", lookAgainBookList.get(1));
                intent6.setClass(activity, BookDetailActivity.class);
                activity.startActivityForResult(intent6, 32021);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.rl_guess_book_4:
                Intent intent7 = new Intent();
                intent7.putExtra("bookInfo", lookAgainBookList.get(2));
                intent7.setClass(activity, BookDetailActivity.class);
                activity.startActivityForResult(intent7, 32021);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x7532 && resultCode == 3002) {
            activity.finish();
        } else if (requestCode == REQUEST_REWARD) {
            if (resultCode == Activity.RESULT_OK) {
                rewardInfoUtil = new RewardInfoTask(context, handler);
                rewardInfoUtil.execute(bookInfo.BookId);

            }
        } else if (requestCode == INTRODUCE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                addBookSelfBt.setText(R.string.book_had_collected);
            }
        }
    }

    @Override
    public void onResume() {
        // On return to the page, it repeats the continue-reading check and the collected relabel
        // from broFlag. It also scrolls by 20 px, and reloads the TT banner when the stored
        // subscription has been disposed.
        super.onResume();
        Analytics.onPageStart("bookIntroduce");
        if (bookInfo != null) {
            ReadRecord rr = BookHistoryTask.getRecordByBookId(bookInfo.BookId);
            if (rr != null) {
                if (rr.menu_id > 0) {
                    if (rr.buf_end != 0) startReadBt.setText(R.string.intro_continue_read);
                    lastReadMenu = rr.menu_id;
                }
            }
        }
        if (broFlag) {
            addBookSelfBt.setText(R.string.book_had_collected);
        }
        scrollView.smoothScrollBy(0, 20);

        if (disposable != null && disposable.isDisposed()) {
            loadTT();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("bookIntroduce");
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.intro_label_gridview) {
            if (activity != null) {
                Analytics.onEvent(activity, "search_tag", "bookdetailtag_" + i);
                Intent intent = new Intent(activity, BookLabelSearchActivity.class);
                intent.putExtra("key", list[i]);
                activity.startActivity(intent);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }

    }

    /**
     * The topic and ad callbacks below take no action in this fragment.
     */
    @Override
    public void OnPlaying(TopicInfo topic) {

    }

    @Override
    public void zanOnclick(TopicInfo topic) {

    }

    @Override
    public void commentOnclick(TopicInfo topic) {

    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd ttRewardVideoAd) {

    }

    @Override
    public void onAdLoad(int adstyle, String adtype) {

    }

    @Override
    public void onLoadView(View view) {

    }

    @Override
    public void lonLoadTTNativtView(View view, List<View> clickView, List<View> creativeList, TTNativeAd ttNativeAds) {

    }

    /**
     * Inner receiver, so it reads the fragment's fields directly. COLLECT_ACTION only sets broFlag
     * for the next onResume, while DOWNLOAD_ACTION relabels the shelf button right away from the
     * stored collection state.
     */
    public class DownloadBrodcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("Introduce", "action:" + action);
            if (action.equals(COLLECT_ACTION)) {
                broFlag = true;
            } else if (action.equals(DOWNLOAD_ACTION)) {
                if (AppConstants.isBookCollected(activity, bookInfo.BookId)) {
                    addBookSelfBt.setText(R.string.book_had_collected);
                } else {
                    addBookSelfBt.setText(R.string.intro_book_add_to_bookself);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_book_introduce, container, false);
        registerBroadcast();
        initUI();
        return mainView;
    }

    /**
     * Checked in onResume and onPause to decide when to reload or cancel the banner request.
     */
    private Disposable disposable;
    private TTDialogImpl ttDialog;
    private GDTAdUtil gdtAdUtil;
    /**
     * Ad source code passed to gdtAdUtil.loadBanner: 0 for the "gdp" reply and 2 for the "bd"
     * reply.
     */
    private int adType;
    private boolean isSdkAd;
    private boolean hasRequestBanner;
    /**
     * Shared banner container, hidden when the ad API answers "failure".
     */
    private LinearLayout ad_container;
}
