/*
 * Shows one discussion topic inside TopicDetailActivity: a header, a card for the linked book, a
 * comment list that loads page by page, and an input bar for posting comments or replies with
 * emoji. The intent picks one of two header layouts and supplies the topic directly. When a "push"
 * extra is present, the topic is fetched instead by one of three recommend tasks chosen by
 * "showType". All background tasks report to the single `handler`, and its message codes drive
 * every later step. Fetched pages and posted comments pass through `addView` into a plain
 * LinearLayout, and `topicList` mirrors them. The emoji panel, soft keyboard and
 * `expressionOrText` are switched together so that only one input mode shows at a time.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ExpressionAdapter;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.ui.TopicHistoryActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.RecordListener;
import unnamed.BookInfo;
import unnamed.UserInfo;
import unnamed.BookItem3;
import unnamed.ApiPaths;
import unnamed.AppPaths;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.TopicCommentListener;
import unnamed.CollectBookTask;
import unnamed.AppConstants;
import unnamed.TopicPostTask;
import unnamed.BookTopicsTask;
import unnamed.RecommendRankTask;
import unnamed.RecommendItemTask;
import unnamed.RecommendHotTask;
import unnamed.AddShelfCountdown;
import unnamed.ProgressDialogFactory;
import unnamed.SmileyManager;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 话题详情评论列表
 *
 */
