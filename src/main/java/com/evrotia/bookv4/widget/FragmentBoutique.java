/*
 * Runs the featured ("boutique") page as a fragment: a pull-to-refresh RecyclerView of book
 * sections that loads page by page, plus helpers for a notice flipper, category icons, guide
 * popups and a gift banner. When the base fragment calls showData, initUI wires the views and
 * requestData builds a BookIndexLoader on a worker thread, which reports back through the shared
 * handler on the main thread. The handler merges each page into the shared list according to the
 * paging flags pn, isClear, hasMore and isRefreshing, which the refresh and scroll listeners set.
 * On each resume a preference flag may start the chain getActivityList, refreshGiftList,
 * obtainActvityGift, which can show the gift banner.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueNewListAdapter;
import com.evrotia.bookv4.adapter.ClassifySortAdapter;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.ChannelDetailActivity;
import com.evrotia.bookv4.ui.DiscountListActivity;
import com.evrotia.bookv4.ui.DownLoadCPActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;
import com.evrotia.bookv4.view.PullRefreshLayout;
import com.evrotia.bookv4.view.PullRefreshLayout.OnAnimationListener;
import com.evrotia.bookv4.view.PullRefreshLayout.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.ApiPaths;
import unnamed.RewardInfo;
import unnamed.MessageInfo;
import unnamed.ReadRecord;
import unnamed.BookInfo;
import unnamed.LabelSection;
import unnamed.BookSection;
import unnamed.GuessInfo;
import unnamed.CacheManager;
import unnamed.PrefUtil;
import unnamed.LogUtil;
import unnamed.GgidReportTask;
import unnamed.GiftClaimTask;
import unnamed.AdviceTask;
import unnamed.BookHistoryTask;
import unnamed.BookIndexLoader;
import unnamed.GuessLikeTask;
import unnamed.DisplayHelper;
import unnamed.CommonDialog;
import unnamed.Analytics;

/**
 * <p>
 * 精品界面
 */
public class FragmentBoutique extends BaseFragment implements OnClickListener, OnAnimationListener
{
    public static final int BOUTIQUE_NETWORD = 10023;

    /**
     * Root layout, inflated in onCreateView and handed to the base class in onViewCreated; initUI
     * finds every list, banner and error view inside it.
     */
    private View boutiqueV;
    private ImageView iv_boy, iv_girl, iv_sell, iv_rank, iv_month, iv_topic, iv_action, iv_other;
    private TextView tv_index_boy1, tv_index_girl1, tv_index_sell1, tv_index_rank1, tv_month, tv_topic, tv_action, tv_other;

    private PullRefreshLayout layout;
    /**
     * Inflated once in onCreateView; initPop wraps it in the single reused popupWindow.
     */
    private View popView;
    private PopupWindow popupWindow;

    private RelativeLayout vf_user_layout;
    private RelativeLayout bgLayout;

    /**
     * User id from preferences, read in initUI and read again in obtainActvityGift; requestGuess
     * sends it to GuessLikeTask, and when it is empty the gift flow opens the login screen
     * instead.
     */
    private String ggid;
    private ImageView imageView;
    private ImageView deleteIv;
    private ViewFlipper adviseVF;

    /**
     * 分类栏目区域布局
     */
    private LinearLayout labelContent;
    private View iconLayout5, iconLayout6, iconLayout7, iconLayout8;
    /**
     * Set in onAttach and set back to null in onDetach; addView checks it before inflating, and
     * most other methods use it directly.
     */
    private Activity activity;
    // 当前情况下是否显示一进行数据加载的对话框
    private boolean loading = false;

