/*
 * Lists the books of one category, filtered by sub-types, sort order, status and word count.
 * Further pages of PAGE_SIZE load as the list is scrolled to its end. Each page comes from a
 * ClassifyBookTask that replies to the main-thread handler with what 25. The handler appends the
 * page, and a short page ends paging. Three popups, one per filter button, change the filter
 * fields and call reload, which cancels the running task and restarts from page 1. Opening with
 * type 1 and a valid position narrows the first load to that sub-type and uses its name as the
 * title.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ClassifySortAdapter;
import com.evrotia.bookv4.recycleview.EndlessRecyclerOnScrollListener;
import com.evrotia.bookv4.recycleview.HeaderAndFooterRecyclerViewAdapter;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.view.ViewLeft;
import com.evrotia.bookv4.view.ViewMiddle;
import com.evrotia.bookv4.view.ViewRight;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.CategorySubType;
import unnamed.CategoryType;
import unnamed.ClassifyBookTask;
import unnamed.ListFooterHelper;

/**
 * 分类书籍列表：按细分类型、排序方式、连载状态和字数筛选一个分类下的书籍，滑到底部加载下一页
 */
public class ClassifySortActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the last-page threshold: a reply shorter than this stops paging.
     */
    private static final int PAGE_SIZE = 10;

    private CategoryType category;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView sortButton;
    private TextView orderButton;
    private TextView filterButton;
    private ClassifySortAdapter sortAdapter;
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
    private View footerView;
    private TextView footerMoreText;
    private AVLoadingIndicatorView footerProgress;

    private PopupWindow sortPopup;
    private PopupWindow orderPopup;
    private PopupWindow filterPopup;
    /**
     * Labels for the order button, indexed by the position ViewMiddle reports.
     */
    private String[] orderNames;

    /**
     * One list shared with the adapter and appended to page by page; reload clears it in place.
     */
    private List<BookInfo> books = new ArrayList<BookInfo>();
    /** 选中的细分类型id，以逗号结尾；为空时不限 */
    private String stypeId = "";
    /** 排序：1 综合 2 最近更新 3 人气 4 字数 */
    private String order = "1";
    /** 状态：0 全部 1 连载 2 完结 */
    private String bookStatus = "0";
    /** 字数：0 全部 1 30万以下 2 30-100万 3 100万以上 */
    private String wordSum = "0";
    /**
     * Starts at 1; the scroll listener increments it before each next-page load.
     */
    private int pageNow = 1;
    /**
     * True from loadBooks until the reply arrives; it keeps the scroll listener from starting a
     * second load.
     */
    private boolean loading;
    /**
     * Cleared when a page comes back short or null, and set again by reload.
     */
    private boolean hasMore = true;
    /**
     * Holds only the most recent task, so that one can be cancelled.
     */
    private ClassifyBookTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_sort);

        Intent intent = getIntent();
        // Must be present, since it is dereferenced just below and by every load.
        category = (CategoryType) intent.getSerializableExtra("data");
        int type = intent.getIntExtra("type", 0);
        int position = intent.getIntExtra("position", 0);

        String title = category.FtypeName;
        // Example: type 1 and position 2 with three sub-types picks the third one, so stypeId
        // becomes its id plus a comma and the title becomes its name. An out-of-range position
        // keeps the category name and applies no sub-type filter.
        if (type == 1 && category.Stype != null && position < category.Stype.size()) {
            CategorySubType subType = category.Stype.get(position);
            stypeId = subType.StypeId + ",";
            title = subType.StypeName;
        }
        initViews(title);
        loadBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        cancelTask();
        super.onDestroy();
    }

    private void initViews(String title) {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(title);
        titleBar.bindLeftBtn(this);

        sortButton = (TextView) findViewById(R.id.classify_sort_bt);
        orderButton = (TextView) findViewById(R.id.classify_order_bt);
        filterButton = (TextView) findViewById(R.id.classify_filter_bt);
        sortButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        orderNames = getResources().getStringArray(R.array.sort_order);

        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflated without a parent, so full-width params are set on the footer explicitly.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);

        sortAdapter = new ClassifySortAdapter(this, books);
        sortAdapter.setOnItemClickListener(new ClassifySortAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions past the current list are ignored.
                if (position >= books.size()) {
                    return;
                }
                Intent intent = new Intent(ClassifySortActivity.this, BookDetailActivity.class);
                intent.putExtra("bookInfo", books.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(sortAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view, int position) {
                super.onLoadNextPage(view, position);
                // Only one load runs at a time, and none after the last page. The page number
                // advances only here, so a skipped call leaves it unchanged.
                if (!loading && hasMore) {
                    ListFooterHelper.showLoadingFooter(ClassifySortActivity.this, recyclerView, PAGE_SIZE, footerView);
                    footerProgress.setVisibility(View.VISIBLE);
                    pageNow++;
                    loadBooks();
                }
            }
        });

        ViewLeft viewLeft = new ViewLeft(this, category);
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String typeIds) {
                // Each popup is dismissed before reload so the refreshed list is visible.
                sortPopup.dismiss();
                stypeId = typeIds;
                reload();
            }
        });
        ViewMiddle viewMiddle = new ViewMiddle(this);
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(int position) {
                orderPopup.dismiss();
                // ViewMiddle positions start at 0 while order codes start at 1, so position 2
                // gives order 3, popularity.
                order = String.valueOf(position + 1);
                orderButton.setText(orderNames[position]);
                reload();
            }
        });
        ViewRight viewRight = new ViewRight(this);
        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
            @Override
            public void getValue(int statusPosition, int countPosition) {
                filterPopup.dismiss();
                // Positions are used directly as codes; for example, status 2 with count 1 means
                // finished and under 300000 words.
                bookStatus = String.valueOf(statusPosition);
                wordSum = String.valueOf(countPosition);
                reload();
            }
        });
        sortPopup = createPopup(viewLeft);
        orderPopup = createPopup(viewMiddle);
        filterPopup = createPopup(viewRight);
    }

    private PopupWindow createPopup(View content) {
        // Focusable and full width. The background drawable lets touches outside, and back,
        // dismiss the popup.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popup.setOutsideTouchable(true);
        return popup;
    }

    /**
     * 筛选条件改变后从第一页重新加载
     */
    private void reload() {
        // The old filter's task is cancelled before the list is cleared and paging restarts.
        cancelTask();
        pageNow = 1;
        hasMore = true;
        books.clear();
        // Handing over the emptied list removes the old rows at once.
        sortAdapter.setBooks(books);
        footerProgress.setVisibility(View.VISIBLE);
        footerMoreText.setText(R.string.consumer_loading);
        loadBooks();
    }

    private void loadBooks() {
        // Set before execute; the handler clears it when the reply arrives.
        loading = true;
        loadTask = new ClassifyBookTask(this, handler, category.FtypeId, stypeId, bookStatus, order, wordSum,
                pageNow, PAGE_SIZE);
        loadTask.execute();
    }

    private void cancelTask() {
        // Skips a task that is already cancelled; cancel(true) may interrupt its background work.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 25 is the ClassifyBookTask reply.
            if (msg.what == 25) {
                loading = false;
                List<BookInfo> list = (List<BookInfo>) msg.obj;
                if (list != null) {
                    books.addAll(list);
                }
                // A null or short page marks the end. For example, 7 books with PAGE_SIZE 10 stops
                // paging and shows the load_full text.
                if (list == null || list.size() < PAGE_SIZE) {
                    hasMore = false;
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(R.string.load_full);
                }
                sortAdapter.setBooks(books);
                // The empty view shows only when no book at all has loaded, not when only a later
                // page comes back empty.
                emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.classify_sort_bt:
                // Each popup drops down under the button that opened it.
                sortPopup.showAsDropDown(v);
                break;
            case R.id.classify_order_bt:
                orderPopup.showAsDropDown(v);
                break;
            case R.id.classify_filter_bt:
                filterPopup.showAsDropDown(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
