/*
 * Builds the discovery tab: a fixed four-item shortcut grid on top and a paged list of topics
 * below it. The topic rows are inflated by hand into a LinearLayout. showData, a BaseFragment
 * hook, requests the current page through TopicPageTask. The handler's code 305 branch appends
 * each page to datas, or replaces it after a pull-to-refresh, and then redraws every row with
 * addView. Scrolling asks for the next page through onScroll, and isRefreshing keeps a second
 * request from starting while one is pending or after the last page. The activity field is valid
 * only between onAttach and onDetach.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.MultiItemTypeAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.ui.BookListActivity;
import com.evrotia.bookv4.ui.DiscountListActivity;
import com.evrotia.bookv4.ui.ListenAreaActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.TopicRingActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UpdateInfo;
import unnamed.BookInfo;
import unnamed.ApiResponse;
import unnamed.TopicInfo;
import unnamed.TopicItem;
import unnamed.AppPaths;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.TopicPageTask;
import unnamed.TypedIdRequestTask;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 新发现主页面
 *
 */
public class FragmentNewFound extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ControlableScrollView.OnScrollListener {

    /**
     * Set in onAttach and cleared in onDetach. addView returns early while it is null.
     */
    private Activity activity;
    private View mainView;
    private RecyclerView recyclerView;
    private CommonAdapter<BookInfo> commonAdapter;
    private List<BookInfo> list = new ArrayList<>();
    private PullRefreshLayout layout;
    /**
     * Set by pull-to-refresh so the next non-empty page replaces the loaded topics instead of
     * being appended.
     */
    private boolean isClear;

    /**
     * Both dimensions are computed once in initView from the screen width.
     */
    private int iv_width; // 图片宽度
    private int iv_height; // 图片高度

    private int pageSize = 10; // 设置每页个数
    /**
     * Incremented by onScroll before each request and decremented again when a page comes back
     * null.
     */
    private int pageNow = 1; // 设置当前所在页数

