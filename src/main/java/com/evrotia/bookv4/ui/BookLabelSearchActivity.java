/*
 * Lists books that match the keyword passed in the "key" extra. Each page comes from a SearchTask
 * run on a new background thread. The task returns its results to handler as message 1002, and the
 * handler appends them to books and refreshes the list and its footer. Once the user has scrolled,
 * reaching the end of the list requests the next page. Tapping a result row opens
 * BookDetailActivity with a BookInfo copied from that row.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.SearchResultAdapter;
import unnamed.BookInfo;
import unnamed.SearchBook;
import unnamed.SearchTask;
import unnamed.Analytics;

public class BookLabelSearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{

	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Holds every page received so far. The adapter is built on this same list, so appending to it
	 * and calling notifyDataSetChanged shows the new rows.
	 */
	private List<SearchBook> books = new ArrayList<SearchBook>();
	private SearchResultAdapter adapter;
	private int pageSize = 20;
	private int pageNum = 1;
	private View footerView;
	/**
	 * List size after the previous refresh. If the size has not changed, the last load added
	 * nothing.
	 */
	private int lastCount = 0;
	/**
	 * Set by any scroll-state change and cleared after each triggered load, so onScroll calls
	 * during layout alone never request a page.
	 */
	private boolean canLoadMore = false;
	private boolean loading;
	private String keyword = "";
	private SearchTask searchTask;
	/**
	 * Running count of received results with dependType 1, passed into each new SearchTask.
	 */
	private int freeCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_label_search);
		keyword = getIntent().getStringExtra("key");
		initViews();
		loadPage(1, pageSize);
	}

	private void initViews()
	{
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.getMiddleTitle().setText(keyword + "");

		footerView = LayoutInflater.from(this).inflate(R.layout.item_foot_search, null);
		progressBar = titleBar.getRightBar();

		listView = (ListView) findViewById(R.id.lv_search_list);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	/**
	 * The search thread reads the pageNum and pageSize fields, so onScroll advances pageNum before
	 * it calls this method.
	 */
	private void loadPage(int pageNum, int pageSize)
	{
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		startSearchThread();

	}

	private void startSearchThread()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The task gets this handler, so its results come back to the handler's thread
				// rather than this worker thread.
				searchTask = new SearchTask(handler, pageNum, pageSize, keyword, "0", freeCount);
				searchTask.search();
			}
		}).start();

	}

	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Only 1002 updates the list, but any message hides the progress bar.
			if (msg.what == 1002)
			{
				loading = false;
				// A null or empty page adds nothing, but the list is still refreshed so the footer
				// can report that no more results came back.
				if (msg.obj != null && !((List<SearchBook>) msg.obj).isEmpty())
				{

					for (SearchBook searchbook : (List<SearchBook>) msg.obj)
					{
						if (searchbook.dependType == 1)
						{
							freeCount++;
						}
					}
					books.addAll((List<SearchBook>) msg.obj);

				}

				refreshList();
			}
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});

	private void refreshList()
	{
		if (adapter == null)
		{
			adapter = new SearchResultAdapter(this, books);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		footerView.setVisibility(View.VISIBLE);
		// First load returns 0 books: 0 equals 0, so the footer says none were found. If it
		// returns 20, lastCount becomes 20; a later empty page leaves the size at 20 and the
		// footer says no more.
		if (lastCount == books.size())
		{

			if (lastCount == 0)
			{
				((TextView) footerView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_none);
			}
			else
			{
				((TextView) footerView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
			}
			listView.setFooterDividersEnabled(false);
		}
		else
		{
			lastCount = books.size();
		}
		// A page shorter than 20 means there is nothing more; for example, 7 first results show
		// "no more" at once.
		if (lastCount > 0 && lastCount < 20)
		{
			footerView.setVisibility(View.VISIBLE);
			((TextView) footerView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
			footerView.setClickable(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.bt_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (adapter != null)
		{
			adapter.reset();
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The footer row is counted in totalItemCount, so this matches when the footer is on
		// screen.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading && canLoadMore)
		{
			loading = true;
			((TextView) view.findViewById(R.id.tv_foot_tips)).setText(R.string.consumer_loading);
			progressBar.setVisibility(View.VISIBLE);
			loadPage(++pageNum, pageSize);
			canLoadMore = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		canLoadMore = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The footer row sits at position books.size() and is excluded here.
		if (position < books.size())
		{
			BookInfo bi = new BookInfo();
			bi.BookId = books.get(position).BookId;
			bi.BookName = books.get(position).BookName;
			bi.Author = books.get(position).Author;
			bi.Webface = books.get(position).Webface;

			Intent in = new Intent(this, BookDetailActivity.class);
			in.putExtra("bookInfo", bi);
			startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Analytics.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Analytics.onPause(this);
	}

}
