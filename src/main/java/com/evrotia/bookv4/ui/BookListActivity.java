/*
 * Shows one ranking or weekly list of books chosen by the int extra "type", loading pages of
 * BookInfo into a shared list through background tasks and one result handler. initView maps the
 * type to a title, a sort key and an adapter, and loadData then starts the first task.
 * resultHandler replaces or appends the list depending on the appending flag and switches between
 * the list and the empty view. Reaching the end of the list bumps pageIndex and calls loadData
 * again, guarded by the loading flag, which only a non-empty result clears. onResume and onPause
 * report paired analytics page names keyed by the same type.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookListAdapter;
import com.evrotia.bookv4.adapter.ClassifySortAdapter;
import com.evrotia.bookv4.recycleview.EndlessRecyclerOnScrollListener;
import com.evrotia.bookv4.recycleview.HeaderAndFooterRecyclerViewAdapter;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.RankListTask;
import unnamed.ListFooterHelper;
import unnamed.RecommendListTask2;

public class BookListActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private RecyclerView recyclerView;
    private ClassifySortAdapter classifyAdapter;
    private BookListAdapter bookAdapter;

    private View footerView;
    private TextView footerMoreText;
    private AVLoadingIndicatorView footerProgress;

    /**
     * Page size sent to RankListTask and compared with each result: a page shorter than this, e.g.
     * 9 of 15 books, marks the list as fully loaded.
     */
    private int pageSize = 15;

    private String sortKey;
    /**
     * 1-based page number; each end-of-list load increments it before calling loadData, so the
     * first append requests page 2.
     */
    private int pageIndex = 1;

    private TextView titleView;

    private TextView emptyView;

    /**
     * scrolled lets onScroll fire once per scroll gesture; appending tells the handler to add
     * results after the current books instead of replacing them.
     */
    private boolean scrolled;
    private boolean appending;

    /**
     * The single list both adapters are built on; the handler changes it in place and passes it
     * back through setBooks.
     */
    private List<BookInfo> books;

    /**
     * Raw intent type, used only to pick the analytics page name; rankType holds the remapped
     * value that drives loading.
     */
    private int listType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        // initView must run before loadData because it sets rankType, sortKey and the adapters
        // that the handler writes into.
        initView();
        loadData();
        listType = getIntent().getIntExtra("type", 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Types 7, 8, 10 and 11 reach default and start no named page, matching onPause, which
        // ends none for them.
        switch (listType) {
            case 0:
                Analytics.onPageStart("NewBookRisingList");
                break;
            case 1:
                Analytics.onPageStart("CollectingList");
                break;
            case 2:
                Analytics.onPageStart("TopsellingList");
                break;
            case 3:
                Analytics.onPageStart("RewardList");
                break;
            case 4:
                Analytics.onPageStart("MalePopularityList");
                break;
            case 5:
                Analytics.onPageStart("FemalePopularityList");
                break;
            case 6:
                Analytics.onPageStart("AllPopularityList");
                break;
            case 9:
                Analytics.onPageStart("WeeklyBook");
                break;
            default:
                break;
        }
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same names as onResume so each page started there is ended here.
        switch (listType) {
            case 0:
                Analytics.onPageEnd("NewBookRisingList");
                break;
            case 1:
                Analytics.onPageEnd("CollectingList");
                break;
            case 2:
                Analytics.onPageEnd("TopsellingList");
                break;
            case 3:
                Analytics.onPageEnd("RewardList");
                break;
            case 4:
                Analytics.onPageEnd("MalePopularityList");
                break;
            case 5:
                Analytics.onPageEnd("FemalePopularityList");
                break;
            case 6:
                Analytics.onPageEnd("AllPopularityList");
                break;
            case 9:
                Analytics.onPageEnd("WeeklyBook");
                break;
        }
        Analytics.onPause(this);
    }

    /**
     * Remapped type: 1 becomes 2, 9 to 11 keep their value, and every other type becomes 3; it
     * selects the adapter and the loading task.
     */
    private int rankType;
    private void initView() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        books = new ArrayList<BookInfo>();
        titleView = titleBar.getMiddleTitle();

        emptyView = (TextView) findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Footer row handed to ListFooterHelper at the end of the list; its text and progress
        // views show the loading or fully-loaded state.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);

        // Cases 9 to 11 set only the title, so sortKey keeps its prior value, which is null on
        // first creation.
        rankType = getIntent().getIntExtra("type", 0);
        switch (rankType) {
            case 0:
                titleView.setText(R.string.new_book_rank);
                sortKey = "webdayhit";
                break;
            case 1:
                titleView.setText(R.string.book_reanking_collect);
                sortKey = "weballcollect";
                break;
            case 2:
                titleView.setText(R.string.book_reanking_hot);
                sortKey = "dayordermoney";
                break;
            case 3:
                titleView.setText(R.string.book_reanking_praise);
                sortKey = "day_rewards";
                break;
            case 4:
                titleView.setText(R.string.boy_hot_rank);
                sortKey = "boydayhot";
                break;
            case 5:
                titleView.setText(R.string.girl_hot_rank);
                sortKey = "girldayhot";
                break;
            case 6:
                titleView.setText(R.string.all_hot_rank);
                sortKey = "finish";
                break;
            case 7:
                titleView.setText(R.string.fans_rank);
                sortKey = "fansrank";
                break;
            case 8:
                titleView.setText(R.string.vip_rank);
                sortKey = "yuepiao";
                break;
            case 9:
                titleView.setText(R.string.week_book_title);
                break;
            case 10:
                titleView.setText(R.string.boy_finish);
                break;
            case 11:
                titleView.setText(R.string.girl_finish);
                break;
        }

        // Example: type 4 gives rankType 3 and type 1 gives 2, both using BookListAdapter; type 10
        // stays 10 and uses ClassifySortAdapter.
        if (rankType == 1) {
            rankType = 2;
        } else if (rankType == 9) {
            rankType = 9;
        } else if (rankType == 10) {
            rankType = 10;
        } else if (rankType == 11) {
            rankType = 11;
        } else {
            rankType = 3;
        }

        if (rankType == 9 || rankType == 10 || rankType == 11) {
            // Classify lists are shown by ClassifySortAdapter directly, with no footer wrapper.
            classifyAdapter = new ClassifySortAdapter(this, books);
            recyclerView.setAdapter(classifyAdapter);
            recyclerView.setOnScrollListener(endlessScrollListener);
            classifyAdapter.setOnItemClickListener(new ClassifySortAdapter.OnSortItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // A position equal to books.size() lies past the last book and is ignored, so
                    // books.get never goes out of range; the detail screen reports back under
                    // request code 32021.
                    if (BookListActivity.this.books != null && BookListActivity.this.books.size() > 0) {
                        if (pos == BookListActivity.this.books.size()) return;
                        Analytics.onEvent(BookListActivity.this, "click_total_rankinglist_book");
                        Intent i = new Intent(BookListActivity.this, BookDetailActivity.class);
                        i.putExtra("bookInfo", BookListActivity.this.books.get(pos));
                        startActivityForResult(i, 32021);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    }
                }
            });
        } else {
            bookAdapter = new BookListAdapter(this, books, rankType);
            // The wrapper is created only on this branch, so wrapperAdapter stays null for types 9
            // to 11.
            wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(bookAdapter);
            recyclerView.setAdapter(wrapperAdapter);
            recyclerView.setOnScrollListener(endlessScrollListener);
            bookAdapter.setListener(new BookListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (BookListActivity.this.books != null && BookListActivity.this.books.size() > 0) {
                        if (pos == BookListActivity.this.books.size()) return;
                        Analytics.onEvent(BookListActivity.this, "click_total_rankinglist_book");
                        Intent i = new Intent(BookListActivity.this, BookDetailActivity.class);
                        i.putExtra("bookInfo", BookListActivity.this.books.get(pos));
                        startActivityForResult(i, 32021);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    }

                }
            });
        }
    }
    private RankListTask loadTask;
    private RecommendListTask2 weeklyTask;
    private void loadData() {
        // The weekly list comes in a single request: any later page just marks the footer as fully
        // loaded and returns, leaving loading true.
        if (rankType == 9) {
            if (pageIndex > 1) {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(R.string.load_full);
                return;
            }
            weeklyTask = new RecommendListTask2(this, resultHandler, 3);
            weeklyTask.execute();
        } else {
            // Other types page through RankListTask with the current sortKey, pageIndex and
            // pageSize, and the results reach resultHandler.
            loadTask = new RankListTask(this, resultHandler, sortKey, pageIndex, pageSize);
            loadTask.execute();
        }
    }

    /**
     * True while a page request is outstanding; the scroll listeners set it and only a non-empty
     * result clears it.
     */
    private boolean loading;
    @SuppressLint("NewApi")
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @SuppressLint("NewApi")
        @Override
        public boolean handleMessage(Message message) {
            List<BookInfo> list = null;
            // What 18 fills the classify adapter and 537 fills the book adapter; other codes
            // change nothing, and returning false lets the Handler's own handleMessage run as
            // well.
            switch (message.what) {
                case 18:
                    if (message.obj != null) {
                        list = (List<BookInfo>) message.obj;
                        if (list != null && list.size() > 0) {
                            // A first load replaces the list, while an append adds the page after
                            // the existing books so earlier rows keep their positions.
                            if (!appending) {
                                books.clear();
                                books.addAll(0, list);
                                classifyAdapter.setBooks(books);
                            } else {
                                books.addAll(books.size(), list);
                                classifyAdapter.setBooks(books);
                            }
                            loading = false;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // An empty first page shows the empty view; an empty appended page
                            // leaves the current list visible, and loading stays true.
                            if (!appending) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }
                    }
                    break;
                case 537:
                    if (message.obj != null) {
                        list = (List<BookInfo>) message.obj;
                        if (list != null && list.size() > 0) {
                            if (!appending) {
                                books.clear();
                                books.addAll(0, list);
                                bookAdapter.setBooks(books);
                            } else {
                                books.addAll(books.size(), list);
                                bookAdapter.setBooks(books);
                            }
                            // Example: with pageSize 15, a page of 9 books means no later page
                            // exists, so the footer switches to the fully-loaded state.
                            if (list.size() < pageSize) {
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(R.string.load_full);
                            }
                            loading = false;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                        } else {
                            if (!appending) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            // An empty page also marks the footer full; loading is not cleared, so
                            // the end-of-list listener starts no further loads.
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(R.string.load_full);
                        }
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is handled, and it closes the screen; other ids are ignored.
            case R.id.bt_back :
                finish();
                break;

            default :
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same guard as the adapter listeners: a position equal to the list size opens nothing.
        if (books != null && books.size() > 0) {
            if (position == books.size()) return;
            Analytics.onEvent(BookListActivity.this, "click_total_rankinglist_book");
            Intent i = new Intent(this, BookDetailActivity.class);
            i.putExtra("bookInfo", books.get(position));
            startActivityForResult(i, 32021);
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change arms onScroll for one load.
        scrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row is the last item; e.g. first 10 plus 5 visible out of 15
        // total loads the next page.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (!loading) && scrolled) {
            loading = true;
            footerProgress.setVisibility(View.VISIBLE);
            pageIndex++;
            loadData();
            // appending is set after loadData starts, and the handler reads it when the result
            // arrives, so the new page is appended.
            appending = true;
            scrolled = false;
        }
    }

    // loads the next page when the recycler view reaches its end
    private EndlessRecyclerOnScrollListener endlessScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view, int position) {
            super.onLoadNextPage(view, position);
            if(!loading){
                // Both branches show the footer so it stays visible while a request is pending;
                // only the idle branch starts a new page.
                ListFooterHelper.showLoadingFooter(BookListActivity.this, recyclerView, 10, footerView);
                loading = true;
                footerProgress.setVisibility(View.VISIBLE);
                pageIndex++;
                loadData();
                appending = true;
                scrolled = false;
            }else{
                ListFooterHelper.showLoadingFooter(BookListActivity.this, recyclerView, 10, footerView);
            }
        }
    };
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter = null;
}