    /**
     * Looked up by position in initIconData, so view i must match the i-th BookInfo entry.
     */
    private List<View> iconList = new ArrayList<View>();
    private boolean hadHeadData;
    private boolean hadAreaData;
    private ErrMsgView errmsgView;
    private BoutiqueNewListAdapter listAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * The single backing list handed to listAdapter; the handler appends to it or replaces its
     * contents, then passes it back through setSections.
     */
    private List<BookSection> list = new ArrayList<BookSection>();
    /**
     * Pixel sizes computed in onCreateView from 70, 40 and 44 dp; showPop uses the first two as
     * popup offsets.
     */
    private int iconHeight, iconWidth, bottomHeight;
    private ImageView tipIv;
    private DisplayHelper densityUtil;

    /**
     * Assigned only by getAdvice, and only with a non-empty result; refreshAdvise builds one
     * flipper child per entry.
     */
    private List<MessageInfo> adviceList;
    private List<RewardInfo> activityGiftList;
    // 猜你喜欢
    private String bookId;
    private GuessInfo guessInfo;
    private int x, y;

    private ReaderApplication readerApplication;

    /**
     * Built lazily by showDialog on first use and reused afterwards.
     */
    private CommonDialog readerDialog;

    private CacheManager cacheUtils;

    private Gson gson = new GsonBuilder().create();

    /**
     * Stops a second page request while one is running: the listeners set it before calling
     * requestData, and the handler clears it on any message.
     */
    private boolean isRefreshing = false;

    /**
     * Cleared when a page comes back empty so scrolling stops asking for more; pull-to-refresh
     * sets it true again.
     */
    private boolean hasMore = true;

    /**
     * Current page number, starting at 1. The scroll listener raises it before each request and
     * pull-to-refresh resets it to 1; for example, after pages 1 and 2 have loaded pn is 2, and
     * the next scroll to the end requests page 3.
     */
    private int pn = 1;

    /**
     * Set true once showData has run its first load.
     */
    private boolean isInit;

    /**
     * When true, the next successful result replaces the list instead of extending it; set by
     * pull-to-refresh and consumed by the handler.
     */
    private boolean isClear;

    boolean isVisibleToUser;

    private boolean isFirstRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.log("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        boutiqueV = inflater.inflate(R.layout.fragment_boutique, null);
        popView = inflater.inflate(R.layout.view_image, null);
        tipIv = (ImageView) popView.findViewById(R.id.tip_iv);

        // onAttach has already set activity by the time onCreateView runs, so the helper gets a
        // live context here.
        densityUtil = new DisplayHelper(activity);
        iconHeight = densityUtil.dpToPx(70);
        iconWidth = densityUtil.dpToPx(40);
        bottomHeight = densityUtil.dpToPx(44);
        // The base class supplies the returned view; boutiqueV is installed into it later, in
        // onViewCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setContentView(boutiqueV);
    }

