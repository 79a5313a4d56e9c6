/*
 * Shows a five-tab home screen: one child fragment at a time inside the content frame, with a
 * header whose controls change per tab. setChioceItem is the entry point for every tab switch: it
 * hides all existing children, creates the chosen one on first use or shows it again, and calls
 * tabSelected to update button selection, title, analytics and header. tabSelected also writes the
 * tab index into the host activity's intent, which showData and onResume read back. At view
 * creation the code fetches a search hint and the current user's info from the network. An RxBus
 * subscription reloads the user or switches tab when matching events arrive.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.UserSignActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiObserver;
import unnamed.ApiResponse;
import unnamed.ApiService;
import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.BookInfo;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import unnamed.DownloadClient;
import com.alibaba.fastjson.JSON;
import unnamed.LogUtil;
import unnamed.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import unnamed.PrefUtil;
import unnamed.RequestHelper;
import unnamed.RxBus;
import unnamed.RxSchedulers2;
import unnamed.StringUtils;
import unnamed.TabIndexEvent;
import unnamed.UserChangedEvent;
import unnamed.UserInfo;

/**
 * Host must be a MainActivity, because onAttach casts to it and the back button calls its
 * showMainTab.
 */
public class FragmentBookStore extends Fragment implements View.OnClickListener {
    /**
     * The five child fragments are created lazily in setChioceItem and stay attached, only hidden,
     * once created; null means that tab was never opened.
     */
    private FragmentBookself bookself;
    private FragmentOriginalFiction classify;
    private FragmentNewFound found;
    private FragmentUser userCenter;
    private RelativeLayout searchBt, boutiqueBt, personBt, topicBt, guessBt;
    private ImageView bookshelfBt;
    /**
     * Set in onAttach; used as the Context for preferences, analytics and activity launches.
     */
    private MainActivity activity;
    /**
     * Kept across view recreation so the inflated hierarchy is reused instead of inflated again.
     */
    private View mainView;
    private FrameLayout tabContent;
    private FragmentManager fManager;
    private FragmentBoutique bookCenter;
    private LinearLayout bg_boutique_layout;
    private ImageView bg_boutique_guide;
    private FragmentBookSearch bookSearch;
    private FragmentNewTopics topics;
    private boolean isCreated = false;// 是否已经创建
    private boolean isFistInit = false;// 第一次init；
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ReaderApplication readerApplication;
    private RelativeLayout lo_head;
    /**
     * Tab index 0 to 4, mirrored in the activity intent extra "currIndex".
     */
    private int currIndex = 0;
    private boolean flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager scopes the tab fragments to this fragment rather than to the activity.
        fManager = getChildFragmentManager();
        // Both icon drawables are loaded before any view exists; they are cached in fields and
        // loaded only once.
        getRecommendDw();
        getRecommendDw_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only on the first call; later calls reuse the same view tree.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_book_store_new, container, false);
            isCreated = true;
            isFistInit = true;
        }
        // A reused view may still be attached to the container of the previous creation; Android
        // throws IllegalStateException when a view that already has a parent is added again, so it
        // is detached first.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        // activity is already set here because onAttach runs before onCreateView.
        readerApplication = (ReaderApplication) activity.getApplication();
        initView();
        // Opens tab 1 when AppConfig.startOnBoutique is set, otherwise tab 0.
        setChioceItem(AppConfig.startOnBoutique ? 1 : 0);
        requestData();
        // The session id cached in AppConfig is used as ggid; loadUser does nothing if it is
        // empty.
        ggid = AppConfig.getInstance().sessionId;
        loadUser(ggid);
        return mainView;
    }

    /**
     * Fetches search hints and puts the first hint's book name into the header search box;
     * failures are only logged.
     */
    private void requestData() {
        DownloadClient.create(ApiService.class).getSearchHint(RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers)
                .subscribe(new ApiObserver<ApiResponse>() {
                    @Override
                    public void onError(String msg) {
                        Log.e("BookStore", "msg:" + msg);
                    }

                    @Override
                    protected void onSuccess(ApiResponse response) {
                        LogUtil.log("BookStore:" + response.Content);
                        // The server returns the literal text "null" when there are no hints, so
                        // nothing is parsed.
                        if (response.Content.equals("null")) {
                            return;
                        }
                        List<BookInfo> list = JSON.parseArray(response.Content, BookInfo.class);
                        // An empty array leaves the search box text unchanged.
                        if(list.size()>0){
                           BookInfo info = list.get(0);
                            search_txt.setText(info.BookName);
                        }


                    }
                });
    }


    private TextView search_txt;
    private RelativeLayout search_layout;


    /**
     * Fetches the user's profile for the given ggid and, on status_code 0, stores it app-wide,
     * refreshes the session id and renders the weekly reading time.
     */
    private void loadUser(final String ggid) {
        if (StringUtils.isEmpty(ggid)) {
            return;
        }
        DownloadClient.create(ApiService.class).getUserInfo(ggid, RequestHelper.buildCommonParams())

                .compose(RxSchedulers2::applySchedulers)
                .subscribe(new ApiObserver<UserInfo>() {
                    @Override
                    public void onError(String msg) {
                        LogUtil.log(msg);
                    }

                    @Override
                    protected void onSuccess(UserInfo response) {
                        // Any non-zero status leaves the stored user, the session and the
                        // reading-time text untouched.
                        if (response.status_code == 0) {
                            ReaderApplication.getInstance().userInfo = response;
                            AppConfig.getInstance().sessionId = response.ggid;
                            // week_time is turned into a string, for example 120 becomes "120",
                            // which setTimeColor highlights.
                            setTimeColor(response.week_time + "");
                        }
                        LogUtil.log("ggid:" + response.ggid);
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity.
        this.activity = (MainActivity) activity;
        currIndex = 0;
    }

    /**
     * Reselects the tab saved in the activity intent, defaulting to 0. On tab 0 it also calls the
     * bookshelf's onResume directly so that an existing bookshelf refreshes.
     */
    public void showData() {

        currIndex = this.getActivity().getIntent().getIntExtra("currIndex", 0);
        this.setChioceItem(currIndex);
        if (currIndex == 0) {
            if (bookself != null) {
                bookself.onResume();
            }
        }
    }

    private CompositeDisposable disposable;
    private String ggid;

    /**
     * Subscribes to the app-wide RxBus and handles events on the main thread, since both branches
     * touch views or start UI work.
     */
    private void initRxBus() {
        disposable = new CompositeDisposable();

        Observable<Object> flowbale = RxBus.getInstance().getBus().hide();

        disposable.add(flowbale
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        LogUtil.log("accept...change");
                        if (o instanceof UserChangedEvent) {
                            // UserChangedEvent carries no data here; the new session id is read
                            // from AppConfig.
                            ggid = AppConfig.getInstance().sessionId;
                            loadUser(ggid);
                        } else if (o instanceof TabIndexEvent) {
                            int index = ((TabIndexEvent) o).index;
                            // TabIndexEvent switches the child fragment as well as the header, the
                            // same as a tab button press.
                            setChioceItem(index);
                        }


                    }
                }));
    }


    private ImageView tipDot, iv_search, iv_back, ivAttend, ivSearch;
    private TextView tv_title, tvRead;

    /**
     * Binds header and tab views, routes all clicks to onClick and starts the RxBus subscription.
     * It runs on every onCreateView, including when mainView is reused.
     */
    private void initView() {
        searchBt = (RelativeLayout) mainView.findViewById(R.id.iv_store_search);
        bookshelfBt = (ImageView) mainView.findViewById(R.id.iv_store_bookshelf);
        personBt = (RelativeLayout) mainView.findViewById(R.id.person);
        boutiqueBt = (RelativeLayout) mainView.findViewById(R.id.bt_index_boutique);
        guessBt = (RelativeLayout) mainView.findViewById(R.id.bt_index_guess);
        topicBt = (RelativeLayout) mainView.findViewById(R.id.bt_index_topic);
        iv_back = (ImageView) mainView.findViewById(R.id.iv_back);
        iv_search = (ImageView) mainView.findViewById(R.id.iv_search);
        tv_title = (TextView) mainView.findViewById(R.id.tv_title);
        tipDot = (ImageView) mainView.findViewById(R.id.iv_new_msg);
        tabContent = (FrameLayout) mainView.findViewById(R.id.content);
        bg_boutique_layout = (LinearLayout) mainView.findViewById(R.id.bg_boutique_layout);
        lo_head = (RelativeLayout) mainView.findViewById(R.id.lo_head);
        search_layout = (RelativeLayout) mainView.findViewById(R.id.search_layout);
        search_txt = (TextView) mainView.findViewById(R.id.search_txt);
        tvRead = (TextView) mainView.findViewById(R.id.tv_read);
        ivAttend = (ImageView) mainView.findViewById(R.id.attend);
        ivSearch = (ImageView) mainView.findViewById(R.id.search_button);
        ivAttend.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        searchBt.setOnClickListener(this);
        boutiqueBt.setOnClickListener(this);
        guessBt.setOnClickListener(this);
        topicBt.setOnClickListener(this);
        bookshelfBt.setOnClickListener(this);
        personBt.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        bg_boutique_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        // The tab 2 button is hidden, so tab 2 can only be opened through setChioceItem(2), for
        // example from a TabIndexEvent.
        topicBt.setVisibility(View.GONE);
        PrefUtil.getBoolean(activity, "bookStore", "first");

        initRxBus();


    }

    /**
     * Only toggles between VISIBLE and INVISIBLE; a dot that is GONE is never changed. A true
     * argument turns a visible dot invisible, and a false argument turns an invisible dot visible.
     */
    public void setTipDotVisiable(boolean isShow) {
        if (tipDot != null) {
            if (isShow) {
                if (tipDot.getVisibility() == View.VISIBLE) {
                    tipDot.setVisibility(View.INVISIBLE);
                }
            } else {
                if (tipDot.getVisibility() == View.INVISIBLE) {
                    tipDot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setContentShown(boolean flag) {
        this.flag = flag;
    }

    public FragmentUser getFragmentUserCerterNew() {
        return userCenter;

    }




    @Override
    public void onDestroy() {
        // Disposing ends the RxBus subscription so events no longer reach this fragment after it
        // is destroyed.
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume for page-duration analytics.
        Analytics.onPageEnd("BookStoreIndex");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("FragmentBookStore", "onResume");
        Analytics.onPageStart("BookStoreIndex");
        currIndex = this.getActivity().getIntent().getIntExtra("currIndex", 0);
        // The "store"/"tip" preference is a one-shot flag: it is cleared right after being read as
        // true, so this branch runs at most once until something sets it again.
        if (PrefUtil.getBoolean(activity, "store",
                "tip")) {
            PrefUtil.putBoolean(activity,
                    "store", "tip", false);
            // readerApplication was set in onCreateView, which runs before onResume.
            if (!readerApplication.tipShown && readerApplication.tipEnabled) {
                setTipDotVisiable(true);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

    }

    private Drawable recommend_dw_ = null;

    /**
     * 点评图标
     */
    private void getRecommendDw_() {
        if (recommend_dw_ == null) {
            recommend_dw_ = this.getResources().getDrawable(R.drawable.great_);
            // A Drawable draws nothing until it has bounds; here they are set to its minimum size
            // so it can be drawn directly.
            recommend_dw_.setBounds(0, 0, recommend_dw_.getMinimumWidth(), recommend_dw_.getMinimumHeight());
        }
    }

    private Drawable recommend_dw = null;

    /**
     * 点评图标
     */
    private void getRecommendDw() {
        if (recommend_dw == null) {
            recommend_dw = this.getResources().getDrawable(R.drawable.great);
            recommend_dw.setBounds(0, 0, recommend_dw.getMinimumWidth(), recommend_dw.getMinimumHeight());
        }
    }


    /**
     * Updates header and tab-button state for a tab index without changing which child fragment is
     * shown.
     */
    private void tabSelected(int index) {
        currIndex = index;
        // Writing the index into the activity intent lets showData and onResume restore it later
        // through getIntExtra.
        activity.getIntent().putExtra("currIndex", currIndex);
        boutiqueBt.setSelected(index == 0);
        guessBt.setSelected(index == 1);
        topicBt.setSelected(index == 2);
        // Indexes 3 and 4 map to the search button and the person button, not to a dedicated tab
        // button.
        personBt.setSelected(index == 4);
        searchBt.setSelected(index == 3);
        String title = "";
        switch (index) {
            case 0:
                Analytics.onEvent(activity, "tab_boutique");
                title = getResources().getString(R.string.index_bookshelf);
                break;
            case 1:
                Analytics.onEvent(activity, "tab_classification");
                title = getResources().getString(R.string.title_bookcity);
                break;
            case 2:
                Analytics.onEvent(activity, "tab_rankinglist");
                title = getResources().getString(R.string.index_guess);
                break;
            case 3:
                Analytics.onEvent(activity, "tab_discovery");
                title = getResources().getString(R.string.class_sort);
                break;
            case 4:
                Analytics.onEvent(activity, "tab_mine");
                title = getResources().getString(R.string.bottom_my);
                break;
            default:
                title = getResources().getString(R.string.app_name);
                break;
        }
        tv_title.setText(title);
        setTitle(index);

        // Tab 4 hides the whole header; every other index shows it.
        if (index == 4) {
            lo_head.setVisibility(View.GONE);
        } else {
            lo_head.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Tab 0 shows the reading time, the attendance and search icons, and the bookshelf button. Tab
     * 1 shows only the search box. Any other index shows only the title text.
     */
    private void setTitle(int index) {
        if (index == 0) {
            tvRead.setVisibility(View.VISIBLE);
            ivAttend.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.VISIBLE);
            bookshelfBt.setVisibility(View.VISIBLE);

            search_layout.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
        } else if (index == 1) {
            tvRead.setVisibility(View.GONE);
            ivAttend.setVisibility(View.GONE);
            ivSearch.setVisibility(View.GONE);

            search_layout.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            bookshelfBt.setVisibility(View.GONE);
        } else {
            tvRead.setVisibility(View.GONE);
            ivAttend.setVisibility(View.GONE);
            ivSearch.setVisibility(View.GONE);
            bookshelfBt.setVisibility(View.GONE);

            search_layout.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the number s inside the formatted read_time string. It assumes s starts at
     * character 4: for s = "120" the color and 24dp size spans cover characters 4 to 7, exclusive.
     */
    private void setTimeColor(String s) {
        String time = StringUtils.getString(R.string.read_time, s);
        SpannableStringBuilder style = new SpannableStringBuilder(time);
        // If the formatted string is shorter than 4 + s.length(), setSpan throws
        // IndexOutOfBoundsException.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa900")), 4, 4 + s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(24, true), 4, 4 + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRead.setText(style);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                //签到
                if (!StringUtils.isEmpty(PrefUtil.getString(activity, "ggid"))) {
                    activity.startActivity(new Intent(activity,
                            UserAttendanceActivity.class));

                } else {
                    Analytics.onEvent(activity, "sign_in_bookshelf");
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    intent.putExtra("frompage", "usercenter");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.attend:
                startActivity(new Intent(getActivity(), UserSignActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bg_boutique_layout:
                // Tapping the guide overlay dismisses it only once: it records the "first" flag,
                // hides the layout and drops the guide view.
                if (bg_boutique_layout.getVisibility() == View.VISIBLE) {
                    PrefUtil.putBoolean(activity, "bookStore", "first", true);
                    bg_boutique_layout.setVisibility(View.GONE);
                    bg_boutique_layout.removeView(bg_boutique_guide);
                    bg_boutique_guide = null;
                }
                break;
            case R.id.search_button:
                startActivity(new Intent(getActivity(), BookSearchNewActivity.class));
                activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                break;

            case R.id.iv_back:
                Analytics.onEvent(activity, "bou_left_self");
                activity.showMainTab();
                break;
            // This button opens tab 3, which holds the FragmentOriginalFiction child.
            case R.id.iv_store_search:
                setChioceItem(3);
                break;
            case R.id.search_layout: {
                Analytics.onEvent(activity, "search_top");
                Intent intent = new Intent(getActivity(), BookSearchNewActivity.class);
                // The current hint text from requestData is passed as the search keyword.
                intent.putExtra("keyword", search_txt.getText().toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                break;
            }
            case R.id.iv_store_bookshelf:

                Analytics.onEvent(activity, "bou_right_self");
                //书架界面
                if (currIndex == 0) {
                    if (bookself != null) {
                        bookself.showOrHideMenu(v);
                    }
                } else {
                    //搜索界面
                    Analytics.onEvent(activity, "search_top", "bookstore_search");
                    Intent intent = new Intent(activity, BookSearchNewActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                }
                break;
            case R.id.person:
                setChioceItem(4);
                break;
            case R.id.bt_index_boutique:
                setChioceItem(0);
                break;
            case R.id.bt_index_guess:
                setChioceItem(1);
                break;
            case R.id.bt_index_topic:
                setChioceItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while bg_boutique_guide is null. Showing it adds the guide view to the layout.
     */
    public void setBgVisiable(boolean isShow) {
        if (bg_boutique_guide != null) {
            if (isShow) {
                bg_boutique_guide.setBackgroundResource(R.drawable.bg_boutique_guide);
                bg_boutique_guide.setVisibility(View.VISIBLE);
                bg_boutique_layout.addView(bg_boutique_guide);
            } else {
                bg_boutique_guide.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only updates the header and buttons through tabSelected; unlike setChioceItem it does not
     * swap the child fragment.
     */
    public void setCurrentTab(int index) {
        tabSelected(index);
    }

    public int getCurrentTab() {
        return currIndex;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 50:
            case 48:
            case 40:
            case 41:
            case 49:
            case 51:
            case 52:
                if (userCenter != null) {
                    userCenter.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 32021:
            case 10001:
            case 10002:
                if (bookSearch != null) {
                    bookSearch.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // 专题
            case 16:
                if (topics != null) {
                    topics.onActivityResult(requestCode, resultCode, data);
                }
                break;

        }
    }


    public void setChioceItem(int index) {
        // All tab switches go through one transaction: hide every existing child, then add or show
        // the chosen one, so exactly one created child is visible afterwards.
        FragmentTransaction transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // A child is added under a tag the first time it is chosen; later it is only shown
                // again, which keeps its state.
                if (bookself == null) {
                    bookself = new FragmentBookself();
                    transaction.add(R.id.content, bookself, "bookself");
                } else {
                    transaction.show(bookself);
                }
                break;
            case 1:
                if (bookCenter == null) {
                    bookCenter = new FragmentBoutique();
                    transaction.add(R.id.content, bookCenter, "boutique");
                } else {
                    transaction.show(bookCenter);
                }
                break;

            case 2:
                if (found == null) {
                    found = new FragmentNewFound();
                    transaction.add(R.id.content, found, "found");
                } else {
                    transaction.show(found);
                }
                break;
            case 3:
                if (classify == null) {
                    classify = new FragmentOriginalFiction();
                    transaction.add(R.id.content, classify, "classify");
                } else {
                    transaction.show(classify);
                }
                break;
            case 4:
                if (userCenter == null) {
                    userCenter = new FragmentUser();
                    transaction.add(R.id.content, userCenter, "userCenter");
                } else {
                    transaction.show(userCenter);
                }

        }
        // An index outside 0 to 4 shows no child, and tabSelected then uses the app name as the
        // title.
        tabSelected(index);
        // commitAllowingStateLoss lets the switch run after the activity has saved its state, for
        // example from an RxBus event, at the cost of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (bookCenter != null) {
            transaction.hide(bookCenter);
        }
        if (classify != null) {
            transaction.hide(classify);
        }
        if (bookself != null) {
            transaction.hide(bookself);
        }
        if (found != null) {
            transaction.hide(found);
        }
        if (userCenter != null) {
            transaction.hide(userCenter);
        }
    }

    /**
     * Maps a tab index to an analytics page name; any other index gives an empty string.
     */
    private String getFragmentName(int index) {
        String flag = "";
        switch (index) {
            case 0:
                flag = "page_boutique";
                break;
            case 1:
                flag = "page_guess";
                break;
            case 2:
                flag = "page_topic";
                break;
            case 3:
                flag = "page_my";
                break;
            case 4:
                flag = "page_search";
                break;
        }
        return flag;
    }

    /**
     * Keeps currIndex and the header in step with the selected position of a pager.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            tabSelected(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

}
