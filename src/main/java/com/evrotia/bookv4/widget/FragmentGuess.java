/*
 * Builds a recommendation screen: a list header with two rows of up to three suggested books, one
 * fed by collection data and one by reading history, above a paged list of books for the user's
 * selected labels. Requests run on worker threads or tasks and report back through the single
 * handler field, whose message codes decide which state is stored and which refresh method redraws
 * the views. refreshFlag, driven by visibility hints, gates every redraw. index counts arriving
 * responses so the empty-state tip is judged only after both sources have answered. Scrolling to
 * the end requests the next page, and taps open the book detail screen.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.LabelSettingActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.LabelBookAdapter;
import unnamed.ReadRecord;
import unnamed.BookInfo;
import unnamed.GuessInfo;
import unnamed.CacheManager;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.BookHistoryTask;
import unnamed.GuessLikeTask;
import unnamed.BoutiqueLabelTask;
import unnamed.LabelManager;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 猜你喜欢Fragment
 */
public class FragmentGuess extends Fragment implements OnClickListener, OnScrollListener, OnItemClickListener {

    private final static String TAG = "FragmentGuess";
    private View guessView;//主视图
    private View top_view, loGuessCollect, loGuessRecord;
    private TextView topText;
    private RelativeLayout guessCollect1, guessCollect2, guessCollect3, rlRecord1, rlRecord2, rlRecord3;
    private ImageView guessIv1_collect, guessIv2_colloct, guessIv3_collect, collectLabelicon;
    private ImageView guessIv1_record, guessIv2_record, guessIv3_record, recordLabelicon;
    private TextView nameCollect1, nameCollect2, nameCollect3, nameRecord1, nameRecord2, nameRecord3, textCollect, textRecord;
    /**
     * guessUtil serves the full request from requestGuess and guess serves the per-section "change
     * batch" requests from guessForChange, so starting one does not overwrite the other's field.
     */
    private GuessLikeTask guessUtil, guess;
    /**
     * Last recommendation payload: null until the first code-18 message, and reset to null when
     * that message carries no object, which both refreshGuessUI and hasNoData treat as having no
     * recommendations.
     */
    private GuessInfo guessInfo;
    private BoutiqueLabelTask userLabelBookUtil;
    private ListView lv;
    /**
     * Holds every loaded page of label books. The first non-empty page becomes this list object
     * itself and later pages are appended into it, so its size is the running total of loaded
     * rows.
     */
    private List<BookInfo> labelBookList;//可能喜欢的图书
    private ImageView settinglabelBt;
    /**
     * Book id of the first reading-history record, or "0" when history is empty. It is set by
     * requestGuess, is null before that runs, and is sent with every guess request.
     */
    private String bookId;
    /**
     * Label style id from message code 7, reused by onScroll for every later page request; it is
     * an empty string when that message had no object.
     */
    private String style_id;
    private LabelBookAdapter labelBookAdapter;
    private BookHistoryTask bookHistoryUtil;
    private View labelView_title;
    private View tipsV;//无图书显示图片
    /**
     * When false, refreshLabelUI, refreshGuessUI and hasNoData return without touching the views,
     * so results arriving while the fragment is hidden are stored but not drawn.
     */
    private boolean refreshFlag = true;//是否刷新页面标志
    /**
     * While true, setUserVisibleHint leaves refreshFlag at its initial true.
     */
    private boolean firstIn = true;//第一次初始化时不调用setUserVisibleHint
    private Activity activity;

    //下拉加载更多
    private boolean loading;
    private TextView listFootMoreTv;
    private View listFootV;
    private AVLoadingIndicatorView moreLoadingPb;
    /**
     * pageNow is 1-based and only moves forward, pre-incremented by onScroll. PAGE_SIZE is both
     * the requested page size and the threshold below which a page counts as the last one.
     */
    private int pageNow = 1, PAGE_SIZE = 15;
    /**
     * refresh is handed to BoutiqueLabelTask on each page request; back makes the next code-19
     * message clear the list and treat both sources as answered.
     */
    private boolean refresh = false, back;
    /**
     * Counts responses since the last empty-state check. Codes 18 and 19 each add one, and
     * hasNoData acts and resets it only when it reaches 2.
     */
    private int index = 0;
    /**
     * Set by any scroll-state change and cleared after a load is triggered, so end-of-list
     * onScroll calls during layout, before the user scrolls, start no request.
     */
    private boolean stateChanged;
    private ReaderApplication readerApplication;
    private CacheManager cacheUtils;
    /**
     * Size of labelBookList after the previous page reply, compared in refreshLabelUICommon to
     * detect a page that added nothing.
     */
    private int currentTotal;
    private boolean firstRequestData = true;