    private ControlableScrollView scrollView;
    private LinearLayout listView;
    /**
     * Holds every topic loaded so far across pages. addView redraws the whole list from it.
     */
    private ArrayList<TopicItem> datas = new ArrayList<TopicItem>();
    private View emptyView; // 没有互动时显示
    private View listFootV;
    private TextView listFootMoreTv;
    private AVLoadingIndicatorView moreLoadingPb;
    /**
     * Blocks scroll paging while true. It is set before each request and cleared only when a
     * non-empty page arrives, so it stays true after a null or empty page.
     */
    private boolean isRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both views are inflated without a parent. The main view is handed to BaseFragment in
        // onActivityCreated, and the footer is attached under the rows by addView.
        mainView = inflater.inflate(R.layout.fragment_new_found, null);
        listFootV = inflater.inflate(R.layout.item_pull_footer, null);
        initView();
        // Returns the base class view instead of mainView, which is installed later through
        // setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mainView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPause under the same key.
        Analytics.onPageStart("new_found");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("new_found");
    }

    @Override
    protected void showData() {
        // Marks the content as shown, then fetches the page in pageNow, which is 1 on first
        // display.
        setContentShown(true);
        requestData();
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its code, schedules setContentShown(true) half a second
            // later.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setContentShown(true);
                    handler.removeCallbacks(this);
                }
            }, 500);
            switch (msg.what) {
                case 35:
                    if (msg.obj != null) {
                        List lists =
                                (List) msg.obj;
                        initData(lists);
                    }
                    break;

                // A page of topics. The pull-to-refresh spinner is stopped first, whether or not
                // the page arrived.
                case 305:
                    layout.setRefreshing(false);
                    if (msg != null && msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<TopicItem> list = (List<TopicItem>) msg.obj;
                        if (list != null && !list.isEmpty()) {
                            // isClear is consumed only by a non-empty page. A refresh that returns
                            // nothing keeps the old topics.
                            if (isClear) {
                                isClear = false;
                                datas.clear();
                            }
                            datas.addAll(list);
                            addView(datas);
                            isRefreshing = false;
                        }
                        // A short page means there are no more pages. With pageSize 10, a page of
                        // 7 topics hides the spinner and shows the load_full text. An empty page
                        // takes this branch as well.
                        if (list.size() < pageSize) {//no more date
                            moreLoadingPb.setVisibility(View.GONE);
                            listFootMoreTv.setText(R.string.load_full);
                        }
                    } else {
                        // A null result is treated like the end of the list. Paging is blocked,
                        // and the page number is stepped back, so a failed request for page 4
                        // leaves pageNow at 3.
                        isRefreshing = true;
                        moreLoadingPb.setVisibility(View.GONE);
                        listFootMoreTv.setText(R.string.load_full);
                        pageNow--;
                    }
                    // Shows or hides the empty placeholder from datas after either branch.
                    refreshDiscussListUI();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void setData() {
        // Reads four titles and four drawables from resource arrays, so both arrays need at least
        // four entries.
        List<String> title = Arrays.asList(activity.getResources().getStringArray(
                R.array.found_title));
        TypedArray imgUrl = activity.getResources().obtainTypedArray(R.array.found_img);
        for (int i = 0; i < 4; i++) {
            BookInfo bookInfo = new BookInfo();
            bookInfo.BookName = title.get(i);
            // BookId holds a drawable resource id here, not a book id. It is 0 if the entry is not
            // a resource.
            bookInfo.BookId = imgUrl.getResourceId(i, 0);
            list.add(bookInfo);
        }
        // The TypedArray must be recycled once its ids are copied out.
        imgUrl.recycle();
    }

    private void initView() {
        setData();
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        // Four columns, so the four shortcuts fill a single row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 4));
        commonAdapter = new CommonAdapter<BookInfo>(activity, R.layout.item_found_new_top, list) {
            @Override
            protected void convert(ViewHolder holder, BookInfo bookInfo, int position) {
                holder.setText(R.id.tv_index, bookInfo.BookName);
                holder.setImageResource(R.id.image, bookInfo.BookId);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The positions match the order built in setData. Items 0 and 1 open WebActivity
                // with a page id, URL and title, item 2 opens the discount list, and item 3 opens
                // the listen area.
                Intent intentOne = null;
                switch (position) {
                    case 0:
                        intentOne = new Intent(activity, WebActivity.class);
                        intentOne.putExtra("pageid", 7);
                        intentOne.putExtra("url", "http://activities.example/apkinfo/ActivityInf/activityList");
                        intentOne.putExtra("title", getString(R.string.more_activity));
                        break;
                    case 1:
                        intentOne = new Intent(activity, WebActivity.class);
                        intentOne.putExtra("pageid", 10);
                        intentOne.putExtra("url", "http://welfare.example/xuan/index.php?m=ApkWelfare&a=index&wsto=0");
                        intentOne.putExtra("title", getString(R.string.activity_tip1));
                        break;
                    case 2:
                        intentOne = new Intent();
                        intentOne.setClass(activity, DiscountListActivity.class);
                        break;
                    case 3:
                        intentOne = new Intent();
                        intentOne.setClass(activity, ListenAreaActivity.class);
                        break;
                    default:
                        break;
                }
                FragmentNewFound.this.startActivity(intentOne);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

        });
        recyclerView.setAdapter(commonAdapter);

        // Each topic image is 5/18 of the screen width with a 20:13 aspect ratio. On a 1080 px
        // wide screen that gives 300 by 195.
        iv_width = AppPaths.getInstance(getActivity()).getScreenWidth() * 5 / 18;
        iv_height = iv_width * 13 / 20;


        layout = (PullRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh resets to page 1, marks the next result to replace the list, and blocks
        // scroll paging until it returns.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isClear = true;
                isRefreshing = true;
                pageNow = 1;
                new TopicPageTask(getActivity(), handler, pageNow, pageSize).execute();
            }
        });


        scrollView = (ControlableScrollView) mainView.findViewById(
                R.id.topic_scrollview);
        listView = (LinearLayout) mainView.findViewById(R.id.my_listview);
        emptyView = mainView.findViewById(R.id.lo_topic_empty);

        // The footer widgets come from the separately inflated footer, not from mainView.
        listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (AVLoadingIndicatorView) listFootV.findViewById(R.id.listview_foot_progress);
        // Scroll callbacks drive the loading of further pages through onScroll.
        scrollView.setOnScrollListener(this);


    }

    private void initData(List<UpdateInfo> list) {
    }

    private void requestData() {
        new TopicPageTask(getActivity(), handler, pageNow, pageSize).execute();
    }

    public void commentOnclick(TopicInfo topicInfo) {
    }

    public void zanOnclick(TopicInfo topicInfo) {
    }

    /**
     * Sets isRefreshing before starting the request, so repeated scroll callbacks cannot start a
     * second one. It does nothing when the fragment is detached.
     */
    private void getDiscussList(int pageNow, int pageSize) {
        if (getActivity() != null) {
            isRefreshing = true;
            new TopicPageTask(getActivity(), handler, pageNow, pageSize).execute();
        }
    }

    /**
     * Decided from datas, so a failed page after a successful one keeps the list visible.
     */
    private void refreshDiscussListUI() {
        if (datas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole list each time. It removes all rows, inflates one row per topic in order,
     * and then re-adds the footer. The work therefore grows with every page loaded.
     */
    private void addView(List<TopicItem> lists) {
        if (activity == null) {
            return;
        }
        if (listView.getChildCount() > 0) {
            listView.removeAllViews();
        }
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                final TopicItem topic = lists.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.item_found_list, null);
                View itemLayout = view.findViewById(R.id.layout_item);
                final RelativeLayout zanLayout = (RelativeLayout) view.findViewById(R.id.lo_item_zan);
                RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.lo_item_comment);
                final ImageView commentIcon = (ImageView) view.findViewById(R.id.iv_item_comment);
                ImageView topicImage = (ImageView) view.findViewById(R.id.topic_img);
                TextView unameText = (TextView) view.findViewById(R.id.tv_item_hot_topic_uname);
                TextView dateText = (TextView) view.findViewById(R.id.tv_item_topic_date);
                final TextView zanTv = (TextView) view.findViewById(R.id.tv_item_zan);
                TextView commentText = (TextView) view.findViewById(R.id.tv_item_comment);
                // The image takes its size from iv_width and iv_height. The top margin is 15 raw
                // pixels, as layout params use pixels.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topicImage.getLayoutParams();
                params.width = iv_width;
                params.height = iv_height;
                params.topMargin = 15;
                topicImage.setLayoutParams(params);
                listView.addView(view);

                // Tapping a row opens that topic's page by its id and records a click event.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(activity, "click_total_topics");
                        Intent intent = new Intent(activity, TopicRingActivity.class);
                        intent.putExtra("topicId", topic.id);
                        startActivity(intent);
                    }
                });

                // Liking needs a stored "ggid". Without one, the login screen opens with frompage
                // set to "reward".
                zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uid = PrefUtil.getString(getActivity(), "ggid");
                        if ((uid != null) && !uid.equals("")) {
                            // The topic id is sent as a string together with the value 1. The
                            // result is handled by a one-off handler that updates this row's like
                            // count.
                            new TypedIdRequestTask(activity, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg != null && msg.obj != null) {
                                        ApiResponse res = (ApiResponse) msg.obj;
                                        int count = 0;
                                        try {
                                            JSONObject j = new JSONObject(res.Content);
                                            // The "data" integer from the response is added to the
                                            // displayed count. If parsing fails, the increment
                                            // stays 0.
                                            count = j.getInt("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Adds to whatever the row shows. For example, 12 likes
                                        // plus a returned 1 displays 13. The text must stay
                                        // numeric, as set from praise_num below.
                                        count = Integer.parseInt(zanTv.getText().toString()) + count;
                                        zanTv.setText(count + "");
                                    }
                                    return false;
                                }
                            }), topic.id + "", 1).execute();
                        } else {
                            Intent it = new Intent(activity, UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            it.putExtras(bundle);
                            startActivity(it);
                        }
                    }
                });

                // The image is shown only when a URL is present, and the same default drawable
                // serves as placeholder and error image.
                if (!StringUtils.isEmpty(topic.topimage_url)) {
                    topicImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(topic.topimage_url).apply(new RequestOptions().placeholder(R.drawable.img_default_2).error(R.drawable.img_default_2)).into(topicImage);
                } else {
                    topicImage.setVisibility(View.GONE);
                }

                unameText.setText(topic.topic_name);
                zanTv.setText(topic.praise_num + "");
                commentText.setText(topic.review_num + "");
            }
        }
        // The footer appears only once at least one topic has loaded.
        if (datas.size() > 0) {
            listView.addView(listFootV);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_my_class:
                Analytics.onEvent(activity, "click_mybooklist");
                intent = new Intent(activity, TopicActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            case R.id.bt_activity:
                break;
            case R.id.bt_week_book:
                Analytics.onEvent(activity, "click_weeklybook");
                intent = new Intent(activity, BookListActivity.class);
                intent.putExtra("type", 9);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
                break;
            default:
                break;
        }
    }

    /**
     * position indexes datas directly. The topic object is passed under "topic", not under the
     * "topicId" extra used by row taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, TopicRingActivity.class);
        intent.putExtra("topic", datas.get(position));
        startActivity(intent);
    }

    @Override
    public void onScroll(ControlableScrollView view) {
        // Each scroll callback while no request is pending advances pageNow by one and requests
        // that page.
        if (!isRefreshing) {
            moreLoadingPb.setVisibility(View.VISIBLE);
            getDiscussList(++pageNow, pageSize);
        }
    }

}
