/*
 * Paged list of book sections for the channel given by the argument type. showData builds the
 * views and asks for page 1. Pull-to-refresh reloads page 1, and scrolling to the last row asks
 * for the next page; both go through loadPage, which records the page and starts a
 * BoutiqueBooksTask that reports back to handler. The handler clears the list on page 1, appends
 * later pages, and stops paging when a page comes back empty. The loading and hasMore flags keep
 * the scroll listener from requesting twice or past the end.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueNewListAdapter;
import com.evrotia.bookv4.view.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookSection;
import unnamed.BoutiqueBooksTask;
import unnamed.ToastUtils;

/**
 * 频道书城（参数type：0 男生，1 女生，2 出版）：下拉刷新、滑到底部加载下一页的栏目列表
 */
public class FragmentBookBG extends BaseFragment {

    /**
     * Held between onAttach and onDetach and null afterwards, which loadPage checks before
     * starting a task.
     */
    private Activity activity;
    private View mainView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BoutiqueNewListAdapter listAdapter;
    /**
     * The same list instance is handed to the adapter and refilled in place by the handler.
     */
    private List<BookSection> sections = new ArrayList<BookSection>();

    private int type;
    /**
     * Page of the latest request, set before the result arrives, so the handler can use it to tell
     * a first page from a later one.
     */
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept and installed through setContentView once the base
        // fragment's own view exists.
        mainView = inflater.inflate(R.layout.fragment_book_bg, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(mainView);
    }

    @Override
    protected void showData() {
        setContentShown(false);
        initViews();
        loadPage(1, false);
    }

    private void initViews() {
        refreshLayout = (PullRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new BoutiqueNewListAdapter(activity, sections, type);
        recyclerView.setAdapter(listAdapter);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging that an earlier empty page switched off.
                hasMore = true;
                loadPage(1, true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the last adapter row is visible, for example 20 rows with last visible
                // index 19.
                if (layoutManager.findLastVisibleItemPosition() + 1 == listAdapter.getItemCount()
                        && !loading && hasMore) {
                    loadPage(page + 1, false);
                }
            }
        });
    }

    private void loadPage(int pageIndex, boolean refresh) {
        if (activity == null) {
            return;
        }
        // Set before the task starts, so scroll events during the request do not start another
        // one.
        loading = true;
        page = pageIndex;
        new BoutiqueBooksTask(activity, handler, type, pageIndex, refresh).execute();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 110011:
                    setContentShown(true);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    List<BookSection> list = (List<BookSection>) msg.obj;
                    // Page 1 replaces the list, both on the first load and on refresh.
                    if (page == 1) {
                        sections.clear();
                    }
                    // A null or empty page ends paging until the next refresh.
                    if (list == null || list.isEmpty()) {
                        hasMore = false;
                    } else {
                        sections.addAll(list);
                    }
                    listAdapter.setSections(sections);
                    break;
                case 10023:
                    if (activity != null) {
                        ToastUtils.showToast(activity.getString(R.string.error_03_str));
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
