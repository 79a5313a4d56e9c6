/*
 * Shows a topic feed as a ListView: a header row for one hot topic, a paged list of topics below
 * it, and a footer that shows the loading or end state. showData starts two background tasks,
 * HotTopicTask2 and TopicsListTask, and both report back through the shared handler with message
 * codes 10011 and 10012. The handler then fills hotTopic or myTopicList and refreshes the header
 * or the adapter. Scrolling to the bottom after a scroll-state change raises pageNow and requests
 * the next page, while isRefreshing blocks overlapping requests. Taps open the comment, book
 * detail or login screens, and likes go through UserRequestTask with their own handler.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TopicAdapter;
import unnamed.BookInfo;
import unnamed.TopicInfo;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.HotTopicTask2;
import unnamed.TopicsListTask;
import unnamed.UserRequestTask;
import com.bumptech.glide.Glide;

/**
 * 书城类原论坛社区
 */
@Deprecated
public class FragmentTopicsRing extends BaseFragment implements TopicAdapter.TopicActionListener,
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onAttach and cleared in onDetach; the task starters and the like-result handler check
	 * it for null, so late replies after detach skip that work.
	 */
	private Activity activity;
	private View topicView;
	private View headView;
	private View listFootV;
	private ListView topicListLv;
	private HotTopicTask2 hotTopicUtil;
	private TopicsListTask indexTopicListUtil;
	private TextView hotTopicBUNameTv;
	private TextView hotTopicContentTv;
	private TextView zanCountTv;
	private TextView commentCountTv;
	private RelativeLayout zanIv;
	private ImageView commentIv;
	/**
	 * Backing list shared with topicAdapter; the handler appends pages to it and
	 * reFreshDiscussList clears it, so the adapter must be notified after every change.
	 */
	private List<TopicInfo> myTopicList = new ArrayList<TopicInfo>();
	private TopicInfo hotTopic;
	private TopicAdapter topicAdapter;
	private int pageSize = 10;
	/**
	 * One-based page number sent to TopicsListTask; onScroll raises it before requesting, and the
	 * handler lowers it again when a page comes back empty-handed, unless arg1 is 10014.
	 */
	private int pageNow = 1;
	private TextView listFootMoreTv;
	private AVLoadingIndicatorView moreLoadingPb;
	private boolean isRefreshing = false;// 表示当前是否正在刷新
	private boolean stateChanged;// 滚动状态是否有改变，避免手指按住listview不放的多次触发获取更多数据
	private ImageView hotTopicUserIv;
	private ReaderApplication readerApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; initUI needs all three views, and onActivityCreated later
		// hands topicView to the base class through setContentView.
		topicView = inflater.inflate(R.layout.fragment_topics, null);
		headView = inflater.inflate(R.layout.item_topic_head, null);
		listFootV = inflater.inflate(R.layout.item_pull_footer, null);
		initUI();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(topicView);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		topicListLv = (ListView) topicView.findViewById(R.id.lv_my_join_topics);

		// 热门话题
		hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
		hotTopicBUNameTv = (TextView) headView.findViewById(R.id.tv_hot_topic_uname);
		hotTopicContentTv = (TextView) headView.findViewById(R.id.tv_current_comment);
		zanCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_zan);
		commentCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_comment);
		zanIv = (RelativeLayout) headView.findViewById(R.id.lo_zan);
		commentIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_comment);

		// Header and footer go in before setAdapter. The header takes list position 0, so every
		// topic row is shifted by one, which onItemClick undoes.
		topicListLv.addHeaderView(headView);
		// listFoot
		listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (AVLoadingIndicatorView) listFootV.findViewById(R.id.listview_foot_progress);
		// The footer stays blank until a load starts or the last page arrives.
		listFootMoreTv.setText("");
		topicListLv.addFooterView(listFootV);

		// activity comes from onAttach, which the fragment lifecycle runs before onCreateView.
		topicAdapter = new TopicAdapter(activity, myTopicList, this);
		topicListLv.setAdapter(topicAdapter);

		zanIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		zanCountTv.setOnClickListener(this);

		topicListLv.setOnScrollListener(this);
		topicListLv.setOnItemClickListener(this);
		hotTopicUserIv.setOnClickListener(this);

		readerApplication = (ReaderApplication) activity.getApplication();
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
	public void onPause() {
		super.onPause();
		if (topicAdapter != null) {
			System.out.println("书城话题圈回收bitmap");
			topicAdapter.recycleBitmaps();
		}
	}

	/**
	 * 获取热门话题
	 */
	private void getHotTopic() {
		if (activity != null) {
			hotTopicUtil = new HotTopicTask2(activity, handler);
			hotTopicUtil.execute(new String[0]);
		}
	}

	/**
	 * 获得讨论列表
	 */
	public void getDiscussList() {
		if (activity != null) {
			// A request is only made when the stored "ggid" value is non-empty; otherwise
			// isRefreshing stays false and nothing loads.
			String ggid = PrefUtil.getString(getActivity(), "ggid");
			if (!StringUtils.isEmpty(ggid)) {
				isRefreshing = true;
				// Uses the current pageNow, which onScroll has already raised for a "load more".
				indexTopicListUtil = new TopicsListTask(activity, handler, ggid, pageNow, pageSize);
				indexTopicListUtil.execute();
			}
		}
	}

	/**
	 * 刷新列表
	 */
	public void reFreshDiscussList() {
		// Resets to the first page and empties the list, notifying the adapter at once so the old
		// rows vanish before the new page arrives.
		pageNow = 1;
		myTopicList.clear();
		refreshDiscussListUI();
		if (activity != null) {
			String ggid = PrefUtil.getString(getActivity(), "ggid");
			if (!StringUtils.isEmpty(ggid)) {
				isRefreshing = true;
				indexTopicListUtil = new TopicsListTask(activity, handler, ggid, pageNow, pageSize);
				indexTopicListUtil.execute();
			}
		}
	}

	/**
	 * 刷新热门讨论
	 */
	private void refresHotDiscussUI() {
		if (hotTopic != null) {
			if (activity != null) {
				// The topic_index_tip format receives the book name, or an empty string, and the
				// result is appended after the user name.
				String unit = String.format(getResources().getString(R.string.topic_index_tip),
						hotTopic.BookName != null ? hotTopic.BookName : "");
				hotTopicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
				hotTopicBUNameTv.setText(hotTopic.userName + unit);
				hotTopicContentTv.setText(hotTopic.topicContent);
				zanCountTv.setText(String.valueOf(hotTopic.zanCount));
				commentCountTv.setText(String.valueOf(hotTopic.commentCount));
				Glide.with(this)
				.load(hotTopic.Webface)
				.into(hotTopicUserIv);
			}
		}

	}

	/**
	 * 刷新讨论列表
	 */
	private void refreshDiscussListUI() {
		topicAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理热门话题和话题列表的请求结果
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Every message, whatever its code, schedules the content to be shown after 500 ms, so
			// the loading state set by showData ends even when a request fails.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setContentShown(true);
					handler.removeCallbacks(this);
				}
			}, 500L);

			switch (msg.what) {
			case 10011:
				if (msg != null && msg.obj != null) {
					hotTopic = (TopicInfo) msg.obj;
					refresHotDiscussUI();
				}
				break;
			case 10012:
				if (msg != null && msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<TopicInfo> dataList = (List<TopicInfo>) msg.obj;
					if (dataList != null && !dataList.isEmpty()) {
						// arg1 of 10013 marks a page that replaces rows rather than adding to
						// them. Rows from index (arg2 - 1) * pageSize to the end are dropped
						// first: with arg2 = 2, a pageSize of 10 and 25 rows held, rows 10 to 24
						// go and the first 10 stay. When fewer than pageSize rows are held, the
						// list is cleared.
						if(msg.arg1 == 10013){
							if (myTopicList.size() >= pageSize) {
								myTopicList.subList((msg.arg2 - 1) * pageSize, myTopicList.size()).clear();
							} else {
								myTopicList.clear();
							}
						}
						myTopicList.addAll(dataList);
						refreshDiscussListUI();
					}
					// A page shorter than pageSize is the last one, so the footer shows load_full.
					// For example, 7 rows with a pageSize of 10 ends paging. A full page leaves
					// the footer as onScroll set it.
					if (dataList.size() < pageSize) {
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText(R.string.load_full);
					} else if (myTopicList.size() == 0) {
						moreLoadingPb.setVisibility(View.GONE);
						listFootMoreTv.setText("");
					}
				} else {
					// With no data object, the footer shows load_full, and pageNow steps back so
					// the next scroll asks for the same page again.
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
					if (msg.arg1 != 10014) {
						pageNow--;
					}
				}
				// Cleared on every 10012 outcome, which lets onScroll start the next request.
				isRefreshing = false;
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_hot_topic_user:
			if (hotTopic != null) {
				introOnclick(hotTopic);
			}
			break;
		case R.id.lo_zan:
			if (hotTopic != null) {
				zanTopic(hotTopic,true);
			}
			break;
		case R.id.iv_hot_topic_comment:
			commentOnclick(hotTopic);
			break;
		default:
			break;
		}

	}

	/**
	 * 点赞话题
	 */
	private void zanTopic(final TopicInfo topic, final boolean isHot) {
		// With no stored "ggid", the user is sent to login with frompage "discuss" instead of the
		// like being sent.
		String uid = PrefUtil.getString(getActivity(), "ggid");
		if(null == uid || uid.equals("")) {
			Intent loginIntent = new Intent(activity, UserLoginActivity.class);
			loginIntent.putExtra("frompage", "discuss");
			activity.startActivity(loginIntent);
		} else {
			// isZan is set before the request so repeated taps are refused locally. Only reply
			// 1005 resets it, so after a 1004 reply it stays true.
			if (!topic.isZan) {
				topic.isZan = true;
				new UserRequestTask(activity, new Handler(new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1003:
							// 赞成功
							Log.i("zan", "点赞成功了");
							// The count only changes locally. The header text is set directly for
							// the hot topic; other topics are redrawn through the adapter.
							topic.zanCount++;
							if(isHot) {
								zanCountTv.setText(String.valueOf(topic.zanCount));
							} else {
								topicAdapter.notifyDataSetChanged();
							}
							break;
						case 1004:
							// 重复赞
							if (activity != null) {
								Toast.makeText(activity, activity.getString(R.string.zan_limited),
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1005:
							// 赞失败
							topic.isZan = false;
							if (activity != null) {
								Toast.makeText(activity, activity.getString(R.string.zan_failed),
										Toast.LENGTH_LONG).show();
							}
							break;
						default:
							break;
						}
						return false;
					}
				}), topic.topicId, uid)
				.execute(new Void[0]);
			} else {
				Toast.makeText(activity, activity.getString(R.string.zan_limited), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and maps to hotTopic. Positions 1 to size map to myTopicList
		// index position - 1, and the footer at size + 1 fails the check. With 10 rows, position 3
		// opens myTopicList.get(2) and position 11 does nothing.
		if (position <= myTopicList.size()) {
			Intent discussDetailIntent = new Intent(activity, CommentActivity.class);
			if (position == 0) {
				discussDetailIntent.putExtra("topic", hotTopic);
			} else if (position > 0 && position <= myTopicList.size()) {
				discussDetailIntent.putExtra("topic", myTopicList.get(position - 1));
			}
			activity.startActivity(discussDetailIntent);
			activity.overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// Fires when the last item, counting the footer, is visible, that is when first + visible
		// == total. stateChanged demands a scroll-state change since the last load, so a held
		// finger does not repeat the request. isRefreshing, set by getDiscussList, prevents
		// overlapping requests.
		if (null != myTopicList && myTopicList.size() > 0 &&
				(firstVisibleItem + visibleItemCount == totalItemCount) &&
				stateChanged && !isRefreshing) {
			listFootMoreTv.setText(R.string.consumer_loading);
			moreLoadingPb.setVisibility(View.VISIBLE);
			pageNow += 1;
			getDiscussList();
			stateChanged = false;
		}
	}

	@Override
	public void zanOnclick(TopicInfo topicInfo) {
		zanTopic(topicInfo,false);
	}

	@Override
	public void commentOnclick(TopicInfo topicInfo) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra("topic", topicInfo);
		activity.startActivity(intent);
	}

	@Override
	public void introOnclick(TopicInfo topicInfo) {
		BookInfo bookInfo = new BookInfo();
		bookInfo.BookId = Integer.valueOf(topicInfo.bookId);
		Intent intent = new Intent();
		intent.putExtra("bookInfo", bookInfo);
		intent.setClass(activity, BookDetailActivity.class);
		// Request code 32021 is matched in onActivityResult.
		startActivityForResult(intent, 32021);
		activity.overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When BookDetailActivity finishes with result 20232 for request 32021, MainActivity is
		// started with index 0.
		if(requestCode == 32021 && resultCode == 20232) {
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected void showData() {
		// Hides the content, then starts both requests; the handler shows it again 500 ms after
		// the first reply.
		setContentShown(false);
		getHotTopic();
		getDiscussList();
	}

}
