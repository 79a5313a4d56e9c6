/*
 * Lets the user type a keyword, runs a paged book search on a background thread, shows the growing
 * result list, and hands the tapped book back to the calling screen as its result. Submitting
 * resets paging state and asks for page 1, and reaching the list bottom after a user scroll asks
 * for the next page. The worker thread posts replies to the handler, which runs on the main
 * thread; it appends to the shared books list and refreshes the adapter and footer. The loading
 * flag is set when a request starts and cleared on a 1002 reply, so scrolling cannot start
 * overlapping page loads.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.SearchResultAdapter;
import unnamed.BookInfo;
import unnamed.SearchBook;
import unnamed.PrefUtil;
import unnamed.SearchTask;
import unnamed.SearchHistoryDb;
import unnamed.CommonDialog;
import unnamed.Analytics;

/** 搜索 */
public class BookSearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Text of the last submitted search; the worker thread reads it when it builds its task.
	 */
	private String keyword = "";
	/**
	 * Every page's results collect here, and the adapter is built over this same list, so new
	 * entries show after notifyDataSetChanged.
	 */
	private List<SearchBook> books = new ArrayList<SearchBook>();

	private int pageSize = 20;
	/**
	 * Starts at 1, is reset to 1 on each submit, and goes up by one for each bottom-of-list load.
	 */
	private int pageIndex = 1;
	/**
	 * Size of books after the last refresh that grew it; an unchanged size after a reply means
	 * that page brought nothing new.
	 */
	private int loadedCount = 0; // 当前加载的搜索结果数目
	/**
	 * Set by any scroll state change and cleared after one page load, so onScroll calls from
	 * layout alone start no request.
	 */
	private boolean userScrolled = false;
	private boolean autoSearchEnabled;

	private SearchHistoryDb sessionHelper;
	private Animation shakeAnimation;
	private EditText searchInput;
	private ProgressBar progressBar;
	private ImageButton searchButton;
	private ListView resultList;
	private ImageView deleteButton;
	private SearchResultAdapter adapter;
	private View resultView;
	private View footerView;

	private CommonDialog dialog;
	private SearchTask searchTask;
	private boolean loading;
	private List<String> keywords;

	// 计算有关联书籍数目
	private int dependentBookCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		sessionHelper = new SearchHistoryDb(this);
		initViews();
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

	/** Initialize the interface */
	private void initViews() {
		TitleBar bar = TitleBar.from(this);
		bar.bindLeftBtn(this);
		bar.setTitleText(R.string.add_book);

		resultView = findViewById(R.id.lo_search_result);
		// The footer is inflated without a parent and added to the list below, before any adapter
		// is set, so it follows the last book row.
		footerView = LayoutInflater.from(this).inflate(R.layout.item_foot_search, null);

		progressBar = bar.getRightBar();
		searchButton = (ImageButton) findViewById(R.id.ibt_book_search);
		searchInput = (EditText) findViewById(R.id.ed_book_search);
		deleteButton = (ImageView) findViewById(R.id.iv_search_delete);
		resultList = (ListView) findViewById(R.id.lv_search_list);
		resultList.addFooterView(footerView);

		deleteButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new SearchTextWatcher());
		resultList.setOnItemClickListener(this);
		resultList.setOnScrollListener(this);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a key event for Enter submits; editor actions that arrive with a null event
				// are ignored, and returning false leaves default handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					submitSearch();
				}
				return false;
			}
		});
	}

	/**
	 * 搜索
	 * 
	 * @param page
	 *            当前页数
	 * @param count
	 *            每页条数
	 */
	private void searchPage(int page, int count) {
		// The page and count arguments are not read; the task takes pageIndex and pageSize from
		// the fields instead.
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		// 判断开关是否打开
		if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
			runSearchTask("1");
		} else {
			runSearchTask("0");
		}
	}

	private void runSearchTask(final String transcoding) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Field values are read when the thread runs, not when runSearchTask is called.
				searchTask = new SearchTask(handler, pageIndex, pageSize, keyword, transcoding, dependentBookCount);
				searchTask.search();
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its callback runs there;
	 * every message re-enables the search button and hides the progress bar.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			searchButton.setEnabled(true);
			switch (msg.what) {
			case 1000:
				// A null or empty keyword list keeps the one already stored.
				if (msg.obj != null && !((List<String>) msg.obj).isEmpty()) {
					keywords = (List<String>) msg.obj;
				}
				break;

			case 1002:
				// Cleared even when the page is empty, so a later scroll can try again.
				loading = false;
				if (msg.obj != null && !((List<SearchBook>) msg.obj).isEmpty()) {
					for (SearchBook book : (List<SearchBook>) msg.obj) {
						if (book.dependType == 1) {
							// The running count of books with dependType 1 is handed to the next
							// page's task.
							dependentBookCount++;
						}
						Log.i("search", book.BookName);
					}
					books.addAll((List<SearchBook>) msg.obj);
				}

				updateResults();
				break;
			}
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});

	private void updateResults() {
		if (adapter == null) {
			adapter = new SearchResultAdapter(BookSearchActivity.this, books);
			resultList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		resultView.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);

		// 如果加载的一样多，说明没有数据了
		if (loadedCount == books.size()) {
			if (loadedCount == 0) {
				((TextView) footerView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_none);
			} else {
				((TextView) footerView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
			}
			resultList.setFooterDividersEnabled(false);
		} else {
			loadedCount = books.size();
		}

		// The literal 20 matches pageSize, so a first result of, say, 7 books hides the footer and
		// sets its icon and tips by whether the transcoding plugin is installed.
		if (loadedCount > 0 && loadedCount < 20) {
			footerView.setVisibility(View.GONE);
			if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
				((ImageView) footerView.findViewById(R.id.iv_super_search)).setVisibility(View.GONE);
				((TextView) footerView.findViewById(R.id.tv_foot_tips)).setText(R.string.book_search_no_more);
				footerView.setClickable(false);
			} else {
				((ImageView) footerView.findViewById(R.id.iv_super_search)).setVisibility(View.VISIBLE);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

	/** 用于接受超级搜索开关回调 */
	private CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int buttonId) {
			// Button 10001 only dismisses; any other button also opens the plugin list with
			// request code 10001, whose OK result reruns the search in onActivityResult.
			if (buttonId == 10001) {
				dialog.dismiss();
			} else {
				dialog.dismiss();
				Intent intent = new Intent(BookSearchActivity.this, PlugListActivity.class);
				intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
				startActivityForResult(intent, 10001);
			}
		}
	};

	/** 根据用户输入提交搜索 */
	private void submitSearch() {
		// Reset before the empty check, so even an empty submit leaves the next reply counted from
		// zero.
		loadedCount = 0;
		keyword = searchInput.getText().toString();
		// A non-empty keyword clears old results and paging; an empty one shakes the input and
		// shows a toast instead.
		if (!TextUtils.isEmpty(keyword)) {
			books.clear();
			pageIndex = 1;
			dependentBookCount = 0;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			searchPage(1, pageSize);
		} else {
			if (shakeAnimation == null) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
				searchInput.setAnimation(animation);
				searchInput.startAnimation(animation);
			} else {
				searchInput.startAnimation(shakeAnimation);
			}
			Toast.makeText(this, getString(R.string.search_no_input), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;

		case R.id.ibt_book_search:
			submitSearch();
			break;

		case R.id.iv_search_delete:
			// Clearing the text also fires the text watcher, but the books list and adapter are
			// kept.
			searchInput.setText("");
			progressBar.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			adapter.reset();
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 判断是否滚到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && userScrolled) {
			loading = true;
			((ImageView) footerView.findViewById(R.id.iv_super_search)).setVisibility(View.GONE);
			((TextView) list.findViewById(R.id.tv_foot_tips)).setText(R.string.consumer_loading);
			progressBar.setVisibility(View.VISIBLE);
			// Incremented before the request so the worker thread reads the new page number.
			pageIndex++;
			searchPage(pageIndex, pageSize);

			userScrolled = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		userScrolled = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the footer view is not a book
		if (position >= books.size()) {
			return;
		}
		// Only id, name, author and cover are copied into the BookInfo returned under the key
		// data.
		BookInfo book = new BookInfo();
		book.BookId = books.get(position).BookId;
		book.BookName = books.get(position).BookName;
		book.Author = books.get(position).Author;
		book.Webface = books.get(position).Webface;

		Intent data = new Intent();
		data.putExtra("data", book);
		setResult(RESULT_OK, data);
		finish();
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty input hides the delete icon, and hides the results only when there are no
			// books to show.
			if (TextUtils.isEmpty(searchInput.getText().toString())) {
				if (books.isEmpty()) {
					resultView.setVisibility(View.GONE);
				}
				deleteButton.setVisibility(View.GONE);
			} else {
				autoSearchEnabled = false;
				deleteButton.setVisibility(View.VISIBLE);
			}
			searchButton.setEnabled(true);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch matches a fixed request and result code pair: one opens the main screen at
		// index 0 and closes this one, one reruns the search through onClick, and one stores a
		// flag in preferences.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			finish();
		} else if (requestCode == 10001 && RESULT_OK == resultCode) {
			// 调起超级搜索后的回调
			onClick(searchButton);
		} else if (10002 == requestCode && 10003 == resultCode) {
			PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		}
	}
}