    /**
     * These values lie outside the codes 7, 18 and 19, so the change-batch messages can share the
     * same handler switch.
     */
    private static final int REFRESH_COLLECT = 10001;
    private static final int REFRESH_RECORD = 10002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set in onAttach, which the fragment lifecycle runs before onCreate, so it is
        // non-null here.
        readerApplication = (ReaderApplication) activity.getApplication();
        cacheUtils = CacheManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Inflated with no parent. initUI later attaches the header and footer views to the list
        // rather than to a container.
        guessView = inflater.inflate(R.layout.fragment_guess, null);
        top_view = inflater.inflate(R.layout.top_guess, null);
        listFootV = inflater.inflate(R.layout.item_pull_footer, null);
        listFootMoreTv = listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = listFootV.findViewById(R.id.listview_foot_progress);
        initUI();
        // Must follow initUI because it writes to topText. The handler turns a code-7 style id
        // into the first page request and a code-19 page into list rows.
        requestLabelBook(true, false);
        return guessView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("guess");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("guess");
    }

    //初始化控件,事件
    private void initUI() {
        // The title bar's left button reports to this fragment's onClick, whose bt_back case calls
        // onBackPressed.
        TitleBar titleBar = TitleBar.from(guessView);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.my_book_list);

        lv = guessView.findViewById(R.id.lv_guess_label_book_list);
        tipsV = guessView.findViewById(R.id.lo_guess_no_like);

        // Footer and header are both added in initUI, before refreshLabelUI first calls
        // setAdapter. The header then sits at position 0 and the footer after the last book.
        lv.addFooterView(listFootV);

        loGuessCollect = top_view.findViewById(R.id.lo_guess_by_collect);
        loGuessRecord = top_view.findViewById(R.id.lo_guess_by_record);
        labelView_title = top_view.findViewById(R.id.lo_label_book);
        settinglabelBt = top_view.findViewById(R.id.bt_label_setting);
        RelativeLayout topLayout = (RelativeLayout) top_view.findViewById(R.id.top_layout);
        topText = (TextView) top_view.findViewById(R.id.top_guess_text);


        // Both sections use the same child ids, so every lookup is scoped to its section view.
        // onClick later tells the sections apart by view identity, not by id.
        TextView collectTv = (TextView) loGuessCollect.findViewById(R.id.guess_title);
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
        collectLabelicon.setImageResource(R.drawable.guess_record_icon);

        TextView recordTv = (TextView) loGuessRecord.findViewById(R.id.guess_title);
        rlRecord1 = (RelativeLayout) loGuessRecord.findViewById(R.id.rl_guess_book_2);
        rlRecord2 = (RelativeLayout) loGuessRecord.findViewById(R.id.rl_guess_book_3);
        rlRecord3 = (RelativeLayout) loGuessRecord.findViewById(R.id.rl_guess_book_4);
        guessIv1_record = (ImageView) loGuessRecord.findViewById(R.id.iv_guess_book_2);
        guessIv2_record = (ImageView) loGuessRecord.findViewById(R.id.iv_guess_book_3);
        guessIv3_record = (ImageView) loGuessRecord.findViewById(R.id.iv_guess_book_4);
        recordLabelicon = (ImageView) loGuessRecord.findViewById(R.id.guess_label_icon);
        nameRecord1 = (TextView) loGuessRecord.findViewById(R.id.bookName_2);
        nameRecord2 = (TextView) loGuessRecord.findViewById(R.id.bookName_3);
        nameRecord3 = (TextView) loGuessRecord.findViewById(R.id.bookName_4);
        textRecord = (TextView) loGuessRecord.findViewById(R.id.guess_huan);
        recordLabelicon.setImageResource(R.drawable.read_last_guess_tip_icon);

        // Both sections stay hidden until refreshGuessUI finds books for them.
        loGuessCollect.setVisibility(View.GONE);
        loGuessRecord.setVisibility(View.GONE);

        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        // Covers are a quarter of the screen width at a 3:4 width-to-height ratio. The division by
        // 3 happens first, so 1080 px gives 270 by 360, while 1000 px gives 250 by 250 / 3 * 4 =
        // 332, not 333.
        int widthParms = widthPixels / 4;
        int heightParams = widthParms / 3 * 4;


        // One LayoutParams object is shared by all six cover views, so changing it would change
        // every cover at once.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthParms, heightParams);
        guessIv1_collect.setLayoutParams(params);
        guessIv2_colloct.setLayoutParams(params);
        guessIv3_collect.setLayoutParams(params);
        guessIv1_record.setLayoutParams(params);
        guessIv2_record.setLayoutParams(params);
        guessIv3_record.setLayoutParams(params);
        collectTv.setText(getResources().getString(R.string.guess_by_collect));
        recordTv.setText(getResources().getString(R.string.guess_by_record));

        // Each change-batch button fetches new recommendations but redraws only its own section,
        // through the message code it passes.
        textCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //换一批收藏推荐
                Logger.debug(TAG, "3g....textCollect");
                guessForChange(REFRESH_COLLECT);
            }
        });
        textRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //换一批阅读记录推荐
                Logger.debug(TAG, "3g....textRecord");
                guessForChange(REFRESH_RECORD);
            }
        });
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        // The header shifts list positions one above the indexes into labelBookList, which
        // onItemClick accounts for.
        lv.addHeaderView(top_view);
        Logger.debug(TAG, "onCreateView activity:" + activity);
        // Tapping the label header opens the label settings screen.
        topLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEvent(activity, "set_class");
                Intent intent = new Intent(activity, LabelSettingActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the whole attached period. onDetach clears it, and from then on the handler
        // drops every message.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * Starts a new guess request with the stored "ggid" preference and the current bookId. Its
     * private handler keeps the previous guessInfo when the reply has no object, then forwards
     * only the given code, so just one section is redrawn and index is left unchanged.
     */
    private void guessForChange(final int what) {

        guess = new GuessLikeTask(activity, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj != null) {
                    guessInfo = (GuessInfo) msg.obj;
                }
                // Routing through the main handler gives this redraw the same detached-fragment
                // check and refreshFlag gating as a full refresh.
                handler.sendEmptyMessage(what);
                return false;
            }
        }), true);
        guess.execute(PrefUtil.getString(getActivity(), "ggid"), bookId);
    }

    /**
     * 请求可能喜欢图书队列(必须再主线程种运行)
     */
    public void requestGuess(final boolean isMustRefresh) {
        // Works in two steps: reading history is fetched first, then its first record seeds the
        // guess request, whose reply reaches the main handler. Both handlers are built without an
        // explicit looper, so they attach to the calling thread's looper; that is why this must be
        // called from the main thread.
        bookHistoryUtil = new BookHistoryTask(new Handler(new Handler.Callback() {

            @Override
            @SuppressLint("NewApi")
            public boolean handleMessage(Message msg) {
                ArrayList<ReadRecord> arrayList = (ArrayList<ReadRecord>) msg.obj;
                bookId = "0";
                if (arrayList != null && !arrayList.isEmpty()) {
                    // Only the record at index 0 is used. For example, records for books 42 and 17
                    // give bookId "42".
                    bookId = String.valueOf(arrayList.get(0).book_id);
                }
                guessUtil = new GuessLikeTask(activity, handler, isMustRefresh);
                guessUtil.execute(PrefUtil.getString(getActivity(), "ggid"), bookId);

                return false;
            }
        }));
        bookHistoryUtil.execute(7);
    }

    /**
     * 请求用户喜欢的标签书籍
     */
    public void requestLabelBook(boolean refresh, boolean back) {
        // Stored in fields because the worker thread and the later code-19 message read them after
        // this method returns.
        this.refresh = refresh;
        this.back = back;
        String labelNames = LabelManager.getSelectedNames();
        // With no selected labels, the header shows a prompt instead of names.
        if (StringUtils.isEmpty(labelNames)) {
            topText.setText(getResources().getString(R.string.guess_label_tips));
        } else {
            // Drops the final character of the joined names before showing them; a one-character
            // string leaves the header text empty.
            labelNames = labelNames.substring(0, labelNames.length() - 1);
            topText.setText(labelNames);
        }
        // The label lookup runs off the main thread, and its result reaches the fields only
        // through handler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                LabelManager labelUtil = new LabelManager(activity, handler, 6, "");
                labelUtil.dispatch(new Object[0]);
            }
        }).start();

    }

    /**
     * 请求用户标签书籍
     */
    private void requestUserLabelBook(final String style_id, final int pageSize, final int pageNow) {
        // Set before the thread starts, so an onScroll call in between cannot start a second
        // request for the same page.
        loading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A new task is created for each page on the worker thread and given the main
                // handler to report to.
                userLabelBookUtil = new BoutiqueLabelTask(activity, handler, refresh);
                // Page size and number are sent as decimal strings, for example "15" and "2".
                userLabelBookUtil.loadBoutiqueLabels(style_id, pageSize + "", pageNow + "");
            }
        }).start();
    }

    /**
     * 刷新标签书籍
     */
    private void refreshLabelUICommon(Message msg) {
        // Cleared first, so any reply, even one without data, ends the in-flight state.
        loading = false;
        if (msg != null && msg.obj != null) {
            List<BookInfo> list = (List<BookInfo>) msg.obj;
            // Empty pages are not merged. A first page replaces a null or emptied list instead of
            // being copied into it.
            if (!((List<BookInfo>) msg.obj).isEmpty()) {
                if (labelBookList != null && !labelBookList.isEmpty()) {
                    labelBookList.addAll((List<BookInfo>) msg.obj);
                } else {
                    labelBookList = (List<BookInfo>) msg.obj;
                }
            }
            // A short page means the data has ended. A page of 15 rows keeps the footer spinner,
            // while 9 rows, or 0, replace it with the full-load text.
            if (list.size() < PAGE_SIZE) {
                moreLoadingPb.setVisibility(View.GONE);
                listFootMoreTv.setText(R.string.load_full);
            }
        } else {
            // A reply without a list is treated the same as the end of the data.
            moreLoadingPb.setVisibility(View.GONE);
            listFootMoreTv.setText(R.string.load_full);
        }
        if (labelBookList != null) {
            // If this reply added no rows, footer dividers are turned off; otherwise the new total
            // is recorded. For example, after pages of 15 and 15 the total is 30, and a third
            // empty page leaves 30 == 30.
            if (currentTotal == labelBookList.size()) {
                lv.setFooterDividersEnabled(false);
            } else {
                currentTotal = labelBookList.size();
            }
        }
        refreshLabelUI();
    }

    private void refreshLabelUI() {
        // Draws only while the fragment counts as visible. The adapter is created once and is
        // later given the grown list through setData.
        if (refreshFlag) {
            if (labelBookList != null && !labelBookList.isEmpty()) {
                lv.setVisibility(View.VISIBLE);
                tipsV.setVisibility(View.GONE);
                if (labelBookAdapter == null) {
                    labelBookAdapter = new LabelBookAdapter(activity, labelBookList);
                    lv.setAdapter(labelBookAdapter);
                } else {
                    labelBookAdapter.setData(labelBookList);
                }
                labelView_title.setVisibility(View.VISIBLE);
            } else {
                // With no label books, only the label title is hidden; the list stays up because
                // it also holds the recommendation header.
                labelView_title.setVisibility(View.GONE);
            }
            // Called after each label refresh so the empty-state decision can happen whichever
            // source answers second.
            hasNoData();
        }
    }

    /**
     * 刷新猜你喜欢
     * flagCollect：猜你喜欢收藏数据,flagRecord：猜你喜欢阅读历史
     */
    private void refreshGuessUI(boolean flagCollect, boolean flagRecord) {
        // Each flag selects one section: a full result redraws both, while a change-batch result
        // redraws only one.
        Logger.debug(TAG, "refreshGuessUI");
        if (refreshFlag) {
            if (guessInfo != null) {
                lv.setVisibility(View.VISIBLE);
                tipsV.setVisibility(View.GONE);
                if (flagCollect) {
                    // A section is shown only when it has at least one book. Each of its three
                    // slots is filled from index 0, 1 or 2 when the list is long enough and hidden
                    // otherwise, so two books show slots one and two and hide the third.
                    if (guessInfo.collect_like != null && !guessInfo.collect_like.isEmpty()) {
                        loGuessCollect.setVisibility(View.VISIBLE);
                        if (guessInfo.collect_like.size() > 0) {
                            guessCollect1.setVisibility(View.VISIBLE);
                            // Webface is loaded as the cover, with a placeholder while it loads
                            // and a failure image if loading fails.
                            Glide.with(getContext())
                                    .load(guessInfo.collect_like.get(0).Webface)
                                    .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                            .error(R.drawable.img_default_failed))
                                    .into(guessIv1_collect);
                            // The click listener is set only on slots that are filled in this
                            // pass.
                            guessCollect1.setOnClickListener(this);
                            nameCollect1.setText(guessInfo.collect_like.get(0).BookName);
                        } else {
                            guessCollect1.setVisibility(View.GONE);
                        }
                        if (guessInfo.collect_like.size() > 1) {
                            guessCollect2.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load(guessInfo.collect_like.get(1).Webface)
                                    .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                            .error(R.drawable.img_default_failed))
                                    .into(guessIv2_colloct);
                            guessCollect2.setOnClickListener(this);
                            nameCollect2.setText(guessInfo.collect_like.get(1).BookName);
                        } else {
                            guessCollect2.setVisibility(View.GONE);
                        }
                        if (guessInfo.collect_like.size() > 2) {
                            guessCollect3.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load(guessInfo.collect_like.get(2).Webface)
                                    .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                            .error(R.drawable.img_default_failed))
                                    .into(guessIv3_collect);
                            guessCollect3.setOnClickListener(this);
                            nameCollect3.setText(guessInfo.collect_like.get(2).BookName);
                        } else {
                            guessCollect3.setVisibility(View.GONE);
                        }
                    } else {
                        loGuessCollect.setVisibility(View.GONE);
                    }
                }
                if (flagRecord) {
                    if (guessInfo.record_like != null && !guessInfo.record_like.isEmpty()) {
                        loGuessRecord.setVisibility(View.VISIBLE);
                        if (guessInfo.record_like.size() > 0) {
                            rlRecord1.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load(guessInfo.record_like.get(0).Webface)
                                    .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                            .error(R.drawable.img_default_failed))
                                    .into(guessIv1_record);
                            rlRecord1.setOnClickListener(this);
                            nameRecord1.setText(guessInfo.record_like.get(0).BookName);
                        } else {
                            rlRecord1.setVisibility(View.GONE);
                        }
                        if (guessInfo.record_like.size() > 1) {
                            rlRecord2.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load(guessInfo.record_like.get(1).Webface)
                                    .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                            .error(R.drawable.img_default_failed))
                                    .into(guessIv2_record);
                            rlRecord2.setOnClickListener(this);
                            nameRecord2.setText(guessInfo.record_like.get(1).BookName);
                        } else {
                            rlRecord2.setVisibility(View.GONE);
                        }
                        if (guessInfo.record_like.size() > 2) {
                            rlRecord3.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load(guessInfo.record_like.get(2).Webface)
                                    .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                            .error(R.drawable.img_default_failed))
                                    .into(guessIv3_record);
                            rlRecord3.setOnClickListener(this);
                            nameRecord3.setText(guessInfo.record_like.get(2).BookName);
                        } else {
                            rlRecord3.setVisibility(View.GONE);
                        }
                    } else {
                        loGuessRecord.setVisibility(View.GONE);
                    }
                }

            } else {
                // With no guess result both sections are hidden, but the list itself stays visible
                // for the label books.
                loGuessCollect.setVisibility(View.GONE);
                loGuessRecord.setVisibility(View.GONE);
            }
            hasNoData();
        }
    }

    //进行是否数据请确认
    private void hasNoData() {
        // Acts only once two responses have been counted, then resets the count. It shows the tip
        // image in place of the list only when guessInfo and labelBookList are both null, so an
        // empty but non-null list does not count as missing.
        if (refreshFlag) {
            if (index == 2) {
                index = 0;
                if (guessInfo == null && labelBookList == null) {
                    lv.setVisibility(View.GONE);
                    tipsV.setVisibility(View.VISIBLE);
                    Log.i("guess", "整个页面没有数据--->");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built for every path except back, which returns before the intent is used.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_back://返回键

                activity.onBackPressed();

                return;

            // The three slot ids are shared by both sections, so each case compares the clicked
            // view with the section fields to choose the list and the event name.
            case R.id.rl_guess_book_2:
                if (v == guessCollect1) {
                    Analytics.onEvent(activity, "guess_like", "collect_one");
                    // The extra is the book at this slot's index, or null when the list is too
                    // short or holds null there.
                    intent.putExtra("bookInfo",
                            guessInfo.collect_like.size() > 0 && guessInfo.collect_like.get(0) != null ?
                                    (Serializable) guessInfo.collect_like.get(0) : null);
                } else if (v == rlRecord1) {
                    Analytics.onEvent(activity, "guess_like", "record_one");
                    intent.putExtra("bookInfo",
                            guessInfo.record_like.size() > 0 && guessInfo.record_like.get(0) != null ?
                                    (Serializable) guessInfo.record_like.get(0) : null);
                }
                break;

            case R.id.rl_guess_book_3:
                if (v == guessCollect2) {
                    Analytics.onEvent(activity, "guess_like", "collect_two");
                    intent.putExtra("bookInfo",
                            guessInfo.collect_like.size() > 1 && guessInfo.collect_like.get(1) != null ?
                                    (Serializable) guessInfo.collect_like.get(1) : null);
                } else if (v == rlRecord2) {
                    Analytics.onEvent(activity, "guess_like", "record_two");
                    intent.putExtra("bookInfo",
                            guessInfo.record_like.size() > 1 && guessInfo.record_like.get(1) != null ?
                                    (Serializable) guessInfo.record_like.get(1) : null);
                }
                break;

            case R.id.rl_guess_book_4:
                if (v == guessCollect3) {
                    Analytics.onEvent(activity, "guess_like", "collect_three");
                    intent.putExtra("bookInfo",
                            guessInfo.collect_like.size() > 2 && guessInfo.collect_like.get(2) != null ?
                                    (Serializable) guessInfo.collect_like.get(2) : null);
                } else if (v == rlRecord3) {
                    Analytics.onEvent(activity, "guess_like", "record_three");
                    intent.putExtra("bookInfo",
                            guessInfo.record_like.size() > 2 && guessInfo.record_like.get(2) != null ?
                                    (Serializable) guessInfo.record_like.get(2) : null);
                }
                break;
            default:
                break;
        }
        // Every click that reaches here, including ids not matched above, opens the detail screen
        // with request code 32021, which onActivityResult checks.
        intent.setClass(activity, BookDetailActivity.class);
        startActivityForResult(intent, 32021);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    /**
     * 通过重写setUserVisibleHint计算用户可见fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After the first visible hint, refreshFlag follows visibility, so results that arrive
        // while hidden are stored but not drawn until a later refresh call.
        if (!firstIn) {//第一次初始化时不调用setUserVisibleHint
            if (!isVisibleToUser) {
                refreshFlag = false;
            } else {
                refreshFlag = true;
            }
        }
        // firstIn clears only on a visible hint, so hidden hints that arrive before it leave
        // refreshFlag alone.
        if (isVisibleToUser) {
            firstIn = false;
        }
        Logger.debug(TAG, "isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * 选择某个图书
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header added in initUI.
        if (position == 0)
            return; // 不可点击HeaderView
        // The footer is excluded by identity. Other rows map to labelBookList at position - 1, so
        // position 3 opens the third loaded book.
        if (view != listFootV) {
            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookInfo", labelBookList.get(position - 1));
            startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult");
        // Only a detail screen started from here with 32021 that finishes with 20232 leads to
        // MainActivity being started with index 0.
        if (requestCode == 32021 && resultCode == 20232) {
            Intent intent = new Intent();
            intent.setClass(activity, MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll-state change re-arms paging; onScroll disarms it again after triggering a
        // load.
        stateChanged = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滑到底部时加载下一页
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && stateChanged) {
            loading = true;
            moreLoadingPb.setVisibility(View.VISIBLE);
            // pageNow advances before the request, even if that page later fails or comes back
            // empty.
            requestUserLabelBook(style_id, PAGE_SIZE, ++pageNow);
            stateChanged = false;
        }
    }

    @SuppressLint("NewApi")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Results that arrive after onDetach are dropped, since every branch relies on
            // activity or the views.
            if (activity == null) {
                return false;
            }
            switch (msg.what) {
                case 7://获取书籍style_id
                    if (msg.obj != null) {
                        style_id = (String) msg.obj;
                    } else {
                        style_id = "";
                    }
                    // Code 7 starts a page request with the current pageNow, which is 1 on the
                    // first load.
                    requestUserLabelBook(style_id, PAGE_SIZE, pageNow);
                    break;

                case 18://获取猜你喜欢
                    if (msg.obj != null) {
                        guessInfo = (GuessInfo) msg.obj;
                    } else {
                        guessInfo = null;
                    }
                    index++;
                    refreshGuessUI(true, true);
                    break;

                case 19://获取标签书籍
                    // A load requested with back set to true clears earlier rows and sets index to
                    // 2, so hasNoData checks at once instead of waiting for a code-18 reply.
                    if (back) {
                        index = 2;
                        back = false;
                        if (labelBookList != null) {
                            labelBookList.clear();
                        }
                    } else {
                        index++;
                    }
                    refreshLabelUICommon(msg);
                    break;

                // Change-batch codes redraw a single section and leave index untouched.
                case REFRESH_COLLECT:
                    refreshGuessUI(true, false);
                    break;

                case REFRESH_RECORD:
                    refreshGuessUI(false, true);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
