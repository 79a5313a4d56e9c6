/*
 * Builds a topic page from four sections: a rotating head, hot topics, a guess-you-like block and
 * the list of topics the user has joined. Each resume starts four tasks that share one handler.
 * Each task's reply comes back as a message whose what code picks the holder or adapter to update.
 * Joined topics are copied into myTopicList, which both the list adapter and the item click index
 * into. initUI must run before any reply arrives, because the handler uses the holders it creates.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.view.ListViewForScrollView;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookItem3;
import unnamed.GuessTopicsHolder;
import unnamed.HotTopicsHolder;
import unnamed.Logger;
import unnamed.NewTopicHeadHolder;
import unnamed.RecommendFeedTask;
import unnamed.RecommendHotTask;
import unnamed.RecommendItemTask;
import unnamed.RecommendRankTask;
import unnamed.TopicBelongAdapter;
import unnamed.TopicInfo;

/**
 * 话题圈页面
 */
public class FragmentNewTopics extends Fragment
		implements TopicBelongAdapter.TopicCallback, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = FragmentNewTopics.class.getSimpleName();

	/**
	 * Set in onAttach and cleared in onDetach; initUI and requestData pass it on, so they rely on
	 * the fragment being attached.
	 */
	private Activity activity;

	private View mainView;

	private ErrMsgView errmsgView;

	private ReaderApplication readerApplication;
	/**
	 * 加入的话题列表的TextView
	 */
	private TextView textView1;
	/**
	 * 顶部轮播头
	 */
	private View headView;
	/**
	 * 热门话题View
	 */
	private View hotView;

	/**
	 * 猜你喜欢的View
	 */
	private View guessView;

	/** 我的圈子Listview */
	private ListViewForScrollView listView;

	/**
	 * 我的圈子布局
	 */
	private View belongMeView;

	/** 我的圈子集合 */
	private List<BookItem3> myTopicList = new ArrayList<>();

	private NewTopicHeadHolder topicHeadAdapter;

	/**
	 * Recreated on every requestData call, so each task field only refers to the most recent task.
	 */
	private RecommendItemTask topicHeadUtil;

	private HotTopicsHolder topicHotAdpter;

	private RecommendHotTask topicHotUtil;

	private GuessTopicsHolder topicGuessAdpter;

	private RecommendRankTask topicGuessUtil;

	private TopicBelongAdapter topicAdapter;

	private RecommendFeedTask topicBelongMeUtil;

	private ScrollView myScroll;

	/**
	 * These are the what codes the handler switches on; each of the four tasks is handed the
	 * handler so its reply can be routed by code.
	 */
	public static final int GET_HEAD = 1;
	public static final int GET_HOT = 2;
	public static final int GET_GUESS = 3;
	public static final int GET_BELONG_ME = 4;
	/**
	 * REFRESH is 0x10, i.e. 16, and is compared against the request code in onActivityResult
	 * rather than used as a message code.
	 */
	public static final int REFRESH = 0X10;

	/**
	 * 普通消息处理的Handler
	 */
	// 简单消息处理，直接更新UI
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Replies are routed by what code alone, so the order in which the four tasks answer
			// does not matter.
			switch (msg.what) {
				case GET_HEAD:
					// A null payload leaves that section as it was rather than clearing it.
					if (msg.obj != null){
						BookItem3 bookItem3=(BookItem3)msg.obj;
						topicHeadAdapter.bindTopic(bookItem3);
					}
					break;
				case GET_HOT:
					if (msg.obj != null){
						List topicInfos=(List)msg.obj;
						topicHotAdpter.setTopics(topicInfos);
					}
					break;
				case GET_GUESS:
					if(msg.obj!=null){
						List topics=(List)msg.obj;
						topicGuessAdpter.bindData(topics);
					}
					break;
				// 我加入的话题
				case GET_BELONG_ME:
					// A null payload is passed on too; updateBelongMeUI turns null or empty into
					// the no-data view.
					updateBelongMeUI(msg.obj, true);
					break;
				default:
					break;
			}
			// Returning false lets the Handler go on to its own handleMessage, which is not
			// overridden here.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initUI has to follow this, since every lookup it does goes through mainView.
		mainView = inflater.inflate(R.layout.fragment_new_topic, null);
		initUI();
		return mainView;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("topic"); // 页面统计
		// Every resume reloads all four sections, so coming back to the page refreshes them.
		requestData();
		myScroll.smoothScrollBy(0, 20); // 滚动偏移量
		// Keeping the nested list unfocusable stops it from taking focus and pulling the scroll
		// position to itself.
		listView.setFocusable(false);
	}

	/**
     * onPause 配对统计
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("topic");
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only this request code reloads; any other result is ignored here.
		if (requestCode == REFRESH) {
			requestData();
		}
	}

	private void initUI() {
		TitleBar bar=TitleBar.from(mainView);
		bar.bindLeftBtn(this);
		bar.setTitleText(R.string.topic_ring );
		guessView = mainView.findViewById(R.id.topic_guess_layout);
		headView = mainView.findViewById(R.id.topic_head_layout);
		hotView = mainView.findViewById(R.id.topic_hot_layout);
		// The joined-topics list and its empty-state text are both looked up inside this
		// container.
		belongMeView = mainView.findViewById(R.id.progress_container);
		listView = (ListViewForScrollView) belongMeView.findViewById(R.id.lv_my_join_topics);
		textView1 = (TextView) belongMeView.findViewById(R.id.textView1);
		myScroll = (ScrollView) mainView.findViewById(R.id.boutique_scrollView);
		// Only the guess holder receives the handler; the head and hot holders get just the
		// activity and their view.
		topicGuessAdpter = new GuessTopicsHolder(activity, guessView, handler);
		topicHeadAdapter = new NewTopicHeadHolder(activity, headView);
		topicHotAdpter = new HotTopicsHolder(activity, hotView);
		// The adapter is given myTopicList itself, so updates refill that list in place and then
		// call notifyDataSetChanged instead of creating a new adapter.
		topicAdapter = new TopicBelongAdapter(activity, myTopicList, FragmentNewTopics.this);
		listView.setAdapter(topicAdapter);
		errmsgView = (ErrMsgView) mainView.findViewById(R.id.errmsg);
		errmsgView.setHeadView(getActivity());
		errmsgView.setBackgroundColor(getResources().getColor(R.color._fffff2));
		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		readerApplication = (ReaderApplication) activity.getApplication();
	}

	private void requestData() {

		topicHeadUtil = new RecommendItemTask(activity, handler);
		topicHeadUtil.execute();
		topicHotUtil = new RecommendHotTask(activity, handler);
		topicHotUtil.execute();
		topicGuessUtil = new RecommendRankTask(activity, handler);
		topicGuessUtil.execute();
		topicBelongMeUtil = new RecommendFeedTask(activity, handler);
		topicBelongMeUtil.execute();

	}

	/**
	 * 
	 * 方法描述： 更新我加入的话题列表
	 */
	private void updateBelongMeUI(Object object, Boolean isToken) {
		// Null or empty input shows the no-data text and hides the list, but leaves the previous
		// myTopicList contents in place. Example: a reply of an empty list after an earlier list
		// of 3 keeps those 3 entries, hidden.
		if (object != null) {
			List<BookItem3> resultDatas = (List<BookItem3>) object;
			if (!resultDatas.isEmpty()) {
				myTopicList.clear();
				myTopicList.addAll(resultDatas);
			} else {
				updateNoDataView();
				return;
			}
		} else {
			updateNoDataView();
			return;
		}
		if (myTopicList != null && !myTopicList.isEmpty()) {
			// The text and the list take turns: each update makes exactly one of them visible.
			textView1.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshDiscussListUI();
		} else {
			updateNoDataView();
		}
	}

	private void updateNoDataView() {
		textView1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		 // Only the title bar's back button is matched here; clicks from the two error-view
		 // buttons reach this method but match no id.
		 if (view.getId()==R.id.bt_back) {
		 activity.onBackPressed();
		 }
	}

	public void zanOnclick(TopicInfo temp) {
	}

	public void commentOnclick(TopicInfo temp) {
	}

	public void introOnclick(TopicInfo temp) {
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

	private void refreshDiscussListUI() {
		topicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Analytics.onEvent(activity, "belong_topic");
		Intent intent = new Intent();
		// position indexes myTopicList, the same list the adapter displays, so the two must stay
		// in step.
		intent.putExtra("topic", myTopicList.get(position));
		intent.putExtra(FragmentTopicDiscuss.TYPE, 1);
		intent.setClass(getActivity(), TopicDetailActivity.class);
		// Started through the host activity with request code 32021, so the activity's
		// onActivityResult receives that result.
		getActivity().startActivityForResult(intent, 32021);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
}
