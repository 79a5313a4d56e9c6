/*
 * Shows a user's profile card: a list header with avatar, name, level, fan honour, counts and the
 * last book read, above a list of the user's audio clips. initViews builds the views and, when a
 * Topic extra is present, starts UserCardTask with the user's ggid. The task's result arrives in
 * handleMessage as what 36, which stores the clip list and reading history and fills the header.
 * Tapping a clip marks it loading and starts MusicService with its index and URL. While the screen
 * is resumed, "sendPlay" broadcasts are forwarded to the handler as 1001–1004, and leaving the
 * screen stops playback and clears every row's state.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.MusicService;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.widget.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioListAdapter;
import unnamed.BookInfo;
import unnamed.TopicInfo;
import unnamed.UserCardInfo;
import unnamed.AudioItem;
import unnamed.UserCardTask;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class UserCardActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView backButton, sendMsgButton, userIconView, readingSurfaceView;
	private RelativeLayout voiceRlParent;
	private RelativeLayout readingRlParent;
	private TextView userNameView;
	private TextView vipView;
	private TextView collectNumView;
	private TextView orderNumView;
	private TextView audioNumView;
	private TextView readingBookNameView;
	private TextView readingAuthorView;
	private TextView readingReaderNumView;
	private CollapsibleTextView honourView;
	private ListView listView;
	private Handler handler;
	private View readingLayout;
	private AudioListAdapter audioListAdapter = null;
	/**
	 * Gate for list taps: playAudio clears it, and it is set again after 1000 ms or when a 1003
	 * message arrives.
	 */
	private boolean flag = true;
	/**
	 * Index into audioList, not a ListView position. It starts at 0, and backDefaultStatus resets
	 * it to 0.
	 */
	private int currposition = 0;
	private List<AudioItem> audioList = new ArrayList<AudioItem>();
	private BookInfo readingHistory;
	private UserCardTask userCardTask;
	/**
	 * playCurrent and playTotal are written from the "current" and "total" extras of a 1004
	 * broadcast.
	 */
	private int playCurrent;
	private int playTotal;
	/**
	 * The "position" extra of the latest 1003 broadcast, compared with currposition to decide
	 * which row shows as playing.
	 */
	private int temposition;
	/**
	 * Stays empty unless a Topic extra supplies a ggid. It is sent as "desggid" when opening a
	 * private message.
	 */
	private String userGgid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercard);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
		IntentFilter filter = new IntentFilter("sendPlay");
		// The receiver is registered here and unregistered in onPause, so broadcasts reach the
		// handler only while this screen is in the foreground.
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
		unregisterReceiver(broadcastReceiver);
		// Leaving the screen halts playback and resets the row flags, so a clip never keeps
		// playing behind another screen.
		stopMusic();
	}

	/**
	 * 停止播放，清除所有状态
	 */
	private void stopMusic()
	{
		// The player is a static field on MusicService and may not exist yet.
		if (MusicService.player != null) {
			MusicService.player.stop();
			MusicService.player.reset();
		}
		backDefaultStatus();
	}
	
	private void initViews() {
		handler = new Handler(this);
		// The Topic extra may be absent. In that case no task runs and the header keeps its layout
		// defaults.
		TopicInfo info = (TopicInfo) getIntent().getSerializableExtra("Topic");
		View headerView = LayoutInflater.from(this).inflate(R.layout.top_usercard_list,
				null);
		readingLayout = headerView.findViewById(R.id.reading_layout);
		backButton = (ImageView) findViewById(R.id.bt_back_about);
		sendMsgButton = (ImageView) findViewById(R.id.send_private_msg);
		userIconView = (ImageView) headerView.findViewById(R.id.user_icon_iv);
		readingSurfaceView = (ImageView) readingLayout.findViewById(R.id.reading_surface_iv);
		userNameView = (TextView) headerView.findViewById(R.id.user_name_tv);
		vipView = (TextView) headerView.findViewById(R.id.vip_tv);
		collectNumView = (TextView) headerView.findViewById(R.id.collect_num_tv);
		orderNumView = (TextView) headerView.findViewById(R.id.order_num_tv);
		audioNumView = (TextView) headerView.findViewById(R.id.audio_num_tv);
		readingBookNameView = (TextView) readingLayout.findViewById(R.id.reading_book_name_tv);
		readingAuthorView = (TextView) readingLayout.findViewById(R.id.reading_author_tv);
		readingReaderNumView = (TextView) readingLayout.findViewById(R.id.reading_reader_num_tv);
		honourView = (CollapsibleTextView) headerView.findViewById(R.id.honour_tv);
		listView = (ListView) findViewById(R.id.lv_voice_list);
		voiceRlParent = (RelativeLayout) headerView.findViewById(R.id.voice_rl_parent);
		readingRlParent = (RelativeLayout) headerView.findViewById(R.id.reading_rl_parent);
		// The header is not selectable and occupies list position 0, which is why onItemClick
		// subtracts 1. It is added before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView, null, false);
		backButton.setOnClickListener(this);
		sendMsgButton.setOnClickListener(this);
		readingLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		if (info != null) {
			userIconView.setImageResource(R.drawable.comment_user_default);
			userNameView.setText(info.userName);
			vipView.setText(getResources().getString(R.string.VIP)
					+ info.userLevel);

			// The task reports back through this handler, and handleMessage case 36 receives the
			// result.
			userCardTask = new UserCardTask(this, handler);
			userCardTask.execute(new String[] { info.ggid });
			userGgid = info.ggid;
		}

		// Starts with an empty adapter. selectAudio and backDefaultStatus change flags on the
		// AudioItem objects in audioList and then call notifyDataSetChanged on this adapter.
		audioListAdapter = new AudioListAdapter(this, new ArrayList<AudioItem>());
		listView.setAdapter(audioListAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back_about) {
			onBackPressed();
		} else if (v.getId() == R.id.send_private_msg){
			Intent intent = new Intent(UserCardActivity.this, TopicPublishActivity.class);
			intent.putExtra("flag", 3);// 标示从私信进来的
			intent.putExtra("commentName", getString(R.string.usercard_message_reply_hint));
			intent.putExtra("reply", getString(R.string.usercard_message_reply));
			intent.putExtra("desggid", userGgid);
			// Request code 34 is matched in onActivityResult.
			startActivityForResult(intent, 34);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}  else if (v.getId() == R.id.reading_layout) {
			readingLayout.requestFocus();
			if(null != readingHistory){
				Intent intent = new Intent(UserCardActivity.this, BookDetailActivity.class);
				intent.putExtra("bookInfo", readingHistory);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
			case 34:
				if (data!=null) {
					// The toast is shown only when the result carries a non-empty "usercard"
					// extra.
					if(data.getStringExtra("usercard")!=null&&!"".equals(data.getStringExtra("usercard")))
					{
					Toast.makeText(this, getString(R.string.comment_send_success), Toast.LENGTH_LONG).show();						
					}
				}
				break;
			default:
				break;
			}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 36:
			// A null result hides both the reading section and the voice section.
			if (null != msg.obj) {
				UserCardInfo info = (UserCardInfo) msg.obj;
				// Replaces audioList with the list from the result. The indices used by
				// selectAudio and playAudio refer to this list.
				audioList = info.AudioList;
				readingHistory = info.readHistory;
				bindUserCard(info);
			} else {
				readingRlParent.setVisibility(View.GONE);
				voiceRlParent.setVisibility(View.GONE);
			}
			break;
		case 1001:
			backDefaultStatus();
			break;
		case 1002:
			Toast.makeText(UserCardActivity.this, "加载失败", 0).show();
			break;
		case 1003:
			// 加载结束
			flag = true;
			// Only the row the user last selected is marked as playing. For example, with
			// currposition 2 and temposition 2, row 2 gets isPlay true and every other row false;
			// a 1003 for another index changes no row and only re-enables taps.
			if (currposition == temposition) {
				if (audioList != null && !audioList.isEmpty()) {
					audioList.get(currposition).isLoading = false;
					for (int i = 0; i < audioList.size(); i++) {
						audioList.get(i).isPlay = false;
					}
					audioList.get(currposition).isPlay = true;
					audioListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1004:
		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}

	private void bindUserCard(UserCardInfo info) {
		if (info != null) {
			// Any exception while binding is printed, and views set before it keep their new
			// values.
			try {
				if (info.userImage != null && !"".equals(info.userImage)) {
					Glide
					.with(this)
					.load(info.userImage)
					.apply(new RequestOptions().placeholder(
							R.drawable.comment_user_default)
							.error(R.drawable.comment_user_default)
							.transform(new GlideCircleTransform())).into(userIconView);
				} else {
					userIconView
							.setImageResource(R.drawable.comment_user_default);
				}
				userNameView.setText(info.userName);
				vipView.setText(getResources().getString(R.string.VIP)
						+ info.level);
				honourView.setDesc(getResources().getString(R.string.fans_honor)+ info.Fans);

				// Appending an empty string turns each count into text before it reaches setText.
				collectNumView.setText(info.CollectCount + "");
				orderNumView.setText(info.OrderCount + "");
				audioNumView.setText(info.AudioCount + "");
				if (info.readHistory != null && !"".equals(info.readHistory)) {
					readingRlParent.setVisibility(View.VISIBLE);
					readingBookNameView.setText(info.readHistory.BookName);
					readingAuthorView.setText(info.readHistory.Author);
					readingReaderNumView.setText(getString(R.string.reading_left) + info.readHistory.Wapallhit + getString(R.string.reading_right));
					if (info.readHistory.Webface != null && !"".equals(info.readHistory.Webface)) {
						Glide.with(this).load(info.readHistory.Webface)
						.apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
						.into(readingSurfaceView);
					} else {
						readingSurfaceView
								.setImageResource(R.drawable.comment_user_default);
					}
				} else {
					readingRlParent.setVisibility(View.GONE);
				}

				// setAudioList runs only for a non-empty list; otherwise the voice section is
				// hidden.
				if (info.AudioList != null && !info.AudioList.isEmpty()) {
					voiceRlParent.setVisibility(View.VISIBLE);
					setAudioList(info.AudioList);
				} else {
					voiceRlParent.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses the existing adapter through updateItems when there is one, and creates and attaches
	 * a new one only when it is null.
	 */
	private void setAudioList(List<AudioItem> info) {
		if(null == audioListAdapter){
			audioListAdapter = new AudioListAdapter(this, info);
			listView.setAdapter(audioListAdapter);
		}else{
			audioListAdapter.updateItems(info);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a start is still in progress.
		if (flag) {
			// position - 1 turns the list position into an audioList index, so tapping the first
			// clip gives position 1 and index 0. A different row starts that clip; the same row
			// stops it if it is playing, and otherwise plays it again.
			if (currposition != position - 1) {
				selectAudio(position - 1);
				playAudio();
			} else {
				if (MusicService.player != null && MusicService.player.isPlaying()) {
					MusicService.player.stop();
					backDefaultStatus();
				} else {
					selectAudio(position - 1);
					playAudio();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != handler){
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	/**
	 * Reads the "message" extra. A 1003 broadcast also carries "position", and a 1004 broadcast
	 * carries "current" and "total". Both onReceive and the handler run on the main thread, so the
	 * 1003 message is handled after temposition is set below.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getExtras().getInt("message") == 1001) {
				handler.sendEmptyMessage(1001);
			} else if (intent.getExtras().getInt("message") == 1002) {
				handler.sendEmptyMessage(1002);
			} else if (intent.getExtras().getInt("message") == 1003) {
				handler.sendEmptyMessage(1003);
				temposition = intent
						.getExtras().getInt("position");
			} else if (intent.getExtras().getInt("message") == 1004) {
				handler.sendEmptyMessage(1004);
				playCurrent = intent.getExtras().getInt("current");
				playTotal = intent.getExtras().getInt("total");
			}
		}
	};
	
	/**
	 * Clears the loading, pop and play flags on every item, then marks only the item at position
	 * as loading and popped. position must be a valid index into audioList.
	 */
	private void selectAudio(int position){
		if (audioList != null && !audioList.isEmpty()) {
			for (int i = 0; i < audioList.size(); i++) {
				audioList.get(i).isLoading = false;
				audioList.get(i).isPop = false;
				audioList.get(i).isPlay = false;
			}
			audioList.get(position).isLoading = true;
			audioList.get(position).isPop = true;
			audioListAdapter.notifyDataSetChanged();
			currposition = position;
		}
	}

	/**
	 * Clears all three flags on every item and resets currposition to 0. An empty or null list is
	 * left as it is.
	 */
	private void backDefaultStatus(){
		if (audioList != null && !audioList.isEmpty()) {
			for (int i = 0; i < audioList.size(); i++) {
				audioList.get(i).isLoading = false;
				audioList.get(i).isPop = false;
				audioList.get(i).isPlay = false;
			}
			audioListAdapter.notifyDataSetChanged();
			currposition = 0;
		}
	}
	
	/**
	 * Clears flag, asks MusicService to play the clip at currposition by URL, and sets flag again
	 * 1000 ms later even if no 1003 broadcast arrives.
	 */
	private void playAudio(){
		if (audioList != null && !audioList.isEmpty()) {
			flag = false;
			Intent intent = new Intent(UserCardActivity.this,
					MusicService.class);
			intent.putExtra("position", currposition);
			intent.putExtra("path",
					audioList.get(currposition).AudioUrl);
			startService(intent);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					flag = true;
				}
			}, 1000);
		}
	}
	
	
}
