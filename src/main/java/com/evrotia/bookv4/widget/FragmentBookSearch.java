/*
 * Drives a book search screen: a cloud of popular keywords, history-based suggestions while
 * typing, and a paged result list that opens a detail screen when a row is tapped. showData builds
 * the views through initUI, then starts the hot keyword load and the history database copy.
 * Keyword loads and searches run on new threads and report back through handler: message 1000
 * fills the keyword cloud, and 1002 appends a page to searchList and redraws the footer in
 * refreshSearh. Click handlers, the scroll listener and handler all share keyname, pageNow,
 * loading, currentTotal and searchList.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.PlugListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.SearchResultAdapter;
import unnamed.SearchKeyAdapter;
import unnamed.BookInfo;
import unnamed.SearchBook;
import unnamed.SearchKey;
import unnamed.PrefUtil;
import unnamed.HotSearchLoader;
import unnamed.SearchTask;
import unnamed.SearchHistoryDb;
import unnamed.DatabaseCopier;
import unnamed.CommonDialog;
import unnamed.Analytics;

public class FragmentBookSearch extends BaseFragment implements OnClickListener, OnScrollListener, OnItemClickListener {
	private ImageButton searchIbt;
	private EditText searchEd;
	private KeywordsFlow keywordsFlow;
	private ImageView deleteInputIv;
	private ListView searchLv;
	private ListView quickKeyLv;
	/**
	 * Replaced by a new SearchTask on every search thread.
	 */
	private SearchTask searchUtil;
	private HotSearchLoader bookSearchHotKeyUtil;
	private SearchKeyAdapter searchKeyAdapter;
	private SearchResultAdapter searchAdapter;
	private SearchHistoryDb searchKeyDaoUtil;
	/**
	 * Current search term. SearchTask reads it when the worker thread runs, not when the request
	 * is made.
	 */
	private String keyname = "";
	private List<String> hotkeys;
	private List<SearchBook> searchList = new ArrayList<SearchBook>();
	private List<SearchKey> searchKeyList;
	/**
	 * Results asked for per page. refreshSearh compares totals against a literal 20 that matches
	 * this.
	 */
	private int PAGE_SIZE = 20;
	private int pageNow = 1;
	/**
	 * Number of results seen at the previous refresh. If searchList.size() still equals it after a
	 * load, that load added nothing. Every new search resets it to 0.
	 */
	private int currentTotal = 0;
	/**
	 * loading blocks overlapping page requests until message 1002 arrives. stateChanged means the
	 * user has scrolled since the last page request, so layout-only onScroll calls don't trigger
	 * loads.
	 */
	private boolean loading, stateChanged = false;
	private View keyWordView, resultView, footView;
	/**
	 * Set when a hot keyword is tapped, so that the setText it causes doesn't open the suggestion
	 * list. Cleared on the next text change.
	 */
	private boolean isClickHot;
	private Animation animation;
	/**
	 * Incremented once for each hot-key or search message that handler processes.
	 */
	private volatile int count;
	/**
	 * Set in onAttach and cleared in onDetach, so it is null outside that window.
	 */
	private Activity activity;
	public final static int DOWNLOAD_TRANSCODING = 10001;
	public final static int REQUEST_TRANSCODE_ADD_BOOK = 10002;
	public final static int REQUEST_TRANSCODE_ADD_BOOK_SUCCESS = 10003;
	/**
	 * Running total of results with dependType 1, summed in handler over every loaded page and
	 * passed to each new SearchTask.
	 */
	private int transCodingCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is already set here, because onAttach runs before onCreate.
		searchKeyDaoUtil = new SearchHistoryDb(activity);
	}

	private View mainView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The base fragment's own view is returned, and mainView is
		// placed into it in onViewCreated.
		mainView = (View) inflater.inflate(R.layout.book_search_new, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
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

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("bottomSearch");
	}

	@Override
	public void onPause(){
		super.onPause();
		Analytics.onPageEnd("bottomSearch");
	}

	private void initUI() {
		resultView = mainView.findViewById(R.id.lo_search_result);
		keyWordView = mainView.findViewById(R.id.lo_search_hotkey);
		// Footer row that shows status text such as loading, no results or no more. Its visibility
		// and text are set in refreshSearh.
		footView = LayoutInflater.from(activity).inflate(R.layout.item_foot_search, null);
		searchIbt = (ImageButton) mainView.findViewById(R.id.ibt_book_search);
		searchEd = (EditText) mainView.findViewById(R.id.ed_book_search);
		keywordsFlow = (KeywordsFlow) mainView.findViewById(R.id.lo_keywords);
		deleteInputIv = (ImageView) mainView.findViewById(R.id.iv_search_delete);
		searchLv = (ListView) mainView.findViewById(R.id.lv_search_list);
		quickKeyLv = (ListView) mainView.findViewById(R.id.lv_quick_search);

		// Added before any adapter is set on the list.
		searchLv.addFooterView(footView);

		deleteInputIv.setOnClickListener(this);
		searchIbt.setOnClickListener(this);
		searchEd.addTextChangedListener(new SearchTextWatcher());
		searchLv.setOnItemClickListener(this);
		searchLv.setOnScrollListener(this);
	}

	private void requestHotkey() {
		// Loading happens off the main thread. handler is bound to the looper of the thread that
		// built the fragment and receives message 1000.
		new Thread(new Runnable() {
			public void run() {
				bookSearchHotKeyUtil = new HotSearchLoader(handler);
				bookSearchHotKeyUtil.loadHotKeys();
			}
		}).start();
	}

	private void getQuickCacheKeyList(String s) {
		// 获取联想词
		List<SearchKey> quickKeyList = searchKeyDaoUtil.queryKeys(s);
		Log.i("quick", "提示词-->" + quickKeyList.size());
		if (quickKeyList != null && !quickKeyList.isEmpty()) {

			// First call: creates the backing list and adapter and wires the tap listener. Later
			// calls refill the same list, so the adapter sees the new rows.
			if (searchKeyAdapter == null) {
				searchKeyList = new ArrayList<SearchKey>();
				searchKeyList.addAll(quickKeyList);
				searchKeyAdapter = new SearchKeyAdapter(activity, searchKeyList);
				quickKeyLv.setAdapter(searchKeyAdapter);
				quickKeyLv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Reset so that refreshSearh treats the next load as a fresh search.
						currentTotal = 0;
						((InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE)))
								.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						// position indexes searchKeyList, which is the adapter's backing list.
						String keyStr = searchKeyList.get(position).keyStr;
						// setText fires the text watcher, which shows the suggestion list again.
						// That is why quickKeyLv is hidden further down, after this call.
						searchEd.setText(keyStr);
						keyname = keyStr;
						Analytics.onEvent(activity, "search_text", "bottom_hot:"+keyname);
						searchList.clear();
						keyWordView.setVisibility(View.GONE);
						quickKeyLv.setVisibility(View.GONE);
						requestSearch(1, PAGE_SIZE);
					}
				});
			} else {
				searchKeyList.clear();
				searchKeyList.addAll(quickKeyList);
				searchKeyAdapter.notifyDataSetChanged();
			}
			quickKeyLv.setVisibility(View.VISIBLE);
		} else {
			quickKeyLv.setVisibility(View.GONE);
		}

	}

	private void getQuickKeyNetList() {
		// If the history database needs copying, the copy runs on a new thread. Nothing waits for
		// it to finish.
		final SearchHistoryDb searchDb = new SearchHistoryDb(activity);
		if (searchDb.needsCopy()) {
			new Thread(new Runnable() {
				public void run() {
					new DatabaseCopier(activity).copy();
				}
			}).start();
		}
	}

	private void refreshHotKey() {
		// hotkeys is assigned only by handler, and only with a non-empty list.
		if (!hotkeys.isEmpty()) {
			keywordsFlow.setDuration(800l);
			keywordsFlow.setOnItemClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					currentTotal = 0;
					if (v instanceof TextView) {
						isClickHot = true;
						searchEd.setText(((TextView) v).getText().toString());
						keyname = (((TextView) v).getText().toString());
						searchList.clear();
						keyWordView.setVisibility(View.GONE);
						requestSearch(1, PAGE_SIZE);
					}
				}
			});
			feedKeywordsFlow(keywordsFlow, hotkeys);
			keywordsFlow.go2Show(1);
		}
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			keywordsFlow.feedKeyword(list.get(i));
		}
	}

	/**
	 * trancoding is "1" or "0", chosen in requestSearch. pageNow, keyname and transCodingCount are
	 * read when the thread starts.
	 */
	private void getSearchData(final String trancoding) {
		new Thread(new Runnable() {
			public void run() {
				searchUtil = new SearchTask(handler, pageNow, PAGE_SIZE, keyname, trancoding,transCodingCount);
				searchUtil.search();
			}
		}).start();
	}

	private void requestSearch(int pageNow, int size) {
		// pageNow and loading are set before the thread starts, so onScroll can't queue a second
		// request in the meantime.
		this.pageNow = pageNow;
		loading = true;
		if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
			getSearchData("1");
		} else {
			getSearchData("0");
		}
	}

	/**
	 * Example: the first page returns 20 rows. currentTotal goes from 0 to 20 and the footer
	 * stays. A later empty page leaves the size at 20, so it equals currentTotal and the footer
	 * shows "no more". A search with 0 hits gives 0 == 0, so the footer shows "none".
	 */
	private void refreshSearh() {
		if (searchAdapter == null) {
			searchAdapter = new SearchResultAdapter(activity, searchList);
			searchLv.setAdapter(searchAdapter);
		} else {
			searchAdapter.notifyDataSetChanged();
		}

		// 初始化
		resultView.setVisibility(View.VISIBLE);
		footView.setVisibility(View.VISIBLE);

		if (currentTotal == searchList.size()) {
			// 暂无搜索结果
			if (currentTotal == 0) {
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_none);
			}
			// 没有更多
			else {
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_no_more);
			}

			searchLv.setFooterDividersEnabled(false);
		} else {
			// This load added rows, so remember the new total for the next comparison.
			currentTotal = searchList.size();
		}

		// Between 1 and 19 rows means the whole result fits in less than one page. The footer is
		// hidden, but its icon and text are still prepared for the plugin case.
		if (currentTotal > 0 && currentTotal < 20) {

			footView.setVisibility(View.GONE);
			if (ReaderApplication.getInstance().isTranscodingPluginInstalled()) {
				((ImageView) footView.findViewById(R.id.iv_super_search))
						.setVisibility(View.GONE);
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.book_search_no_more);
				footView.setClickable(false);
			} else {
				((ImageView) footView.findViewById(R.id.iv_super_search))
						.setVisibility(View.VISIBLE);
				((TextView) footView.findViewById(R.id.tv_foot_tips))
						.setText(R.string.search_no_more);
				// 超校搜索
				footView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
			case R.id.ibt_book_search:
				currentTotal = 0;
				// The button stays disabled until handler receives a message or the text changes.
				// So after an empty-input tap it remains disabled until the user types.
				v.setEnabled(false);
				keyname = searchEd.getText().toString();
				if (!TextUtils.isEmpty(keyname)) {
					Analytics.onEvent(activity, "search_text", "bottom:"+keyname);
					searchList.clear();
					((InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE)))
							.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					requestSearch(1, PAGE_SIZE);
					keyWordView.setVisibility(View.GONE);
				} else {
					// When the animation field is null, the shake is loaded again on every
					// empty-input tap.
					if (animation == null) {
						Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
						searchEd.setAnimation(shakeAnimation);
						searchEd.startAnimation(shakeAnimation);
					} else {
						searchEd.startAnimation(animation);
					}

					Toast.makeText(activity, activity.getString(R.string.search_no_input), Toast.LENGTH_SHORT).show();
				}
				break;

			// 清除输入框
			case R.id.iv_search_delete:
				searchEd.setText("");
				// Clearing the text also hides the result panel and shows the keyword cloud again.
				v.setVisibility(View.GONE);
				resultView.setVisibility(View.GONE);
				keyWordView.setVisibility(View.VISIBLE);
				keywordsFlow.go2Show(1);
				break;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts among the items, so this is true once the footer row is on screen.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			// Example: page 1 is loaded, the user flings, and stateChanged becomes true. Reaching
			// the end then requests page 2 once. Another page needs a new scroll state change and
			// a finished load.
			if (!loading && stateChanged) {
				loading = true;
				((ImageView) footView.findViewById(R.id.iv_super_search)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_foot_tips)).setText(R.string.consumer_loading);
				// The pre-increment moves pageNow before the request, so page 1 becomes page 2.
				requestSearch(++pageNow, PAGE_SIZE);
				stateChanged = false;
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the footer gives position == size, which is ignored.
		if (position < searchList.size()) {
			// 转码书籍详情
			if (searchList.get(position).dependType == 1) {
				Intent intent0 = new Intent();
				intent0.addCategory(Intent.CATEGORY_DEFAULT);
				intent0.putExtra("bookId", searchList.get(position).BookId);
				intent0.setAction("com.evrotia.transcode.bookdetail");
				PrefUtil.putBoolean(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);
				getParentFragment().startActivityForResult(intent0, REQUEST_TRANSCODE_ADD_BOOK);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
			} else {

				BookInfo bookInfo = new BookInfo();
				bookInfo.BookId = searchList.get(position).BookId;
				bookInfo.BookName = searchList.get(position).BookName;
				bookInfo.Author = searchList.get(position).Author;
				bookInfo.Webface = searchList.get(position).Webface;

				Intent intent = new Intent(activity, BookDetailActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				// 32021 is the request code that onActivityResult matches for the detail screen.
				getParentFragment().startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the detail screen returns 20232, MainActivity is restarted with index 0 and the
		// current activity finishes.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			activity.finish();
		} else if (requestCode == DOWNLOAD_TRANSCODING && Activity.RESULT_OK == resultCode) {
			// After the plugin install returns OK, the search reruns for the text in the box, as
			// if the button had been tapped.
			onClick(searchIbt);
		} else if (REQUEST_TRANSCODE_ADD_BOOK == requestCode && REQUEST_TRANSCODE_ADD_BOOK_SUCCESS == resultCode) {
			// Marks the bookshelf for refresh after a book was added.
			PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		}
	}

	@Override
	protected void showData() {
		// Content stays hidden until the first message to handler calls setContentShown(true).
		setContentShown(false);
		initUI();
		requestData();
	}

	private void requestData() {
		// 热门搜索词
		requestHotkey();
		// 搜索历史补充
		getQuickKeyNetList();
	}

	private CommonDialog dialog;

	class SearchTextWatcher implements TextWatcher {
		private SearchTextWatcher() {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The keyword cloud comes back only when no results are held. Otherwise the old
			// results stay visible.
			if (TextUtils.isEmpty(searchEd.getText().toString())) {
				if (searchList.isEmpty()) {
					keyWordView.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.GONE);
				}

				deleteInputIv.setVisibility(View.GONE);
				quickKeyLv.setVisibility(View.GONE);
			} else {
				// Text set from a hot keyword tap skips the suggestion query once.
				if (!isClickHot) {
					quickKeyLv.setVisibility(View.VISIBLE);
					getQuickCacheKeyList(searchEd.getText().toString());
				}
				isClickHot = false;
				deleteInputIv.setVisibility(View.VISIBLE);
			}
			// Any edit re-enables the search button that onClick disabled.
			searchIbt.setEnabled(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private CommonDialog.OnDialogClickListener dialogClickListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int eventType) {
			// Event 10001 only dismisses. Any other event opens the plugin list, whose OK result
			// reruns the search through onActivityResult.
			if (eventType == 10001) {
				dialog.dismiss();
			} else {
				dialog.dismiss();
				Intent intent = new Intent(activity, PlugListActivity.class);
				intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
				getParentFragment().startActivityForResult(intent, DOWNLOAD_TRANSCODING);
			}
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message mgs) {
			// Every message re-enables the search button, whether or not the load succeeded.
			searchIbt.setEnabled(true);
			switch (mgs.what) {
				case 1000: // 热门搜索词获取成功
					// A null or empty keyword list leaves hotkeys and the cloud as they were.
					if (mgs.obj != null && !((List) mgs.obj).isEmpty()) {
						hotkeys = (List) mgs.obj;
						refreshHotKey();
					}
					count++;
				break;
				case 1002: // 搜索成功
					loading = false;
					// An empty page adds nothing. refreshSearh then finds the size unchanged and
					// shows the end-of-results text.
					if (mgs.obj != null && !((List<SearchBook>) mgs.obj).isEmpty()) {
						for (SearchBook book : ((List<SearchBook>) mgs.obj)){
                            if (book.dependType==1){
                                transCodingCount++;
                            }
							Log.i("search", book.BookName);
                        }
						searchList.addAll((List<SearchBook>) mgs.obj);
					}
					refreshSearh();
					count++;
				break;
			}
			setContentShown(true);
			// Returning false lets Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
