/*
 * Shows one ranking list of books in a RecyclerView and fetches it page by page through RankTask,
 * whose results come back on a Handler. The fragment arguments pick the ranking key and time span
 * in onCreate, which also starts the first page request. The handler appends each non-empty page
 * to bookList and hands it to the adapter. When scrolling reaches the end of the list,
 * onLoadNextPage increments pageNow and requests the next page, guarded by the loading flag that
 * the handler clears. Tapping a book opens BookDetailActivity with that book as an extra.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookRankAdapter;
import com.evrotia.bookv4.recycleview.EndlessRecyclerOnScrollListener;
import com.evrotia.bookv4.recycleview.HeaderAndFooterRecyclerViewAdapter;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.ListFooterHelper;
import unnamed.RankTask;

public class FragmentRank extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	private Activity activity;
	private View rankView;
	private RecyclerView bookListView;
	/**
	 * pageNow is the 1-based page last requested. It is incremented before each next-page request
	 * and stepped back when that page comes back empty, so a later scroll asks for the same page
	 * again.
	 */
	private int pageSize = 10, pageNow = 1;
	private View listFootV;
	private TextView listFootMoreTv;
	private AVLoadingIndicatorView moreLoadingPb;
	/**
	 * loading is set when onLoadNextPage starts a request and cleared only when a non-empty page
	 * arrives; while it is set, further end-of-list events just re-show the footer.
	 */
	private boolean loading, more;
	private BookRankAdapter adapter;
	private int sort;
	private String sortStr, time;
	private List<BookInfo> bookList = new ArrayList<BookInfo>();
	/**
	 * isRefreshing is set by every requestData and cleared when a 1001 message arrives; refreshUI
	 * acts only while it is still set and pageNow is 1.
	 */
	private boolean isRefreshing = false;
	private boolean stateChanged = false;
	private RankTask rankUtil;
	private String rank = "rank";
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arguments are read from getArguments(), so the fragment must be created with a
		// bundle; a null bundle throws NullPointerException here.
		sort = getArguments().getInt("rank_sort");
		time = getArguments().getString("rank_time");
		Log.i(rank, "time-->" + time + ",sort-->" + sort);
		// Maps the numeric sort index to the string key sent to RankTask; an index outside 0 to 7
		// leaves sortStr null.
		switch (sort) {
		case 0:
			sortStr = "newhit";
			break;
		case 1:
			sortStr = "ordermoney";
			break;
		case 2:
			sortStr = "rewards";
			break;
		case 3:
			sortStr = "fantasyrenqi";
			break;
		case 4:
			sortStr = "cityrenqi";
			break;
		case 5:
			sortStr = "throughrenqi";
			break;
		case 6:
			sortStr = "romancerenqi";
			break;
		case 7:
			sortStr = "tuijian";
			break;

		default:
			break;
		}
		// Starts the first fetch as soon as the fragment is created, with pageNow 1 and pageSize
		// 10.
		requestData(pageNow, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rankView = inflater.inflate(R.layout.fragment_rank, container, false);
		// The footer is inflated without a parent, so initView gives it explicit full-width,
		// wrap-content layout params.
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		initView();
		return rankView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	private void initView() {
		bookListView = (RecyclerView) rankView
				.findViewById(R.id.recycle_view);
		listFootMoreTv = (TextView) listFootV
				.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV
				.findViewById(R.id.listview_foot_progress);

		bookListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		listFootV.setLayoutParams(params);
		
		
		listFootMoreTv = (TextView) listFootV
				.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV
				.findViewById(R.id.listview_foot_progress);
		// The rank adapter shares the bookList instance and is wrapped so a footer can be shown;
		// the wrapper, not the inner adapter, is set on the RecyclerView.
		adapter = new BookRankAdapter(getActivity(), bookList, sort);
        mHeaderAndFooterRecyclerViewAdapter=new HeaderAndFooterRecyclerViewAdapter(adapter);
		bookListView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
	    bookListView.setOnScrollListener(mOnScrollListener);
	    
	    adapter.setListener(new BookRankAdapter.RankItemClickListener() {
            
            @Override
            public void onItemClick(int position) {
                // With an empty list nothing opens, and a position equal to bookList.size() is the
                // slot after the last book, which is ignored.
                if (null != bookList && bookList.size() >0){
                    if (position == bookList.size()){
                        return;
                    }

                    Analytics.onEvent(getActivity(), "click_total_rankinglist_book");
                    
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("bookInfo", (Serializable) bookList.get(position));
                    // Uses the same request code as onItemClick, so results from both paths arrive
                    // under one code.
                    startActivityForResult(intent, 0x7D15);
                }
            }
        });
	}
	
	 /**
	  * Called by the endless-scroll listener when the list nears its end. If no page is in flight,
	  * it shows the footer, marks loading and asks for the next page; otherwise it only re-shows
	  * the footer.
	  */
	 private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
		 @Override
         public void onLoadNextPage(View view, int currentPage) {
             
             super.onLoadNextPage(view, currentPage);
     		   	if (!loading) {
     					ListFooterHelper.showLoadingFooter(
     							getActivity(), bookListView , 10, listFootV);
     				loading = true;
     				moreLoadingPb.setVisibility(View.VISIBLE);
     				// Pre-increment: from pageNow 1 this requests page 2 and leaves pageNow at 2,
     				// which the handler steps back to 1 if that page is empty.
     				requestData(++pageNow, pageSize);
     				more = true;
                    stateChanged = false;
    				} else {
    					ListFooterHelper.showLoadingFooter(getActivity(), bookListView,
    							10, listFootV);
    				}
         }
    };
    
	private void refreshUI() {
        // Only the first-page load hides the host's loading view; the cast requires the host
        // activity to be a RankActivity.
        if (isRefreshing && pageNow == 1) {
            if (activity != null && ((RankActivity) activity).loadingView != null) {
                ((RankActivity) activity).loadingView.setVisibility(View.GONE);
            }
        }
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Code 1001 carries a List of BookInfo. A non-empty page is appended and clears
			// loading. An empty list switches the footer to the load-full text and undoes the page
			// increment. A null obj changes only isRefreshing.
			if (msg.what == 1001) {
				if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
					bookList.addAll((List<BookInfo>) msg.obj);
					adapter.setBooks(bookList);
                    loading = false;
					refreshUI();
				} else if (msg.obj != null && ((List<BookInfo>) msg.obj).isEmpty()) {
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					pageNow --;
				}
				isRefreshing = false;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// in a plain Handler.
			return false;
		}
	});

	/**
	 * Each call creates a new RankTask bound to the shared handler; the page parameters shadow the
	 * fields of the same names.
	 */
	private void requestData(int pageNow, int pageSize) {
		isRefreshing = true;
        rankUtil = new RankTask(activity, handler);
        rankUtil.execute(time, sortStr, pageNow, pageSize);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == bookList.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("bookInfo", bookList.get(position));
		intent.setClass(activity, BookDetailActivity.class);
		activity.startActivityForResult(intent, 0x7D15);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);

	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// Derives the page from how many books are loaded: 25 books with pageSize 10 gives 25 / 10
		// + 1 = 3.
		int currentPage = bookList.size() / pageSize + 1;
		requestData(currentPage, pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Requires the last row to be visible, no request in flight, a scroll-state change since
		// the last request, and at least one book, so one gesture triggers at most one page fetch.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRefreshing && stateChanged && bookList.size() > 0) {
			isRefreshing = true;
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			requestData(++pageNow, pageSize);
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change re-arms the next-page request in onScroll.
		stateChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same "rank" tag that is used for logging.
		Analytics.onPageStart(rank);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(rank);
	}

}