public class FragmentTopicDiscuss extends Fragment implements
        RecordListener, View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, TopicCommentListener, ControlableScrollView.OnScrollListener {
    /**
     * Intent extra key for the header layout; its value must be RECOMMEND or EDITOR, and EDITOR is
     * the default when the extra is absent.
     */
    public static String TYPE = "type";
    /**推荐*/
    public final static int RECOMMEND = 0;
    /**编辑推荐*/
    public final static int EDITOR = 1;
    private final static String TAG = "FragmentTopicDiscuss";
    /**
     * Page size sent to BookTopicsTask; a reply shorter than this marks the list as fully loaded.
     */
    private int pageSize = 15;// 每页条数
    /**
     * Starts at 1. Scrolling raises it before each fetch, and it drops back by one when a fetch
     * returns no data, so a retry asks for the same page.
     */
    private int pageNow = 1; // 本次要请求的页数
    /**
     * Guards against overlapping fetches. getDiscussList sets it, and only a non-empty page result
     * clears it, so a null or empty result stops any further paging.
     */
    private boolean isRefreshing = false;// 正在加载数据
    /**
     * Set on every list scroll-state change and cleared after a page request, so the list's
     * onScroll asks for at most one page per gesture.
     */
    private boolean stateChanged = false;
    // viewpagerframgent
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentExpression expressionFOne, expressionFTwo, expressionFThree;
    private ExpressionAdapter expressionAdapter;

    private LinearLayout listView;

    private View headView;
    private List<BookItem3> topicList;
    private UserInfo hotTopic;
    private BookItem3 topicBean;
    /**
     * Header mode read from the intent in onCreateView; it also picks the analytics page name in
     * onResume and onPause.
     */
    private int type;
    // 表情
    private SmileyManager parser;
    private BookInfo bookInfo;
    private CollectBookTask collectionAsynUtil;
    //倒计时
    private AddShelfCountdown timerCount;

    // 话题分类的根布局
    private LinearLayout editor, recommend;

    // 话题热点控件
    private ImageView hotTopicUserIv;
    private TextView hotTopicBUNameTv;
    private TextView hotTopicContentTv;
    private TextView hotTopicDateTv;
    private TextView zanCountTv, commentCountTv;
    private RelativeLayout zanIv;
    private ImageView commentIv;
    private TextView userLeverIv;

    // 最新话题控件
    private TextView tv_desc_long, tv_desc_short;
    private FrameLayout fl_desc;
    private Button bt_more;
    private View iv_more_line;
    private TextView weekTitle;
    private TextView recommendText;
    private TextView titleTv;
    private RelativeLayout lookHistory;

    private ProgressDialog mWaitDialog;
    private TextView listFootMoreTv;
    private AVLoadingIndicatorView moreLoadingPb;
    private View listFootV;
    private String ggid;
    private View emptyView;

    private ImageView titleBack;//标题返回button
    private ImageView bookSelf_tv;//书架

    private ImageView expressionIv;//表情
    private ImageView recordIv;//录音并让他全局化
    private RecordButton recordBt; //录音button
    private EditText commentEd;//编辑框
    private Button sendBt;//发送button
    private RelativeLayout sendLo;
    private RelativeLayout expression_layout;// 表情上级layout

    private RecommendItemTask topicHeadUtil;
    private RecommendRankTask topicGuessUtil;
    private RecommendHotTask topicHotUtil;
    private String showType;
    private int num;

    private TextView plug_content;//书籍内容
    private Button plug_collect;//书籍收藏
    private Button plug_read;//书籍阅读
    private TextView plug_title;//书籍名称
    private ImageView plug_iv;// 书籍图片

    //表情
    private CustomViewPager viewpager;// 表情布局
    private ImageView dot_one;
    private ImageView dot_two;
    private ImageView dot_three;
    /**
     * Input mode shared by the emoji toggle and the edit box touch listener: 0 means keyboard
     * text, 1 means the emoji panel is open.
     */
    private int expressionOrText = 0;//0:文字 1:表情
    /**
     * Makes the pre-draw height check in initData run once; without it, the check would run again
     * on every frame.
     */
    private boolean isInit = false;
    // 回复的评论id
    private String id;
    private String push;
    private ReaderApplication readerApplication;
    /**
     * Tracks which description view bt_more currently shows, so each tap flips between the short
     * and the long text.
     */
    private boolean isShowShortText = true;// 是否是短文本

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach sets `activity` before onCreate runs, so this check only skips setup when the
        // fragment is not attached to a TopicDetailActivity.
        if (activity != null) {
            parser = SmileyManager.getInstance();
            ggid = PrefUtil.getString(getActivity(), "ggid");
            readerApplication = ReaderApplication.getInstance();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面统计
        switch (type) {
            // Starts the page timer under the name for this header mode; onPause ends the timer
            // under the same name.
            case RECOMMEND:
                Analytics.onPageStart("topic_recommend");
                break;
            case EDITOR:
                Analytics.onPageStart("topic_editor");
                break;
        }
    }

    private TopicDetailActivity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a TopicDetailActivity. Task constructors and navigation
        // calls all go through this reference.
        this.activity = (TopicDetailActivity) activity;
    }

    @Override
    public void onDetach() {
        // Cleared on detach so that late task messages are ignored by the handler's null check.
        activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_topic_discuss, container, false);
        listView = (LinearLayout) mainView.findViewById(R.id.my_listview);

        // Reads all topic parameters from the host's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        type = intent.getIntExtra(TYPE, EDITOR);
        topicBean = (BookItem3) intent.getSerializableExtra("topic");
        push = intent.getStringExtra("push");
        showType = intent.getStringExtra("showType");
        num = intent.getIntExtra("num", 0);
        editor = (LinearLayout) mainView.findViewById(R.id.editor);
        recommend = (LinearLayout) mainView.findViewById(R.id.recommend);
        titleTv = (TextView) mainView.findViewById(R.id.tv_introduce_title);
        scrollView=(ControlableScrollView) mainView.findViewById(R.id.topic_scrollview);
        // The init methods assign the plug_* book card views and the header views, so this switch
        // must run before initData and before the listeners set below.
        switch (type) {
            case EDITOR:
                editor.setVisibility(View.VISIBLE);
                recommend.setVisibility(View.GONE);
                titleTv.setText(R.string.topic_detail);
                initTopicEditor();
                break;
            case RECOMMEND:
                recommend.setVisibility(View.VISIBLE);
                editor.setVisibility(View.GONE);
                titleTv.setText(R.string.topic_week);
                initTopicRecommend();
                break;
        }
        // With no "push" extra, the topic came in the intent and can be shown at once. Otherwise
        // onActivityCreated fetches it, and initData runs from handler cases 1 to 3.
        if (push == null) {
            initData(topicBean);
        }

        plug_collect.setOnClickListener(this);
        emptyView = mainView.findViewById(R.id.lo_topic_empty);
        titleBack = (ImageView) mainView.findViewById(R.id.iv_back_intro);
        bookSelf_tv = (ImageView) mainView.findViewById(R.id.tv_index_bookshelf);

        expressionIv = (ImageView) mainView.findViewById(R.id.iv_expression);
        recordIv = (ImageView) mainView.findViewById(R.id.iv_record_input);
        commentEd = (EditText) mainView.findViewById(R.id.ed_topic);
        sendLo = (RelativeLayout) mainView.findViewById(R.id.lo_publish_bottom);
        sendBt = (Button) mainView.findViewById(R.id.bt_send);
        expression_layout = (RelativeLayout) mainView.findViewById(R.id.expression_layout);
        viewpager = (CustomViewPager) mainView.findViewById(R.id.viewpager);
        dot_one = (ImageView) mainView.findViewById(R.id.dot_one);
        dot_two = (ImageView) mainView.findViewById(R.id.dot_two);
        dot_three = (ImageView) mainView.findViewById(R.id.dot_three);

        // The footer is inflated with no parent. addView attaches it below the comment rows and
        // moves it back to the end after each page.
        listFootV = inflater.inflate(R.layout.item_pull_footer, null);
        listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (AVLoadingIndicatorView) listFootV
                .findViewById(R.id.listview_foot_progress);

        bookSelf_tv.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        plug_collect.setOnClickListener(this);
        plug_read.setOnClickListener(this);
        sendBt.setOnClickListener(this);
        expressionIv.setOnClickListener(this);

        commentEd.addTextChangedListener(new EmptyTextWatcher());
        // While the emoji panel is open, a touch on the edit box closes it and brings the keyboard
        // back.
        commentEd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (expressionOrText == 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Logger.debug(TAG, "=====onTouch=========");
                        hideExpression();
                    }
                }
                // Returns false so the EditText still handles the touch itself, including focus
                // and cursor placement.
                return false;
            }
        });
        // 表情
        expressionFOne = new FragmentExpression();
        Bundle bundleOne = new Bundle();
        bundleOne.putInt("position", 0);
        expressionFOne.setArguments(bundleOne);

        expressionFTwo = new FragmentExpression();
        Bundle bundleTwo = new Bundle();
        bundleTwo.putInt("position", 1);
        expressionFTwo.setArguments(bundleTwo);

        expressionFThree = new FragmentExpression();
        Bundle bundleThree = new Bundle();
        bundleThree.putInt("position", 2);
        expressionFThree.setArguments(bundleThree);

        fragmentList.add(expressionFOne);
        fragmentList.add(expressionFTwo);
        fragmentList.add(expressionFThree);
        //为ViewPager添加适配器
        expressionAdapter = new ExpressionAdapter(getChildFragmentManager(), fragmentList);

        viewpager.setAdapter(expressionAdapter);
        // A limit of 2 keeps both other pages alive, so all three emoji fragments stay loaded
        // while the user swipes.
        viewpager.setOffscreenPageLimit(2);

        viewpager
                .setOnPageChangeListener(new MyOnPageChangeListener());
        // 表情 end
        timerCount = new AddShelfCountdown(2000, 1000,plug_collect);
        // Each callback from the scroll view can request the next comment page through
        // onScroll(ControlableScrollView).
        scrollView.setOnScrollListener(this);
        return mainView;
    }

    private View mainView;
    private ControlableScrollView scrollView;

    /**
     * 初始化数据
     *
     * @param topic
     */
    private void initData(BookItem3 topic) {
        // 初始化底部书籍信息
        bookInfo = topic.bookInfo;
        // 如果书架中存在该书则为已收藏
        if (AppConstants.isBookCollected(activity, topic.book_id)) {
            // 已收藏
            isCollect = true;
            // The initial label comes from the local shelf check. After this, onClick and the
            // collect task callbacks keep `isCollect` up to date.
            plug_collect.setText(R.string.book_had_collected);
        } else {
            // 未收藏
            isCollect = false;
            plug_collect.setText(R.string.intro_book_add_to_bookself);
        }

        // Fills the bottom book card: cover image, book name, and the author in the content line.
        Glide.with(getContext()).load(topic.image_url).into(plug_iv);
        plug_title.setText(topic.book_name);
        plug_content.setText(topic.author);

        // EDITOR fills the hot-topic header from the topic itself. RECOMMEND fills the weekly
        // header and sets up the collapsible description.
        if (type == EDITOR) { // 编辑推荐
            hotTopicBUNameTv.setText(topic.people);
            hotTopicContentTv.setText(topic.content);
            hotTopicDateTv.setText(topic.add_time);
            zanCountTv.setText(String.valueOf("11"));
            // This count is the base that refreshDiscussCount increments after a successful post.
            commentCountTv.setText(String.valueOf(topic.count));
        } else if (type == RECOMMEND) { // 最新推荐
            weekTitle.setText(topic.period);
            String s = bookInfo.Detail;
            // Both description views get the same text. Only their measured heights, compared
            // after layout, decide which one shows.
            tv_desc_short.setText(s);
            tv_desc_long.setText(s);
            recommendText.setText(topic.content);
            // Heights are zero until layout runs, so the comparison waits for the first pre-draw
            // pass.
            fl_desc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (isInit) {
                        return true;
                    }
                    // When the long text is taller, the "more" button replaces the divider line so
                    // the user can expand the text.
                    boolean isShowMore = mesureDescription(tv_desc_short, tv_desc_long);
                    if (isShowMore) {
                        iv_more_line.setVisibility(View.GONE);
                        bt_more.setVisibility(View.VISIBLE);
                    }
                    isInit = true;
                    // Returning true lets the frame draw as usual; the listener stays registered
                    // but does nothing once isInit is set.
                    return true;
                }
            });
        }
    }

    /**
     * 初始化编辑推荐的view
     */
    private void initTopicEditor() {
        // Binds the EDITOR header views and the book card inside the editor layout. The plug_* ids
        // also exist in the recommend layout, so the fields point at whichever layout is visible.
        editor.findViewById(R.id.tips).setVisibility(View.GONE);
        hotTopicUserIv = (ImageView) editor.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv = (TextView) editor.findViewById(R.id.tv_hot_topic_uname);
        hotTopicContentTv = (TextView) editor.findViewById(R.id.tv_current_comment);
        hotTopicDateTv = (TextView) editor.findViewById(R.id.tv_topic_date);
        zanCountTv = (TextView) editor.findViewById(R.id.tv_hot_topic_zan);
        commentCountTv = (TextView) editor.findViewById(R.id.tv_hot_topic_comment);
        zanIv = (RelativeLayout) editor.findViewById(R.id.lo_zan);
        commentIv = (ImageView) editor.findViewById(R.id.iv_hot_topic_comment);
        userLeverIv = (TextView) editor.findViewById(R.id.iv_discuss_user_level);

        plug_iv = (ImageView) editor.findViewById(R.id.iv_plug_topic_user);
        plug_title = (TextView) editor.findViewById(R.id.tv_plug_topic_uname);
        plug_content = (TextView) editor.findViewById(R.id.tv_plug_current_comment);
        plug_collect = (Button) editor.findViewById(R.id.topic_pulg_collect);
        plug_read = (Button) editor.findViewById(R.id.topic_pulg_read);

        plug_iv.setOnClickListener(this);
        // A fixed avatar URL on the API base URL fills the header image until refresHotDiscussUI
        // loads the user's own picture.
        Glide.with(getActivity()).load(ApiPaths.baseUrl + "images/avatar.png")
                .apply(new RequestOptions().placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default)
                        .transform(new GlideCircleTransform())).into(hotTopicUserIv);
    }

    /**
     * 初始化最新推荐的view
     */
    private void initTopicRecommend() {
        // Binds the RECOMMEND header views. The hot-topic and comment-count fields stay null in
        // this mode, so code that uses them must check for null first.
        fl_desc = (FrameLayout) recommend.findViewById(R.id.fl_desc);
        tv_desc_short = (TextView) recommend.findViewById(R.id.tv_desc_short);
        tv_desc_long = (TextView) recommend.findViewById(R.id.tv_desc_long);
        bt_more = (Button) recommend.findViewById(R.id.bt_more);
        iv_more_line = recommend.findViewById(R.id.iv_more_line);
        weekTitle = (TextView) recommend.findViewById(R.id.new_topic_title);
        recommendText = (TextView) recommend.findViewById(R.id.new_topic_content);
        lookHistory = (RelativeLayout) recommend.findViewById(R.id.rl_public_bt);
        bt_more.setOnClickListener(this);
        lookHistory.setOnClickListener(this);

        plug_iv = (ImageView) recommend.findViewById(R.id.iv_plug_topic_user);
        plug_title = (TextView) recommend.findViewById(R.id.tv_plug_topic_uname);
        plug_content = (TextView) recommend.findViewById(R.id.tv_plug_current_comment);
        plug_collect = (Button) recommend.findViewById(R.id.topic_pulg_collect);
        plug_read = (Button) recommend.findViewById(R.id.topic_pulg_read);
        plug_iv.setOnClickListener(this);
    }

    /**
     * 检测文本高度
     *
     * @param tvDescShort 少文本
     * @param tvDescLong  多文本
     * @return
     */
    private boolean mesureDescription(TextView tvDescShort, TextView tvDescLong) {
        // 获取默认短描述高度
        int mLineHeight = tvDescShort.getHeight();


        // Example: if the short view measures 120 px and the long view 300 px, the short view
        // stays visible and the method returns true. With equal heights, the long view shows and
        // the method returns false.
        if (tvDescLong.getHeight() >
                mLineHeight) {
            tvDescShort.setVisibility(View.VISIBLE);
            tvDescLong.setVisibility(View.GONE);
            return true;
        }
        tvDescShort.setVisibility(View.GONE);
        tvDescLong.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * 切换显示更多按钮状态
     *
     * @param bt mBtnMore
     */
    private void toogleMoreButton(Button bt) {
        // Flips the label between its two states, the collapse text and the expand text. Any label
        // other than the collapse text becomes the collapse text.
        String curTest = (String) bt.getText();
        if ("收起".equals(curTest)) {
            bt.setText("展开");
        } else {
            bt.setText("收起");
        }
    }

    /**
     * Gives other code access to the emoji pager, for example to coordinate touches with it.
     */
    public CustomViewPager getCustomViewPager() {
        return viewpager;
    }

    /**
     * viewpager  下面小圆点的变化
     *
     * @param pager
     */
    private void updateViewPagerBottomUI(int pager) {
        // Marks the active emoji page with the dark dot and the other two with white ones. Indexes
        // other than 0 to 2 leave the dots unchanged.
        switch (pager) {
            case 0:
                dot_one.setBackgroundResource(R.drawable.dark_dot);
                dot_two.setBackgroundResource(R.drawable.white_dot);
                dot_three.setBackgroundResource(R.drawable.white_dot);
                break;
            case 1:
                dot_one.setBackgroundResource(R.drawable.white_dot);
                dot_two.setBackgroundResource(R.drawable.dark_dot);
                dot_three.setBackgroundResource(R.drawable.white_dot);
                break;
            case 2:
                dot_one.setBackgroundResource(R.drawable.white_dot);
                dot_two.setBackgroundResource(R.drawable.white_dot);
                dot_three.setBackgroundResource(R.drawable.dark_dot);
                break;
        }
    }

    /**
     * 显示加载框
     *
     * @param message 加载提示
     */
    private void showProgressDialog(String message) {
        // The dialog is created lazily once and then reused, so repeated calls only update its
        // message and show it if it is hidden.
        if (mWaitDialog == null) {
            mWaitDialog = ProgressDialogFactory.createProgressDialog(getActivity());
        }
        mWaitDialog.setMessage(message);
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    private void disMissDialog() {
        // Safe to call before any dialog exists; refreshDiscussListUI calls it after every page
        // result.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * 滚动
     */
    @Override
    public void onScroll(ControlableScrollView who) {
        // getDiscussList sets isRefreshing at once, so further scroll callbacks do nothing until
        // the page result clears it.
        if (!isRefreshing) {
            moreLoadingPb.setVisibility(View.VISIBLE);
            pageNow++;
            getDiscussList(pageNow, pageSize);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must exist before any 10002 page result arrives, because the handler appends to
        // it and refreshDiscussListUI reads it.
        topicList = new ArrayList<>();
        // 显示加载进度条
        showProgressDialog("正在加载");
        hideSoftInput();
        if (push != null) {
            // "week" replies with one topic (message 1); "hot" and "guess" reply with lists
            // (messages 2 and 3) indexed by `num`. Any other showType starts no task.
            if (showType.equals("week")) {
                topicHeadUtil = new RecommendItemTask(activity, handler);
                topicHeadUtil.execute();
            } else if (showType.equals("hot")) {
                topicHotUtil = new RecommendHotTask(activity, handler);
                topicHotUtil.execute();
            } else if (showType.equals("guess")) {
                topicGuessUtil = new RecommendRankTask(activity, handler);
                topicGuessUtil.execute();
            }
        } else {
            getDiscussList(pageNow, pageSize);
        }
    }

    /**
     * All tasks post here on the main thread. Messages arriving after onDetach are dropped because
     * `activity` is null by then.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (activity == null) {
                return false;
            }
            switch (msg.what) {
                // Cases 1 to 3 finish the push path. Each one shows the fetched topic, stores it
                // for later posts and list fetches, then requests the first comment page.
                case 1:
                    if (msg.obj != null) {
                        BookItem3 topic = (BookItem3) msg.obj;
                        initData(topic);
                        topicBean = topic;
                        getDiscussList(pageNow, pageSize);
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        List<BookItem3> topicList = (List<BookItem3>) msg.obj;
                        // `num` from the intent selects the topic within the fetched list; it must
                        // be a valid index in that list.
                        initData(topicList.get(num));
                        topicBean = topicList.get(num);
                        getDiscussList(pageNow, pageSize);
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        List<BookItem3> topicList = (List<BookItem3>) msg.obj;
                        initData(topicList.get(num));
                        topicBean = topicList.get(num);
                        getDiscussList(pageNow, pageSize);
                    }
                    break;
                // Hot-topic data for the EDITOR header.
                case 10001:
                    if (msg != null && msg.obj != null) {
                        hotTopic = (UserInfo) msg.obj;
                        refresHotDiscussUI();
                    }
                    break;
                case 10002:
                    // A page of comments. A non-empty page is appended and re-enables paging. A
                    // short page (for example 7 items when pageSize is 15) sets the footer to
                    // "fully loaded".
                    if (msg != null && msg.obj != null) {
                        List<BookItem3> bookItems = (List<BookItem3>) msg.obj;
                        if (bookItems != null && !bookItems.isEmpty()) {
                            topicList.addAll(bookItems);
                            addView(bookItems, false);
                            isRefreshing = false;
                        }
                        if (bookItems.size() < pageSize) {
                            moreLoadingPb.setVisibility(View.GONE);
                            listFootMoreTv.setText(R.string.load_full);
                        }
                    } else {
                        isRefreshing = true;
                        moreLoadingPb.setVisibility(View.GONE);
                        listFootMoreTv.setText(R.string.load_full);
                        pageNow--;
                    }
                    refreshDiscussListUI();
                    // Brings the send bar back after a page loads, in case list scrolling had
                    // hidden it.
                    setVisable(0);
                    break;
                // Result of a post. The send button is re-enabled either way; on success the text
                // is cleared, the count goes up, and the new comment is shown at the top.
                case 10004:
                    sendBt.setEnabled(true);
                    if (msg != null && msg.obj != null) {
                        commentEd.setText("");
                        //评论话题数加1
                        refreshDiscussCount();
                        BookItem3 topic = (BookItem3) msg.obj;
                        refreshSendTopic(topic);
                        hideSoftInput();
                        expression_layout.setVisibility(View.GONE);
                    } else {
                        sendLo.setEnabled(true);
                        Toast.makeText(activity, activity.getString(R.string.topic_send_failed),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 获取话题评论
     *
     * @param pageNow  请求的页
     * @param pageSize 页的数量
     */
    private void getDiscussList(int pageNow, int pageSize) {
        // Marks a fetch in progress before the task starts, so both scroll listeners skip any new
        // request until the handler clears the flag.
        isRefreshing = true;
        // Needs topicBean to be set: from the intent, or from handler cases 1 to 3 on the push
        // path.
        new BookTopicsTask(activity, handler, String.valueOf(topicBean.topic_id), pageNow,
                pageSize).execute();
    }

    /**
     * 刷新热门话题
     */
    private void refresHotDiscussUI() {
        // The header views used here exist only in EDITOR mode.
        if (hotTopic == null || activity == null) {
            return;
        }
        hotTopicUserIv = (ImageView) editor.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv.setText(hotTopic.userName);
        hotTopicContentTv.setText(hotTopic.topicContent);
        hotTopicDateTv.setText(hotTopic.topicTime);
        zanCountTv.setText(String.valueOf(hotTopic.zanCount));
        commentCountTv.setText(String.valueOf(hotTopic.commentCount));
        // Level 0 hides the badge. Otherwise the badge reads the VIP string followed by the level
        // number, for example the VIP string plus "3".
        if (hotTopic.userLevel == 0) {
            userLeverIv.setVisibility(View.GONE);
        } else {
            userLeverIv.setVisibility(View.VISIBLE);
            userLeverIv.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
        }
        Glide.with(getActivity()).load(hotTopic.userImage)
                .apply(new RequestOptions().placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default)
                        .transform(new GlideCircleTransform())).into(hotTopicUserIv);
    }

    /**
     * 刷新评论listview ui
     */
    private void refreshDiscussListUI() {
        disMissDialog();
        // The empty view shows only when no comments have loaded or been posted.
        if (topicList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a comment just posted here or returned by another screen. It is inserted at the top of
     * both the views and topicList, and a null topic does nothing.
     */
    private void refreshSendTopic(BookItem3 topic) {
        if (topic != null) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            List<BookItem3> list = new ArrayList<>();
            // A fresh post may come back without an avatar, so the signed-in user's picture from
            // the application object is used when one is available.
            if (topic.userImage == null) {
                if (readerApplication.userInfo != null) {
                    topic.userImage = readerApplication.userInfo.face_pic;
                }
            }
            list.add(topic);
            addView(list, true);
            topicList.add(0, topic);
            sendLo.setEnabled(true);
            Toast.makeText(activity, activity.getString(R.string.topic_send_success),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面统计
        switch (type) {
            // Ends the page timer started in onResume, under the same name.
            case RECOMMEND:
                Analytics.onPageEnd("topic_recommend");
                break;
            case EDITOR:
                Analytics.onPageEnd("topic_editor");
                break;
        }
    }

    /**
     * 评论话题
     *
     * @param bookItems bookItems
     */
    private void addView(List<BookItem3> bookItems, boolean flag) {
        // When appending a page (flag false), the last child is removed first; once a page has
        // been shown, that child is the footer, and it is added back after the new rows.
        if (!flag) {
            if (listView.getChildCount() > 0) {
                listView.removeViewAt(listView.getChildCount() - 1);
            }
        }
        // Each comment gets its own inflated row. The row's reply area carries its BookItem3 as a
        // tag, so onClick can find which comment to reply to.
        for (int i = 0; i < bookItems.size(); i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_topic_discuss_list, null);
            ImageView userImg = (ImageView) view.findViewById(R.id.iv_item_hot_topic_user);

            TextView userLeverTv = (TextView) view.findViewById(R.id.iv_item_discuss_user_level);
            //评论ui填充
            TextView userName = (TextView) view.findViewById(R.id.tv_item_hot_topic_uname);
            TextView topicTime = (TextView) view.findViewById(R.id.tv_item_topic_date);
            TextView topicContent = (TextView) view.findViewById(R.id.tv_item_topic_content);
            TextView commentCount = (TextView) view.findViewById(R.id.tv_item_comment);
            RelativeLayout zan = (RelativeLayout) view.findViewById(R.id.lo_join_topics);
            RelativeLayout comment = (RelativeLayout) view
                    .findViewById(R.id.lo_item_comment);
            zan.setVisibility(View.GONE);
            userName.setText(bookItems.get(i).user_name);
            topicTime.setText(bookItems.get(i).add_time);
            // The comment text goes through the smiley parser, so emoji codes show as images.
            topicContent.setText(parser.addSmileySpans(bookItems.get(i).content));
            comment.setOnClickListener(this);
            comment.setTag(bookItems.get(i));
            if (bookItems.get(i).user_level == 0) {
                userLeverTv.setVisibility(View.GONE);
            } else {
                userLeverTv.setVisibility(View.VISIBLE);
                userLeverTv.setText(activity.getResources().getString(R.string.VIP)
                        + bookItems.get(i).user_level);
            }
            // A null or empty image URL uses the default avatar directly instead of starting a
            // Glide load.
            if (bookItems.get(i).userImage != null && !bookItems.get(i).userImage.equals("")) {
                Glide.with(getActivity()).load(bookItems.get(i).userImage)
                        .apply(new RequestOptions().placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default)
                                .transform(new GlideCircleTransform())).into(userImg);
            } else {
                userImg.setImageResource(R.drawable.comment_user_default);
            }
            // With flag true, each item is inserted at index 0. A batch of several items would
            // therefore end up in reverse order; callers pass a single item here.
            if (flag) {
                listView.addView(view, 0);
            } else {
                listView.addView(view);
            }
        }
        // Attaches the footer only if it has no parent, so it is never added twice.
        if (bookItems.size() > 0 && listFootV.getParent() == null) {
            listView.addView(listFootV);
        }
    }

    /**
     * 刷新评论count数
     */
    private void refreshDiscussCount() {
        // Null in RECOMMEND mode, where there is no counter. The label must hold a plain integer,
        // because parseInt throws on anything else.
        if (commentCountTv != null) {
            int i = Integer.parseInt(commentCountTv.getText().toString()) + 1;
            commentCountTv.setText(i + "");
        }
    }

    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so the keyboard opens for this window.
        // toggleSoftInputFromWindow opens it here because it is hidden at this point.
        imm.showSoftInputFromInputMethod(commentEd.getWindowToken(), 0);
        imm.toggleSoftInputFromWindow(commentEd.getWindowToken(), 0
                , InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called from onActivityCreated as well, so `activity` and `commentEd` must already be set
        // up by then.
        imm.hideSoftInputFromWindow(commentEd.getWindowToken(), 0);
    }

    /**
     * 显示表情
     */
    private void showExpression() {
        // Focus stays on the edit box so emoji picks can go into it while the keyboard is hidden.
        commentEd.requestFocus();
        hideSoftInput();
        expressionOrText = 1;
        expression_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏表情
     */
    private void hideExpression() {
        // Restores keyboard mode. The resize soft-input mode lets the window shrink to fit the
        // keyboard instead of covering the input bar.
        expressionOrText = 0;
        expression_layout.setVisibility(View.GONE);
        commentEd.requestFocus();
        showSoftInput();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lo_item_comment:  //点击回复评论列表ID
                // Reply flow: remember the comment id for the next post, prefill a "reply to"
                // prefix with the user's name, and move the cursor to the end.
                BookItem3 topic = (BookItem3) v.getTag();
                showSoftInput();
                id = topic.id;
                commentEd.setText("回复" + topic.user_name + "：");
                commentEd.setFocusable(true);
                commentEd.setFocusableInTouchMode(true);
                commentEd.requestFocus();
                commentEd.setSelection(commentEd.getText().toString().length());
                break;
            case R.id.iv_back_intro://返回
                getActivity().onBackPressed();
                break;
            case R.id.tv_index_bookshelf://书架
                // Opens the main screen at the bookshelf, then closes this topic screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("onbookshelf", 1);
                startActivity(intent);
                activity.onBackPressed();
                break;
            case R.id.bt_more: // 最新评论展开
                // Swaps which description view shows, and flips the button label and
                // isShowShortText together so they stay in step.
                if (isShowShortText) {
                    tv_desc_short.setVisibility(View.GONE);
                    tv_desc_long.setVisibility(View.VISIBLE);
                } else {
                    tv_desc_short.setVisibility(View.VISIBLE);
                    tv_desc_long.setVisibility(View.GONE);
                }
                toogleMoreButton(bt_more);
                isShowShortText = !isShowShortText;
                break;
            case R.id.rl_public_bt: // 往期回顾
                Intent intentToHistory = new Intent();
                intentToHistory.setClass(activity, TopicHistoryActivity.class);
                activity.startActivityForResult(intentToHistory, 32021);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.topic_pulg_collect: // 插件收藏
                // The label and isCollect flip right away, before the task finishes. The task
                // callbacks set isCollect again only on code 1005, and the button stays disabled
                // here.
                if (isCollect) {// 已收藏
                    isCollect = false;
                    timerCount.start();
                    deleteBook();
                    plug_collect.setEnabled(false);
                    plug_collect.setText(R.string.intro_book_add_to_bookself);
                } else {
                    isCollect = true;
                    timerCount.start();
                    collectBook();
                    plug_collect.setEnabled(false);
                    plug_collect.setText(R.string.book_had_collected);
                }
                break;
            case R.id.topic_pulg_read:
                if (bookInfo != null) {
                    // Reader preference: "0" or "2" opens the horizontal reader and "1" the
                    // vertical one. Any other value sets no target class.
                    String types = AppPaths.getInstance(activity).getString2("rdreadspecialeffects", "0");
                    Intent intentPlug = new Intent();
                    intentPlug.putExtra("bookInfo", bookInfo);
                    intentPlug.putExtra("menuid", 1);
                    intentPlug.putExtra("continueread", 1);
                    if (types.equals("0") || types.equals("2")) {
                        intentPlug.setClass(activity, BookReadActivity.class);
                    } else if (types.equals("1")) {
                        intentPlug.setClass(activity, BookReadVerticalActivity.class);
                    }
                    activity.startActivityForResult(intentPlug, 30002);
                    activity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);
                }
                break;
            case R.id.iv_plug_topic_user:
                Intent intentToBookDetail = new Intent();
                intentToBookDetail.putExtra("bookInfo", bookInfo);
                intentToBookDetail.setClass(activity, BookDetailActivity.class);
                activity.startActivityForResult(intentToBookDetail,
                        32021);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.bt_send: //发送button
                // Sends as a text comment. The reply id from the last reply tap, if any, goes with
                // it.
                String content = commentEd.getText().toString();
                sendTopic(content, null);
                break;
            case R.id.iv_hot_topic_user:
                // Opens the hot-topic author's card and passes the loaded UserInfo.
                Intent intentToUser = new Intent(activity, UserCardActivity.class);
                intentToUser.putExtra("Topic", hotTopic);
                activity.startActivity(intentToUser);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.iv_expression: //表情
                // The emoji icon toggles between the two input modes tracked by expressionOrText.
                if (expressionOrText == 0) {
                    showExpression();
                } else if (expressionOrText == 1) {
                    hideExpression();
                }
                break;
            case R.id.iv_record_input:
                // The sign-in key is read again on each tap, so a login made in the meantime takes
                // effect at once.
                ggid = PrefUtil.getString(getActivity(), "ggid");
                if (commentEd.getVisibility() == View.VISIBLE && StringUtils.isEmpty(ggid)) {
                    Intent intentUserLogin = new Intent(activity, UserLoginActivity.class);
                    intentUserLogin.putExtra("frompage", "discuss");
                    activity.startActivity(intentUserLogin);
                } else {
                    if (commentEd.getVisibility() == View.VISIBLE) {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Icon, record button and edit box all read the edit box's visibility before
                    // it changes, so the edit box must be toggled last.
                    recordIv.setImageResource(
                            commentEd.getVisibility() == View.VISIBLE ? R.drawable.input
                                    : R.drawable.record);
                    //是否显示录音button
                    recordBt.setVisibility(
                            commentEd.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    //是否显示编辑框
                    commentEd.setVisibility(
                            commentEd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown along with the views it holds, so it cannot tick after the view is
        // gone.
        if (timerCount != null) {
            timerCount.cancel();
            timerCount = null;
        }
    }

    /**
     * 加入书架
     */
    private void collectBook() {
        // Stamps the shelf entry with the current local time as "yyyy-MM-dd HH:mm:ss" and marks it
        // as not deleted before saving.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bookInfo.addTime = simpleDateFormat.format(new Date());
        bookInfo.isDelete = false;
        bookInfo.type = 1;
        List<BookInfo> bookInfoList = new ArrayList<BookInfo>();
        bookInfoList.add(bookInfo);
        String key = PrefUtil.getString(getActivity(), "ggid");
        // A missing or empty sign-in key saves the book under the "tourist" key.
        if (key == null || key.equals("")) {
            key = "tourist";
        }
        collectionAsynUtil = new CollectBookTask(activity, bookInfoList, key, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 1005 confirms the add; other codes leave the value set by onClick
                    // unchanged.
                    case 1005:
                        isCollect = true;
                        break;
                    default:
                        break;
                }
                return false;
            }
        }));
        // The same task class adds or removes; the delete-mode flag and the execute argument (1
        // here, 3 in deleteBook) choose the operation.
        collectionAsynUtil.setDeleteMode(false);
        collectionAsynUtil.execute(1);
    }

    /**
     * 删除书籍
     */
    private void deleteBook() {
        // Mirrors collectBook with delete mode on, under the same key rule; code 1005 confirms the
        // removal.
        List<BookInfo> bookInfoList = new ArrayList<BookInfo>();
        bookInfoList.add(bookInfo);
        String key = PrefUtil.getString(getActivity(), "ggid");
        if (key == null || key.equals("")) {
            key = "tourist";
        }
        collectionAsynUtil = new CollectBookTask(activity, bookInfoList, key, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1005:
                        isCollect = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        }));
        collectionAsynUtil.setDeleteMode(true);
        collectionAsynUtil.execute(3);
    }

    //点击回复评论id
    public void commentOnclick(BookItem3 bookItems) {
        // Same reply setup as the lo_item_comment branch of onClick, for callers that pass the
        // comment directly.
        showSoftInput();
        id = bookItems.id;
        commentEd.setText("回复" + bookItems.user_name + "：");
        commentEd.setFocusable(true);
        commentEd.setFocusableInTouchMode(true);
        commentEd.requestFocus();
        commentEd.setSelection(commentEd.getText().toString().length());
    }
    public void zanOnclick(UserInfo user){
    }

    /**
     * Collect state of the shown book: set in initData, flipped on each tap, and confirmed by the
     * task callbacks.
     */
    private boolean isCollect;// 判断是否收藏过了

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        topicList.size();
    }

    /**
     * Exposes the input box, for example so emoji pages can insert into it.
     */
    public EditText getEditText() {
        return commentEd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state change arms onScroll(AbsListView) for one page request.
        stateChanged = true;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Waits to show the send bar until no fetch is running; the handler shows it when
                // the page arrives.
                if (!isRefreshing) {
                    setVisable(0);
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // Scrolling hides the send bar so it does not cover the content.
                setVisable(1);
                break;
            case SCROLL_STATE_FLING:
                setVisable(1);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once at the bottom of the list. Example: with first item 10 and 5 visible items
        // out of 15 in total, and a gesture armed, page pageNow+1 is requested.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefreshing
                && stateChanged && topicList.size() > 0) {
            isRefreshing = true;
            listFootMoreTv.setText(R.string.consumer_loading);
            moreLoadingPb.setVisibility(View.VISIBLE);
            pageNow++;
            getDiscussList(pageNow, pageSize);
            stateChanged = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A topic posted from another screen comes back with this request and result code pair and
        // is inserted at the top.
        if (10200 == requestCode && resultCode == 20210) {
            BookItem3 topic = (BookItem3) data.getSerializableExtra("topic");
            refreshSendTopic(topic);
        }
    }

    // 发送话题
    private void sendTopic(String content, String tempImagePath) {
        // A null or empty image path means a text post.
        if (StringUtils.isEmpty(tempImagePath)) {//发送评论
            // Text shorter than 5 characters, including empty text, is rejected with a hint.
            if (content.equals("") || content.length() < 5) {
                Toast.makeText(activity, activity.getString(R.string.send_topic_word_tips),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a sign-in key, the login screen opens and nothing is sent.
            ggid = PrefUtil.getString(getActivity(), "ggid");
            if (ggid == null || ggid.equals("")) {
                Intent intent = new Intent(activity, UserLoginActivity.class);
                intent.putExtra("frompage", "discuss");
                activity.startActivity(intent);
                return;
            }
            if (content != null && !content.equals("")) {//回复评论
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The send button stays disabled until message 10004 returns, which blocks double
                // posts.
                sendBt.setEnabled(false);
                new TopicPostTask(handler, String.valueOf(topicBean.topic_id), ggid, content, id).execute();
            }
        } else {//发送图片
            new TopicPostTask(handler, String.valueOf(topicBean.topic_id), "ggid", new File(tempImagePath))
                    .execute();
        }
    }

    /**
     * 编辑框输入监听，当前不做处理
     */
    class EmptyTextWatcher implements TextWatcher {

        private EmptyTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 1 slides the send bar out and any other value slides it in. The animation runs only when
     * visibility actually changes, so repeated calls do nothing.
     */
    private void setVisable(int type) {
        Animation animation;
        Context context = activity;
        if (type == 1) {
            if (sendLo.getVisibility() == View.VISIBLE) {
                animation = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
                animation.setDuration(400);
                sendLo.setAnimation(animation);
                sendLo.setVisibility(View.GONE);
            }
        } else {
            if (sendLo.getVisibility() == View.GONE) {
                animation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
                animation.setDuration(400);
                sendLo.setAnimation(animation);
                sendLo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onFinishedRecord(String audioPath, int secs) {
        // Only confirms the recording with a toast; the audio path and length are not used.
        Toast.makeText(activity, "录音成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPlaying(UserInfo user) {

    }


    /**
     * ViewPage的ChangerListener
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * The page index passed during a drag is the leftmost visible page, so the dots follow the
         * swipe as it moves rather than waiting for it to settle.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            updateViewPagerBottomUI(arg0);
        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }
}