    /**
     * Must run before any requestData call, because the handler touches layout, recyclerView and
     * listAdapter, which are only assigned here.
     */
    private void initUI()
    {
        readerApplication = (ReaderApplication) activity.getApplication();
        cacheUtils = CacheManager.getInstance();
        ggid = PrefUtil.getString(getActivity(), "ggid");

        recyclerView = (RecyclerView) boutiqueV.findViewById(R.id.recycle_view);
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the same list instance the handler later fills.
        listAdapter =
            new BoutiqueNewListAdapter(activity, list, -1);
        recyclerView.setAdapter(listAdapter);

        bgLayout = (RelativeLayout) boutiqueV.findViewById(R.id.bg_layout);
        imageView = (ImageView) boutiqueV.findViewById(R.id.bg_boutique);
        deleteIv = (ImageView) boutiqueV.findViewById(R.id.bg_boutique_delete);
        layout = (PullRefreshLayout) boutiqueV.findViewById(R.id.swipeRefreshLayout);
        // A pull resets paging to page 1, marks the next result to replace the list, and sets
        // isRefreshing so the scroll listener cannot start a second request meanwhile.
        layout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                hasMore = true;
                isClear = true;
                isRefreshing = true;
                pn = 1;
                requestData(true);
            }
        });
        layout.setOnAnimationListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Load-more trigger. With 20 items and position 19 as the last visible one, 19 + 1
                // equals 20, so the next page is requested, provided no request is running and
                // hasMore is still true.
                int lastVisibleItem =
                    mLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem + 1 == listAdapter.getItemCount()
                    && !isRefreshing && hasMore)
                {
                    isRefreshing = true;
                    // pn goes up before the request because the loader reads the field when the
                    // worker thread runs.
                    pn++;
                    requestData(false);
                }
            }
        });
        // The error view's retry and settings buttons are routed to this fragment's onClick, which
        // tells them apart by view id.
        errmsgView = (ErrMsgView) boutiqueV.findViewById(R.id.errmsg);
        errmsgView.setHeadView(getActivity());
        errmsgView.setBackgroundColor(getResources().getColor(R.color._fffff2));
        errmsgView.refreshBt.setOnClickListener(this);
        errmsgView.netSetBt.setOnClickListener(this);
    }

    /**
     * 请求精品列表数据
     */
    private void requestData(final boolean refresh)
    {
        // Does nothing while the fragment is detached. The loader runs on a new thread with the
        // current pn and the refresh flag; results come back through handler, which was created
        // with the looper of the thread that built the fragment.
        if (getActivity() != null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    new BookIndexLoader(activity, handler, 0, pn, refresh);
                }
            }).start();
        }
    }

    /**
     * Every message, whatever its code, first ends the loading state: content shown, isRefreshing
     * cleared, spinner stopped, dialog dismissed. Only code 12033 changes the list.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            setContentShown(true);
            isRefreshing = false;
            layout.setRefreshing(false);
            dismissDialog(false);
            switch (msg.what)
            {
                case 12033:
                    // A null payload counts as a failed load: the list is hidden and the error
                    // view is shown.
                    if (msg.obj != null)
                    {
                        if (recyclerView.getVisibility() == View.GONE)
                        {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        List<BookSection> bookSectionList = (List<BookSection>)msg.obj;
                        if (bookSectionList != null)
                            if (!isClear)
                            {
                                if (bookSectionList.isEmpty())
                                {
                                    hasMore = false;
                                }
                                else
                                {
                                    list.addAll(bookSectionList);
                                    listAdapter.setSections(list);
                                }
                            }
                            else
                            {
                                // Replace mode is used once; clearing isClear makes later scroll
                                // pages append again. An empty result here leaves the list empty
                                // and also ends paging.
                                isClear = false;
                                list.clear();
                                if (!bookSectionList.isEmpty())
                                {
                                    list.addAll(bookSectionList);
                                    listAdapter.setSections(list);
                                }
                                else
                                {
                                    hasMore = false;
                                }
                            }
                    }
                    else
                    {
                        if (recyclerView.getVisibility() == View.VISIBLE)
                        {
                            recyclerView.setVisibility(View.GONE);
                        }
                        // showMsg only changes the error view when it is currently hidden.
                        showMsg(getString(R.string.error_03_str), true);
                        dismissDialog(false);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Two-step lookup: BookHistoryTask returns read records, the book_id of the first record
     * becomes the seed (or "0" when there is no history), then GuessLikeTask runs with the user id
     * and that book id and posts to the main handler.
     */
    public void requestGuess(boolean isMustRefresh)
    {
        new BookHistoryTask(new Handler(new Handler.Callback()
        {
            @SuppressLint("NewApi")
            @Override
            public boolean handleMessage(Message msg)
            {
                @SuppressWarnings("unchecked")
                ArrayList<ReadRecord> mRecordList =
                    (ArrayList<ReadRecord>)msg.obj;
                bookId = "0";
                if (mRecordList != null && !mRecordList.isEmpty())
                {
                    ReadRecord mRecorRecord = mRecordList.get(0);
                    bookId = String.valueOf(mRecorRecord.book_id);
                }
                new GuessLikeTask(activity, handler, isMustRefresh)
                    .execute(new String[] { ggid, bookId });
                return false;
            }
        })).execute(7);
    }

    /**
     * 设置顶部图标数据
     * 
     * @param boutiqueInfo
     */
    private void initIconData(List<BookInfo> boutiqueInfo)
    {
        for (int i = 0; i < boutiqueInfo.size(); i++)
        {
            final BookInfo bookInfo = boutiqueInfo.get(i);
            if (bookInfo.Type == 0)
            {
                iconList.get(i).setVisibility(View.VISIBLE);
            }
            else if (bookInfo.Type == 1)
            {
                iconList.get(i).setVisibility(View.GONE);
            }

            switch (i)
            {
                case 0:
                    tv_index_boy1.setText(bookInfo.recommend);
                    break;
                case 1:
                    tv_index_girl1.setText(bookInfo.recommend);
                    break;
                case 2:
                    tv_index_sell1.setText(bookInfo.recommend);
                    break;
                case 3:
                    tv_index_rank1.setText(bookInfo.recommend);
                    break;
                case 4:
                    tv_month.setText(bookInfo.recommend);
                    break;
                case 5:
                    tv_topic.setText(bookInfo.recommend);
                    break;
                case 6:
                    tv_action.setText(bookInfo.recommend);
                    // A view keeps one click listener, so icons 6 and 7 stop going through
                    // onClick: icon 6 opens this entry's own Url in WebActivity, and icon 7 opens
                    // the discount list.
                    iconList.get(i).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Analytics.onEvent(activity,
                                "into_welfare_activity");
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageid", 10);
                            intent.putExtra("url", bookInfo.Url);
                            intent.putExtra("title",
                                getString(R.string.activity_tip1));
                            startActivity(intent);
                        }
                    });
                    break;
                case 7:
                    tv_other.setText(bookInfo.recommend);
                    iconList.get(i).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Analytics.onEvent(activity,
                                "into_discount_zone");
                            Intent intent =
                            new Intent(activity, DiscountListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }

    /** 刷新通知 */
    private void refreshAdvise()
    {
        // Builds one flipper child per notice and adds it to the children adviseVF already has;
        // when the list is empty, the notice bar is hidden instead.
        if (!adviceList.isEmpty())
        {
            for (int i = 0; i < adviceList.size(); i++)
            {
                View child =
                    LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_advice,
                        null);
                TextView tv_user_advise =
                    (TextView) child.findViewById(R.id.tv_user_advise);
                // A notice with null content shows as an empty line instead of failing.
                tv_user_advise.setText((adviceList.get(i).content != null) ? adviceList
                    .get(i).content :
                    "");
                // The loop index is copied into a final local so each child's listener reads its
                // own notice.
                final int index = i;
                child.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Type "url" opens the notice's url in WebActivity, type "down" opens the
                        // download screen, and any other type does nothing on tap.
                        if (adviceList.get(index).type.equals("url"))
                        {
                            Intent intent =
                                new Intent(activity, WebActivity.class);
                            intent.putExtra("pageid", 3);
                            intent.putExtra("url", adviceList.get(index).url);
                            Log.i("activity", adviceList.get(index).url);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                R.anim.push_left_in, R.anim.alpha_out);
                        }
                        else
                            if (adviceList.get(index).type.equals("down"))
                            {
                                activity.startActivity(new Intent(activity,
                                    DownLoadCPActivity.class));
                                activity.overridePendingTransition(
                                    R.anim.push_left_in, R.anim.alpha_out);
                            }
                    }
                });
                adviseVF.addView(child);
            }
            
            adviseVF.setInAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.flipper_left_in));
            adviseVF.setOutAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.flipper_left_out));
            vf_user_layout.setVisibility(View.VISIBLE);
            // Flipping starts only with two or more children, so a single notice stays still.
            if (adviseVF != null && adviseVF.getChildCount() > 1)
            {
                adviseVF.startFlipping();
            }
            else
            {
                adviseVF.stopFlipping();
            }
        }
        else
        {
            vf_user_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Only code 1002 with a non-empty list replaces adviceList and rebuilds the flipper; an empty
     * or null result leaves the current notices. Exceptions from creating or starting the task are
     * printed and ignored.
     */
    private void getAdvice()
    {
        try
        {
            new AdviceTask(activity, new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case 1002:
                            if (msg.obj != null
                                && !((List<MessageInfo>)msg.obj).isEmpty())
                            {
                                adviceList = (List<MessageInfo>)msg.obj;
                                refreshAdvise();
                            }
                            break;
                    }
                    return false;
                }
            })).execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; the interface requires it and this page takes no action when the refresh
     * animation ends.
     */
    @Override
    public void onAnimationFinished()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for the rest of the fragment's code, which starts activities and builds views from
        // this reference.
        this.activity = activity;
    }

    @Override
    public void onDetach()
    {
        // Cleared before super so the field holds no detached activity.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id: error-view buttons, the banner close button, and the category
        // icons.
        switch (v.getId())
        {
        // 重新联网
            case R.id.read_errmsg_refresh:
                if (errmsgView.getVisibility() == View.VISIBLE)
                    errmsgView.setVisibility(View.GONE);
                // loading must be true before showDialog, which does nothing otherwise; the
                // handler's dismissDialog call clears it again when the result arrives.
                loading = true;
                requestData(true);
                showDialog();
                break;
            case R.id.read_net_setting:
                Intent intent = new Intent();
                // Above SDK 10 the standard wireless-settings action is used; older releases
                // target the settings component by name.
                if (android.os.Build.VERSION.SDK_INT > 10)
                {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                else
                {
                    intent.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.WirelessSettings"));
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
                break;

            // Hides the banner for now only; unlike tapping the banner in refreshGiftUI, it leaves
            // the "gift" preference as it is.
            case R.id.bg_boutique_delete:
                if (bgLayout.getVisibility() == View.VISIBLE)
                {
                    bgLayout.setVisibility(View.GONE);
                }
                break;
            // Icons 1 and 2 open ChannelDetailActivity with type 1 or 2, icon 3 opens
            // TopicActivity with type 3, and icon 4 opens MonthAreaActivity with type 4, each with
            // the same slide-in transition.
            case R.id.icon_layout1:// 男生
                Analytics.onEvent(activity, "into_male", "bou_male");
                Intent intent2 = new Intent();
                intent2.putExtra("type", 1);
                intent2.setClass(activity, ChannelDetailActivity.class);
                activity.startActivity(intent2);
                activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
                break;
            case R.id.icon_layout2:
                Analytics.onEvent(activity, "into_female", "bou_female");
                Intent intent1 = new Intent();
                intent1.putExtra("type", 2);
                intent1.setClass(activity, ChannelDetailActivity.class);
                activity.startActivity(intent1);
                activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
                break;
            case R.id.icon_layout3:
                Analytics.onEvent(activity, "into_all", "bou_all");
                Intent intent3 = new Intent();
                intent3.putExtra("type", 3);
                intent3.setClass(activity, TopicActivity.class);
                activity.startActivity(intent3);
                activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
                break;
            case R.id.icon_layout4:
                Analytics.onEvent(activity, "into_publish", "bou_publish");
                Intent intent4 = new Intent();
                intent4.putExtra("type", 4);
                intent4.setClass(activity, MonthAreaActivity.class);
                activity.startActivity(intent4);
                activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
                break;
            // Unlike icon 4, this opens MonthAreaActivity with no type extra and starts it through
            // the fragment.
            case R.id.icon_layout5:
                Analytics.onEvent(activity, "into_monthly",
                    "bou_monthly");
                Intent intent5 = new Intent(activity, MonthAreaActivity.class);
                startActivity(intent5);
                activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
                break;
            // Icons 6 to 8 open WebActivity pages that differ in pageid (7, 10, 11), address and
            // title string.
            case R.id.icon_layout6:

                Analytics.onEvent(activity,
                    "into_specialtopic_activity",
                    "bou_specialtopic_activity");
                Intent intent6 = new Intent(activity, WebActivity.class);
                intent6.putExtra("pageid", 7);
                intent6.putExtra("url", "http://www.novel-hub.example/apkinfo/ActivityInf/activityList");
                intent6.putExtra("title", getString(R.string.more_activity));
                startActivity(intent6);
                break;
            case R.id.icon_layout7:
                Analytics.onEvent(activity, "into_welfare_activity");
                // 活动webview
                Intent intent7 = new Intent(activity, WebActivity.class);
                intent7.putExtra("pageid", 10);
                intent7.putExtra("url", ApiPaths.baseUrl + "index.php?m=ApkRedEnvelope&a=index&wsto=0");
                intent7.putExtra("title", getString(R.string.activity_tip1));
                startActivity(intent7);
                break;
            case R.id.icon_layout8:
                Analytics.onEvent(activity, "into_suspense_paranormal_zone");
                Intent intent8 = new Intent(activity, WebActivity.class);
                intent8.putExtra("pageid", 11);
                intent8.putExtra("url", "http://portal.example/index.php?m=ApkHorrorSuspense&a=index");
                intent8.putExtra("title", getString(R.string.tv_other));
                startActivity(intent8);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while loading is true; the dialog is created on first use and is not shown a
     * second time while already open.
     */
    private void showDialog()
    {
        if (loading)
        {
            if (readerDialog == null)
            {
                String msg = getActivity().getString(R.string.boutique_refresh);
                readerDialog =
                    new CommonDialog(getActivity(), R.style.readerDialog,
                        1, msg);
            }
            if (!readerDialog.isShowing())
                readerDialog.show();
        }
    }

    /**
     * Always clears loading. With showback the dialog closes after 3000 ms through a Handler on
     * the calling thread; otherwise it closes at once. Every shown call passes false.
     */
    private void dismissDialog(boolean showback)
    {
        loading = false;
        if (readerDialog != null && readerDialog.isShowing())
        {
            if (showback)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        readerDialog.dismiss();
                    }
                }, 3000);
            }
            else
            {
                readerDialog.dismiss();
            }
        }
    }

    /**
     * Starts the page's analytics. While the "activity"/"gift" preference is true, each resume
     * asks for the activity list again, which may bring the gift banner back.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.onPageStart("boutique");
        if (PrefUtil.getBoolean(activity, "activity", "gift"))
        {
            getActivityList();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Analytics.onPageEnd("boutique");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 32021 together with result 20232 brings the user back to MainActivity
        // at index 0.
        if (requestCode == 32021 && resultCode == 20232)
        {
            Intent topIntent = new Intent();
            topIntent.setClass(getActivity(), MainActivity.class);
            topIntent.putExtra("index", 0);
            startActivity(topIntent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows a message only when the error view is hidden, so a message already on screen is kept.
     */
    public void showMsg(String msg, boolean failed)
    {
        if (errmsgView.getVisibility() == View.GONE)
        {
            errmsgView.SetMsgText(msg, failed);
            errmsgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Content stays hidden until the handler's first message calls setContentShown(true). initUI
     * has to come before requestData; with pn at 1 and isClear false, the first page is appended
     * to the empty list.
     */
    @Override
    protected void showData()
    {
        setContentShown(false);
        initUI();
        requestData(false);
        isInit = true;
    }

    /**
     * 添加栏目及其别下的书籍
     */
    private void addView(List<LabelSection> labelList)
    {
        // Rebuilds labelContent from scratch: old children are removed, then each LabelSection
        // adds a titled list of its books followed by a divider, so 3 labels give 6 children.
        // Tapping a book logs the section title and opens BookDetailActivity with that BookInfo.
        if (activity != null)
        {
            if (labelContent.getChildCount() > 0)
            {
                labelContent.removeAllViews();
            }
            for (int i = 0; i < labelList.size(); i++)
            {
                LabelSection mLabel = labelList.get(i);
                View labelview =
                    LayoutInflater.from(activity).inflate(R.layout.boutique_list_item,
                        null);
                final TextView text = (TextView) labelview.findViewById(R.id.label_type);
                RecyclerView recycle_view =
                    (RecyclerView) labelview.findViewById(R.id.recycle_view);

                text.setText(mLabel.LidName);
                // Final so the click listener reads positions from this section's own books, not
                // from the last section built.
                final List<BookInfo> bookInfos = mLabel.Book;
                recycle_view.setLayoutManager(new FullyLinearLayoutManager(
                    activity));
                ClassifySortAdapter classifyAdapter =
                    new ClassifySortAdapter(activity, bookInfos);

                classifyAdapter
                    .setOnItemClickListener(new ClassifySortAdapter.OnSortItemClickListener()
                    {
                        @Override
                        public void onItemClick(int position)
                        {
                            Analytics.onEvent(activity,
                                "click_region",
                                "title:" + String.valueOf(text.getText())
                                );
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                BookDetailActivity.class);
                            intent.putExtra("bookInfo",
                                (Serializable)bookInfos.get(position));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                R.anim.push_left_in, R.anim.alpha_out);
                        }
                    });
                recycle_view.setAdapter(classifyAdapter);
                labelContent.addView(labelview);
                TextView tv = new TextView(getActivity());
                tv.setBackgroundResource(R.color.login_bg);
                // The divider's 20 is raw pixels, not converted from dp.
                LinearLayout.LayoutParams relay =
                    new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 20);
                labelContent.addView(tv, relay);
            }
        }
    }

    /**
     * Shows a guide image next to icon 5, 7 or 8, using the icon sizes as offsets and half the
     * height on large screens. For example, at density 2 iconHeight is 140 px, so icon 5 gets a y
     * offset of -70 on a large screen and -140 otherwise. For any other view no popup is shown,
     * but the tap-to-dismiss listener is still set.
     */
    public void showPop(View view)
    {
        initPop();
        ColorDrawable dw =
            new ColorDrawable(getResources().getColor(
                android.R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.anim.alpha_out);

        int location[] = new int[2];
        view.getLocationOnScreen(location);
        if (view == iconLayout5)
        {
            tipIv.setImageResource(R.drawable.icon_lead_one);
            if (densityUtil.isLargeScreen())
            {
                popupWindow.showAtLocation(iconLayout5, Gravity.LEFT, iconWidth,
                    -(iconHeight / 2));
            }
            else
            {
                popupWindow.showAtLocation(iconLayout5, Gravity.LEFT, iconWidth,
                    -iconHeight);
            }
        }
        else
            if (view == iconLayout7)
            {
                tipIv.setImageResource(R.drawable.icon_lead_two);
                if (densityUtil.isLargeScreen())
                {
                    popupWindow.showAtLocation(iconLayout7, Gravity.CENTER_HORIZONTAL, 0,
                        -(iconHeight / 2));
                }
                else
                {
                    popupWindow.showAtLocation(iconLayout7, Gravity.CENTER_HORIZONTAL, 0,
                        -iconHeight);
                }
            }
            else
                if (view == iconLayout8)
                {
                    tipIv.setImageResource(R.drawable.icon_lead_three);
                    if (densityUtil.isLargeScreen())
                    {
                        // For icon 8 the offsets are positive and add 100 raw pixels on large
                        // screens, while small screens use half the icon height.
                        popupWindow.showAtLocation(iconLayout8, Gravity.RIGHT,
                            iconWidth, iconHeight + 100);
                    }
                    else
                        if (densityUtil.isSmallScreen())
                        {
                            popupWindow.showAtLocation(iconLayout8,
                                Gravity.RIGHT, iconWidth, iconHeight / 2);
                        }
                        else
                        {
                            popupWindow.showAtLocation(iconLayout8,
                                Gravity.RIGHT, iconWidth, iconHeight);
                        }
                }

        tipIv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Creates the popup once with wrap-content size; the outside-touch flag is applied on every
     * call.
     */
    private void initPop()
    {
        if (popupWindow == null)
        {
            popupWindow =
                new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Returns null until showPop has run at least once.
     */
    public PopupWindow getPopupWindow()
    {
        return popupWindow;
    }

    /**
     * Tapping the banner logs the event, sets the "gift" preference to false so onResume stops
     * fetching the activity list, and hides the banner.
     */
    private void refreshGiftUI()
    {
        deleteIv.setImageResource(R.drawable.icon_bookslef_close);
        imageView.setImageResource(R.drawable.icon_bookself_activity);
        bgLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.onEvent(activity,
                    "click_MondayActivity_grab");
                PrefUtil.putBoolean(activity, "activity",
                    "gift", false);
                bgLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取优惠活动礼包
     */
    private void obtainActvityGift(int gift_id)
    {
        // Reads the user id again in case the user has signed in since initUI. With an id, claims
        // the gift: code 1004 with true shows the banner, code 1005 with false hides it, and any
        // other outcome leaves it unchanged. Without an id, the login screen opens instead.
        try
        {
            ggid = PrefUtil.getString(getActivity(), "ggid");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // TextUtils.isEmpty also treats null as empty, so both checks together pass only for a
        // non-empty id.
        if (ggid != null && !TextUtils.isEmpty(ggid))
        {
            try
            {
                new GiftClaimTask(activity, new Handler(
                    new Handler.Callback()
                    {
                        @Override
                        public boolean handleMessage(Message msg)
                        {
                            switch (msg.what)
                            {
                                case 1004:
                                    if (msg.obj != null
                                        && (Boolean)msg.obj)
                                    {
                                        bgLayout.setVisibility(View.VISIBLE);
                                        refreshGiftUI();
                                    }
                                    break;
                                case 1005:
                                    if (msg.obj != null
                                        && !(Boolean)msg.obj)
                                    {
                                        bgLayout.setVisibility(View.GONE);
                                    }
                                    break;
                            }
                            return false;
                        }
                    }), ggid, String.valueOf(gift_id))
                    .execute();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.putExtra("frompage", "usercenter");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.alpha_out);
        }
    }

    /**
     * 获取优惠活动列表
     */
    public void getActivityList()
    {
        // This local id hides the field; when it is null or empty the request is skipped and
        // nothing changes.
        String ggid = PrefUtil.getString(getActivity(), "ggid");

        if (ggid != null && !ggid.equals(""))
        {
            new GgidReportTask(activity, new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case 1003:
                            // The payload is stored as received, even when null; refreshGiftList
                            // treats null the same as an empty list.
                            activityGiftList = (List<RewardInfo>)msg.obj;
                            refreshGiftList();
                            break;
                    }
                    return false;
                }
            }))
                .execute(
                    new String[] { ggid });
        }
    }

    /**
     * Looks only for the activity with id "10". For ids ["3", "10"] the loop stops at index 1 and
     * claims gift 10. A non-empty list without that id changes nothing, and an empty or null list
     * turns the preference off and hides the banner.
     */
    private void refreshGiftList()
    {
        if (activityGiftList != null && !activityGiftList.isEmpty())
        {
            RewardInfo mRewardInfo = null;
            boolean hasActivityGift = false;
            // 只处理id为10的活动
            for (int i = 0; i < activityGiftList.size(); i++)
            {
                mRewardInfo = activityGiftList.get(i);
                if ("10".equals(mRewardInfo.id))
                {
                    hasActivityGift = true;
                    break;
                }
            }
            if (hasActivityGift)
            {
                // mRewardInfo holds the matching entry here because the loop breaks as soon as it
                // finds one.
                obtainActvityGift(Integer.parseInt(mRewardInfo.id));
            }
        }
        else
        {
            PrefUtil.putBoolean(activity, "activity",
                "gift", false);
            // bgLayout stays null until initUI has run, so the check lets this run before the
            // first load.
            if (bgLayout != null)
                bgLayout.setVisibility(View.GONE);
        }
    }
}
