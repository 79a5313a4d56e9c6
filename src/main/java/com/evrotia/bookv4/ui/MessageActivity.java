/*
 * Shows the signed-in user's messages in a paged RecyclerView list, and sends users with no stored
 * "ggid" to the login screen instead. Each page is fetched by a new PagedListTask with the current
 * page and pageSize. Results come back through handleMessage on this activity's Handler, which
 * appends them, updates the footer and clears the app's unread markers. The loading flag and page
 * counter are shared between the scroll listener, which advances the page, and handleMessage,
 * which releases the flag, so scroll-triggered requests happen only while loading is false.
 * Deleting a message removes the row locally before BookInfoTask2 is started with the comment id.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.MessageAdapter;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.recycleview.EndlessRecyclerOnScrollListener;
import com.evrotia.bookv4.recycleview.HeaderAndFooterRecyclerViewAdapter;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageItem;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.BookInfoTask2;
import unnamed.PagedListTask;
import unnamed.ListFooterHelper;
import unnamed.Analytics;

public class MessageActivity extends BaseActivity implements Callback,
		OnClickListener, AbsListView.OnScrollListener {

	private final static String TAG = MessageActivity.class.getSimpleName();

	private RecyclerView recyclerView;
	private MessageAdapter adapter;
	private LinearLayout errorView;
	private ProgressBar progressBar;

	private PagedListTask loadTask;
	private BookInfoTask2 deleteTask;

	private View footerView;
	private TextView footerText;
	private AVLoadingIndicatorView footerProgress;

	/**
	 * True from the start of a request until handleMessage receives a non-empty page; an empty or
	 * failed result leaves it true, which stops any further scroll-triggered loads.
	 */
	private boolean loading;
	/**
	 * Set by onScroll when the last row is visible, then read and cleared by onScrollStateChanged.
	 */
	private boolean reachedEnd;

	/**
	 * 1-based page number sent to PagedListTask; it is incremented before each next-page request
	 * and stepped back by one when a later page fails.
	 */
	private int page = 1;
	/**
	 * Also the end-of-list threshold: a page shorter than this means there is nothing more to
	 * fetch.
	 */
	private int pageSize = 10;// 设置每页请求的条数

	/**
	 * Accumulates rows across pages; handleMessage appends to it and deleteMessage removes from
	 * it.
	 */
	private List<MessageItem> messages = new ArrayList<MessageItem>();

	private ReaderApplication application;
	private Handler handler;

	private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);

		String ggid = PrefUtil.getString(MessageActivity.this, "ggid");
		Log.e(TAG, "ggid:" + ggid);
		// With no stored id the activity opens login, finishes and returns before the handler and
		// views are built, so none of the other fields are set on this path.
		if (StringUtils.isEmpty(ggid)) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("frompage", "messageActivity");
			startActivity(intent);
			finish();
			return;
		}

		handler = new Handler(this);
		initViews();

		// Set before the first request so the scroll listener cannot start a second request while
		// page 1 is in flight.
		loading = true;
		loadMessages();

		// Read after the first request starts; handleMessage uses it, and messages posted to this
		// main-thread Handler are handled only after onCreate returns.
		application = (ReaderApplication) getApplication();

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

	private void initViews() {

		findViewById(R.id.bt_back).setOnClickListener(MessageActivity.this);

		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		errorView = (LinearLayout) findViewById(R.id.net_error);

		// Inflated with no parent, so layout params are set by hand; it stays GONE until a
		// next-page load shows it.
		footerView = LayoutInflater.from(MessageActivity.this).inflate(
				R.layout.item_pull_footer, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		footerView.setLayoutParams(lp);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (AVLoadingIndicatorView) footerView
				.findViewById(R.id.listview_foot_progress);
		footerView.setVisibility(View.GONE);

		adapter = new MessageAdapter(this, messages);
		// 设置Header、Footer的RecyclerView必须用这个类封装一下
		headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
		recyclerView.setAdapter(headerFooterAdapter);

		recyclerView.setOnScrollListener(scrollListener);

		adapter.setListener(new MessageAdapter.OnMessageItemClickListener() {});
		recyclerView.setOnScrollListener(scrollListener);
		// The list is replaced after the adapter is built; refreshAdapter hands the current list
		// to the adapter, which is how appended pages reach it.
		messages = new ArrayList<MessageItem>();
	}

	private void loadMessages() {
		loadTask = new PagedListTask(this, handler);
		// The request is [page, pageSize], for example [2, 10] for the second page.
		loadTask.execute(new Integer[]{page, pageSize});

	}

	private void refreshAdapter() {
		adapter.setMessages(messages);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels a delete that is still in progress before leaving the screen.
		if (null != deleteTask && !deleteTask.isCancelled())
			deleteTask.cancel(true);
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Hidden for every result, success or failure.
		progressBar.setVisibility(View.GONE);

		if (msg.obj != null) {
			List<MessageItem> msgs = (List<MessageItem>) msg.obj;
			if (msgs != null && msgs.size() > 0) {

				this.messages.addAll(msgs);

				// Example: with pageSize 10, a page of 7 rows switches the footer to "load full",
				// while a page of exactly 10 keeps it loading because more may exist.
				if (msgs.size() < pageSize) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText(R.string.load_full);
				}

				refreshAdapter();

				// A successful page sets the tip flags in the "message" and "store" preference
				// files and resets the unread state held on the application.
				PrefUtil.putBoolean(MessageActivity.this, "message", "tip1", true);
				PrefUtil.putBoolean(MessageActivity.this, "message", "tip2", true);
				PrefUtil.putBoolean(MessageActivity.this, "store", "tip", true);

				application.hasUnread = false;
				application.unreadCountText = "0";

				loading = false;
			} else {
				// An empty list means the request went past the last page; the footer shows "full"
				// and loading is not reset.
				footerProgress.setVisibility(View.GONE);
				footerText.setText(R.string.load_full);
			}

		} else {

			// A null result is a failure: with rows already shown it is treated as the end and the
			// page is stepped back (page 3 fails, page becomes 2); with no rows the list is
			// swapped for the error view.
			if (this.messages.size() > 0) {

				footerProgress.setVisibility(View.GONE);
				footerText.setText(R.string.load_full);
				if (page > 1) {
					page--;
				}
			} else {
				recyclerView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}

		}

		return false;
	}

	/**
	 * 删除消息
	 */

	public void deleteMessage(int position, String commentId) {

		// The position must be a valid index into messages; the row goes away at once, and the
		// server delete runs afterwards with no result handled here.
		this.messages.remove(position);
		adapter.setMessages(messages);

		deleteTask = new BookInfoTask2(this);

		deleteTask
				.execute(new String[]{commentId});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// A duration of 1 is Toast.LENGTH_LONG; the toast shows for any request code that
			// returns RESULT_OK.
			Toast.makeText(this, getString(R.string.comment_send_success), 1)
					.show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.debug(TAG, "scrollState:" + scrollState);
		// Loads the next page only when scrolling has stopped, the last row is visible, no load is
		// running and at least one message exists; reachedEnd is then cleared so the same stop
		// does not fire twice.
		if (scrollState == SCROLL_STATE_IDLE && reachedEnd && !loading
				&& messages.size() > 0) {
			loading = true;
			footerView.setVisibility(View.VISIBLE);
			footerText.setText(R.string.consumer_loading);
			footerProgress.setVisibility(View.VISIBLE);
			page++;
			loadMessages();
			reachedEnd = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: first 5, visible 5, total 10 gives true; a total of 0 is excluded, so an empty
		// list never counts as the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0) {
			reachedEnd = true;
		} else {
			reachedEnd = false;
		}
		Logger.debug(TAG, "hasFit:" + reachedEnd);
	}

	private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
		@Override
		public void onLoadNextPage(View view, int pageNumber) {
			super.onLoadNextPage(view, pageNumber);
			// pageNumber is ignored and the activity's own page counter is used; while a load is
			// in flight only the footer is shown again, with no second request.
			if (loading == false) {

				// 添加上拉刷新效果
				ListFooterHelper.showLoadingFooter(MessageActivity.this, recyclerView, 10,
						footerView);

				loading = true;

				footerView.setVisibility(View.VISIBLE);
				footerText.setText(R.string.consumer_loading);
				footerProgress.setVisibility(View.VISIBLE);

				page++;
				loadMessages();
			} else {
				ListFooterHelper.showLoadingFooter(MessageActivity.this, recyclerView, 10,
						footerView);
			}

		}
	};

}
