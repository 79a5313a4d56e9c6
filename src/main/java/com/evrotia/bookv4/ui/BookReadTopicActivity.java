/*
 * Shows every reader topic for one book: a hot-topic header above a paged list of the latest
 * topics, with a bottom bar and an expression panel for posting a new one. onCreate reads the
 * BookInfo extra, builds the views and starts HotTopicTask and TopicListTask, whose results come
 * back through the shared handler and fill topicList before the adapter is refreshed. Scrolling to
 * the bottom moves pageIndex forward and asks for the next page; the loading and scrolled flags
 * keep this to one request at a time. Likes go through UserRequestTask and posts through
 * VoiceTask, and both need a stored "ggid" preference, or else they open UserLoginActivity.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ExpressionAdapter;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.CustomViewPager;
import com.evrotia.bookv4.widget.FragmentExpression;
import com.evrotia.bookv4.widget.RecordButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookInfo;
import unnamed.HotTopicTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.Analytics;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.TopicInfo;
import unnamed.TopicListAdapter;
import unnamed.TopicListTask;
import unnamed.VoiceTask;
import unnamed.UserRequestTask;

/**
 * 阅读界面-所有评论界面
 */
@SuppressLint("NewApi")
public class BookReadTopicActivity extends BaseFragmentActivity implements TopicListAdapter.OnZanClickListener,
		TopicListAdapter.OnCommentClickListener, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/** 默认显示个数 */
	private int pageSize = 4;

	/** 当前页码 */
	private int pageIndex = 1;

	/** 该本书信息 */
	private BookInfo book;

	/** 是否加载 **/
	private boolean loading = false;

	/** 滚动 **/
	private boolean scrolled = false;
	/** 热门评论的界面 **/
	private View headerView;

	/** 评论数据 */
	private List<TopicInfo> topicList;

	/** 热门评论数据 */
	private TopicInfo hotTopic;

	/** 评论列表 */
	private ListView listView;

	/** 热门评论：用户头像 */
	private ImageView hotUserAvatar;

	/** 热门评论：用户名 */
	private TextView hotUserName;

	/** 热门评论：评论内容 */
	private TextView currentComment;

	/** 热门评论：评论发表日期 */
	private TextView topicDate;

	/** 热门评论：赞总数 */
	private TextView hotZanCount;

	/** 热门评论：评论总数 */
	private TextView hotCommentCount;

	/** 热门评论：赞按钮 */
	private ImageView hotZanButton;

	/** 热门评论：评论按钮 */
	private ImageView hotCommentButton;

	/** 数据加载提示View */
	private View footerView;

	/** 数据加载进度 */
	private AVLoadingIndicatorView footerProgress;

	/** 加载中的进度条 **/
	private ProgressBar progressBar;

	/** 评论列表适配器 */
	private TopicListAdapter adapter;

	/** 表情界面 **/
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/** 表情界面适配器 **/
	private ExpressionAdapter expressionAdapter;

	/** 底部输入框 **/
	private View bottomBar;

	/** 发表按钮 **/
	private Button sendButton;

	/** 录音输入按钮 **/
	private RecordButton recordButton;

	/** 表情输入按钮 **/
	private ImageView expressionButton;

	/** 语音输入转换按钮 **/
	private ImageView recordInputButton;

	/** 评论输入框 **/
	private EditText inputEditText;

	/** 表情布局界面 **/
	private RelativeLayout expressionLayout;

	/** 表情第一页 **/
	private FragmentExpression firstExpressionFragment;

	/** 表情第二页 **/
	private FragmentExpression secondExpressionFragment;

	/** 表情第三页 **/
	private FragmentExpression thirdExpressionFragment;

	/** 表情分页 **/
	private CustomViewPager expressionPager;

	/**
	 * 0 means keyboard input and 1 means the expression panel is up; showExpressionPanel and
	 * hideExpressionPanel set it, and the touch listener and the iv_expression click read it.
	 */
	private int inputMode = 0;

	/** 表情分页点 **/
	private ImageView firstDot;

	/**
	 * Second of the three page dots; updateDots makes exactly one of them dark for a page index of
	 * 0 to 2.
	 */
	private ImageView secondDot;

	private ImageView thirdDot;

	/** 需要显示等级的 **/
	private TextView userLevelView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent must carry a BookInfo under "bookInfo", because loadData reads its BookId
		// right away. topicList is created once here and later handed to TopicListAdapter, so
		// anything added to it shows after notifyDataSetChanged.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_reading_topic);
		book = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		topicList = new ArrayList<TopicInfo>();

		initViews();

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to Analytics; onPause reports the matching pause.
		Analytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	private void loadData() {
		// Both requests start together, and their results can arrive in either order, each routed
		// by msg.what in handler.
		loadHotTopic();
		loadTopics(pageIndex, pageSize);
	}

	private void initViews() {
		// headerView and footerView are inflated here but joined to listView later, by
		// showHotTopic and refreshList.
		TitleBar titlebar = TitleBar.from(this);
		titlebar.bindLeftBtn(this);
		titlebar.setTitleText(R.string.reading_all_topic);

		// Inflated without a parent, so its child views can be looked up now, even though it is
		// added to the list only once a hot topic arrives.
		headerView = LayoutInflater.from(this).inflate(R.layout.item_discuss_head, null);

		listView = (ListView) findViewById(R.id.lv_discuss);
		emptyView = findViewById(R.id.lo_topic_empty);
		hotUserAvatar = (ImageView) headerView.findViewById(R.id.iv_hot_topic_user);
		hotUserName = (TextView) headerView.findViewById(R.id.tv_hot_topic_uname);
		currentComment = (TextView) headerView.findViewById(R.id.tv_current_comment);
		topicDate = (TextView) headerView.findViewById(R.id.tv_topic_date);
		hotZanCount = (TextView) headerView.findViewById(R.id.tv_hot_topic_zan);
		hotCommentCount = (TextView) headerView.findViewById(R.id.tv_hot_topic_comment);
		hotZanButton = (ImageView) headerView.findViewById(R.id.iv_hot_zan);
		hotCommentButton = (ImageView) headerView.findViewById(R.id.iv_hot_topic_comment);
		userLevelView = (TextView) headerView.findViewById(R.id.iv_discuss_user_level);
		// The title bar's right-side progress bar is the loading indicator, and handler hides it
		// on every message.
		progressBar = titlebar.getRightBar();
		bottomBar = findViewById(R.id.lo_publish_bottom);
		expressionButton = (ImageView) findViewById(R.id.iv_expression);
		recordInputButton = (ImageView) findViewById(R.id.iv_record_input);
		inputEditText = (EditText) findViewById(R.id.ed_topic);
		recordButton = (RecordButton) findViewById(R.id.bt_record);
		sendButton = (Button) findViewById(R.id.bt_send);
		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		expressionPager = (CustomViewPager) findViewById(R.id.viewpager);
		firstDot = (ImageView) findViewById(R.id.dot_one);
		secondDot = (ImageView) findViewById(R.id.dot_two);
		thirdDot = (ImageView) findViewById(R.id.dot_three);

		footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (AVLoadingIndicatorView) footerView.findViewById(
				R.id.listview_foot_progress);

		sendButton.setOnClickListener(this);
		hotZanButton.setOnClickListener(this);
		hotCommentButton.setOnClickListener(this);
		hotZanCount.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		hotUserAvatar.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		recordInputButton.setOnClickListener(this);

		inputEditText.addTextChangedListener(new EmptyTextWatcher());
		// While the panel is up (inputMode 1), touching the input field swaps back to the
		// keyboard. Returning false lets the EditText still handle the touch itself.
		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (inputMode == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						hideExpressionPanel();
					}
				}
				return false;
			}
		});
		// 初始化数据
		{
			// Three expression pages are each given their index in the "position" argument and are
			// served to the pager by ExpressionAdapter.
			firstExpressionFragment = new FragmentExpression();
			Bundle args1 = new Bundle();
			args1.putInt("position", 0);
			firstExpressionFragment.setArguments(args1);
			secondExpressionFragment = new FragmentExpression();
			Bundle args2 = new Bundle();
			args2.putInt("position", 1);
			secondExpressionFragment.setArguments(args2);
			thirdExpressionFragment = new FragmentExpression();
			Bundle args3 = new Bundle();
			args3.putInt("position", 2);
			thirdExpressionFragment.setArguments(args3);
			fragments.add(firstExpressionFragment);
			fragments.add(secondExpressionFragment);
			fragments.add(thirdExpressionFragment);
			expressionAdapter = new ExpressionAdapter(getSupportFragmentManager(),
					fragments);
			expressionPager.setAdapter(expressionAdapter);
			// A limit of 2 keeps all three pages alive, since no page has more than two
			// neighbours.
			expressionPager.setOffscreenPageLimit(2);
			expressionPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	/**
	 * Exposes the comment input field outside this activity.
	 */
	public EditText getEditText() {
		return inputEditText;
	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInputFromWindow flips the keyboard's current state, so this opens it only when
		// it is hidden; hideExpressionPanel calls it after showExpressionPanel has hidden the
		// keyboard.
		imm.showSoftInputFromInputMethod(inputEditText.getWindowToken(), 0);
		imm.toggleSoftInputFromWindow(inputEditText.getWindowToken(),
				0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * 显示表情面板
	 */
	private void showExpressionPanel() {
		// Focus stays on the input field while the keyboard is swapped for the panel.
		inputEditText.requestFocus();
		hideSoftKeyboard();
		inputMode = 1;
		expressionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情面板
	 */
	private void hideExpressionPanel() {
		// Undoes showExpressionPanel in reverse order. ADJUST_RESIZE makes the window shrink above
		// the keyboard, so the bottom bar stays in view.
		inputMode = 0;
		expressionLayout.setVisibility(View.GONE);
		inputEditText.requestFocus();
		showSoftKeyboard();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 更新底部点点
	 */
	private void updateDots(int index) {
		// Index 0 to 2 darkens the matching dot and whitens the other two; for example, index 1
		// gives white, dark, white. Any other index leaves the dots unchanged.
		switch (index) {
		case 0:
			firstDot.setBackgroundResource(R.drawable.dark_dot);
			secondDot.setBackgroundResource(R.drawable.white_dot);
			thirdDot.setBackgroundResource(R.drawable.white_dot);
			break;
		case 1:
			firstDot.setBackgroundResource(R.drawable.white_dot);
			secondDot.setBackgroundResource(R.drawable.dark_dot);
			thirdDot.setBackgroundResource(R.drawable.white_dot);
			break;
		case 2:
			firstDot.setBackgroundResource(R.drawable.white_dot);
			secondDot.setBackgroundResource(R.drawable.white_dot);
			thirdDot.setBackgroundResource(R.drawable.dark_dot);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取热门评论
	 */
	private void loadHotTopic() {
		// Hidden by handler on any message, so it can vanish when the first of the two starting
		// results arrives.
		progressBar.setVisibility(View.VISIBLE);
		new HotTopicTask(this, handler, String.valueOf(book.BookId)).execute();
	}

	/**
	 * 获取最新评论列表数据
	 */
	private void loadTopics(int pageIndex2, int pageSized) {
		// Set before the request so onScroll will not start another page; handler's 10002 case
		// clears it.
		loading = true;

		new TopicListTask(this, handler, String.valueOf(book.BookId), pageIndex2, pageSized)
				.execute();
	}

	/*
	 * 显示热门评论
	 */
	private void showHotTopic() {
		// With no hot topic, nothing is filled in and headerView never joins the list.
		if (hotTopic != null) {
			hotUserAvatar = (ImageView) headerView.findViewById(R.id.iv_hot_topic_user);

			hotUserName.setText(hotTopic.userName);
			currentComment.setText(hotTopic.topicContent);
			topicDate.setText(hotTopic.topicTime);
			hotZanCount.setText(String.valueOf(hotTopic.zanCount));
			hotCommentCount.setText(String.valueOf(hotTopic.commentCount));

			// Level 0 hides the badge; otherwise it shows the VIP string followed by the number,
			// so level 3 shows that string plus "3".
			if (hotTopic.userLevel == 0) {
				userLevelView.setVisibility(View.GONE);
			} else {
				userLevelView.setVisibility(View.VISIBLE);
				userLevelView.setText(getResources().getString(R.string.VIP) + hotTopic.userLevel);
			}
			// The header is added only the first time; later calls refresh the adapter instead of
			// adding the header twice.
			if (listView.getHeaderViewsCount() == 0) {

				listView.addHeaderView(headerView);
			} else {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			/**
			 * 加载评论头像信息
			 */
			try {
				// Shows img_default while loading and img_default_failed on error; an exception
				// here is printed, and the text fields set above stay filled.
				Glide.with(this)
						.load(hotTopic.userImage)
						.apply(new RequestOptions().placeholder(R.drawable.img_default).error(
								R.drawable.img_default_failed)).into(hotUserAvatar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新列表
	 */
	private void refreshList() {
		// The empty view shows only when no topics have been loaded.
		if (topicList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		// The first call builds the adapter over topicList and adds the footer before setAdapter,
		// the order older ListView versions require; later calls only notify the adapter.
		if (adapter == null) {
			adapter = new TopicListAdapter(this, topicList, this, this);
			listView.addFooterView(footerView);
			listView.setAdapter(adapter); // 加载数据到界面上
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Dropping queued messages first stops handler from touching views after the activity is
		// gone. The adapter exists only if a topic page ever arrived.
		handler.removeCallbacksAndMessages(null);
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}

	/** 无评论时显示的界面 **/
	private View emptyView;

	/**
	 * 处理异步任务返回结果
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Every message hides the title progress bar, whatever its code.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			// 10001 carries the hot topic as a TopicInfo; a null payload leaves the header
			// untouched.
			case 10001:
				if (msg != null && msg.obj != null) {
					hotTopic = (TopicInfo) msg.obj;
					System.out.println("热话题返回结果---->" + msg.obj);
					showHotTopic();
				}
				break;
			// 10002 carries one page of topics. A page shorter than pageSize marks the end: with
			// pageSize 4, a page of 3 adds 3 topics and sets the footer to load_full. A null
			// payload also sets load_full and steps pageIndex back by one.
			case 10002:
				if (msg != null && msg.obj != null) {
					List<TopicInfo> list = (List<TopicInfo>) msg.obj;
					if (list != null && !list.isEmpty()) {
						topicList.addAll(list);
					}
					if (list.size() < pageSize) {
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(R.string.load_full);
					}
				} else {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(R.string.load_full);
					pageIndex--;
				}
				refreshList();
				onScrollIdle(0);
				// Clearing this lets onScroll ask for the next page again.
				loading = false;
				break;
			case 10004:
				// 10004 is the result of a post. sendButton is re-enabled in both branches because
				// sendTopic disabled it; on success the input is cleared, the topic goes to the
				// top, and the keyboard and panel close.
				sendButton.setEnabled(true);
				if (msg != null && msg.obj != null) {
					inputEditText.setText("");
					addTopic((TopicInfo) msg.obj);
					hideSoftKeyboard();
					expressionLayout.setVisibility(View.GONE);
				} else {
					bottomBar.setEnabled(true);
					Toast.makeText(BookReadTopicActivity.this, getString(R.string.topic_send_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 增加一条
	 */
	private void addTopic(TopicInfo info) {
		// A null info does nothing. The adapter must already exist; bt_send calls sendTopic only
		// once it does. The new topic goes in at index 0, and the list jumps to the top.
		if (info != null) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
			topicList.add(0, info);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			sendButton.setEnabled(true);
			Toast.makeText(this, getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * isTopic true means the header's hot topic, whose count TextView is set directly; false means
	 * a list row, refreshed through the adapter.
	 */
	private void zanTopic(final TopicInfo topic, final boolean isTopic) {
		String ggid = PrefUtil.getString(BookReadTopicActivity.this, "ggid");
		// A missing or empty "ggid" preference counts as logged out and opens UserLoginActivity
		// with frompage "discuss".
		if (ggid == null || ggid.equals("")) {
			Intent intent = new Intent(BookReadTopicActivity.this, UserLoginActivity.class);
			intent.putExtra("frompage", "discuss");
			startActivity(intent);
		} else {
			if (!topic.isZan) {
				// isZan is set before the request, so a second tap while it is pending gets the
				// zan_limited toast instead of a second request. Code 1005 clears it so the user
				// can try again.
				topic.isZan = true;
				// A handler is made for each call and captures this topic and isTopic, so each
				// reply updates the topic that was tapped.
				Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1003:
							// 点赞成功的逻辑：获取赞数再加一
							Log.i("zan", "点赞成功了");
							// The count is raised locally, for example 12 becomes 13, not reloaded
							// from the server.
							topic.zanCount++;
							if (isTopic) {
								hotZanCount.setText(String.valueOf(topic.zanCount));
							} else {
								adapter.notifyDataSetChanged();
							}
							break;
						case 1004:
							Toast.makeText(BookReadTopicActivity.this, getString(R.string.zan_limited),
									Toast.LENGTH_LONG).show();
							break;
						case 1005:
							topic.isZan = false;
							Toast.makeText(BookReadTopicActivity.this, getString(R.string.zan_failed),
									Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
						return false;
					}
				});
				new UserRequestTask(BookReadTopicActivity.this, handler, topic.topicId, ggid).execute();
			} else {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, getString(R.string.zan_limited), 0).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// bt_back is the title bar's left button bound in initViews. bt_send does nothing until
		// the first topic page has created the adapter.
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.iv_hot_topic_comment:
			commentOnclick(hotTopic);
			break;
		case R.id.iv_hot_zan:
		case R.id.tv_hot_topic_zan:
			zanTopic(hotTopic, true);
			break;
		case R.id.bt_send:
			if (adapter != null) {
				sendTopic(inputEditText.getText().toString(), null);
			}
			break;
		case R.id.iv_expression:
			// iv_expression switches between keyboard and panel according to inputMode.
			if (inputMode == 0) {
				showExpressionPanel();
			} else if (inputMode == 1) {
				hideExpressionPanel();
			}
			break;
		default:
			break;
		}
	}

	private void sendTopic(String content, String voicePath) {
		// With no voicePath the text is sent: it must have at least 5 characters, then a login is
		// needed, and only then does VoiceTask get the book id, ggid and text.
		if (StringUtils.isEmpty(voicePath)) {
			String ggid = PrefUtil.getString(BookReadTopicActivity.this, "ggid");
			// For example, "good" (4 characters) gets the tips toast, while "great" (5) moves on
			// to the login check.
			if (content.equals("") || content.length() < 5) {
				Toast.makeText(this, getString(R.string.send_topic_word_tips), 0).show();
			} else if (ggid == null || ggid.equals("")) {
				Intent intent = new Intent(BookReadTopicActivity.this,
						UserLoginActivity.class);
				intent.putExtra("frompage", "discuss");
				startActivity(intent);
			} else {
				if (!content.equals("")) {
					// 收起软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Uses the focused view's window token to close the keyboard before sending.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Stays disabled until handler gets the post result, so one tap sends one
					// post.
					sendButton.setEnabled(false);
					new VoiceTask(handler, String.valueOf(book.BookId), ggid, content).execute();
				}
			}
		} else {
			// With a voicePath, the file at that path is sent instead, with no length or login
			// check.
			new VoiceTask(handler, String.valueOf(book.BookId), "ggid", new File(voicePath))
					.execute();
		}
	}

	private TextView footerMoreText;

	@Override
	public void onBackPressed() {
		// After the default back handling, alpha_in and push_down_out are played as the exit
		// transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change sets scrolled, which onScroll needs before it loads a page, so
		// layout passes before the user touches the list never start a load.
		scrolled = true;
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			if (!loading) {
				onScrollIdle(SCROLL_STATE_IDLE);
			}
			break;
		case SCROLL_STATE_FLING:
			onScrollIdle(SCROLL_STATE_TOUCH_SCROLL);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			onScrollIdle(SCROLL_STATE_TOUCH_SCROLL);
			break;

		}
	}

	private void onScrollIdle(int state) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 判断是否滚动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && scrolled
				&& topicList.size() > 0) {
			loading = true;
			footerMoreText.setText(R.string.consumer_loading);
			footerProgress.setVisibility(View.VISIBLE);
			// Moves forward before the request; handler steps it back if the page comes back null.
			pageIndex++;
			loadTopics(pageIndex, pageSize);
			// Reset so each scroll gesture can ask for at most one page.
			scrolled = false;
		}
	}

	class EmptyTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 表情分页切换时更新底部点点
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the leftmost page on screen, so the dot follows it even in the middle of
			// a swipe.
			updateDots(position);
		}

		@Override
		public void onPageSelected(int position) {

		}
	}

	@Override
	public void OnPlaying(TopicInfo info) {
	}

	@Override
	public void zanOnclick(TopicInfo topic) {
		// A like on a list row refreshes through the adapter rather than the header count.
		zanTopic(topic, false);
	}

	@Override
	public void commentOnclick(TopicInfo topic) {
		// Passes the whole topic as the "topic" extra; the hot topic's comment button also lands
		// here.
		Intent intent = new Intent(BookReadTopicActivity.this, CommentActivity.class);
		intent.putExtra("topic", topic);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header rows first. With the hot header present, position 0 gives index
		// -1 and opens the hot topic, and position 3 gives topic 2. The footer's position gives an
		// index equal to topicList.size() and is ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < topicList.size()) {
			Intent intent = new Intent(BookReadTopicActivity.this, CommentActivity.class);
			if (index < 0) {
				intent.putExtra("topic", hotTopic);
			} else {
				intent.putExtra("topic", topicList.get(index));
			}
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10200 with result 20210 adds the returned topic to the top, and addTopic
		// skips a null extra.
		if (10200 == requestCode) {
			if (20210 == resultCode) {
				addTopic((TopicInfo) data.getSerializableExtra("topic"));
			}
		}
	}
}
