/*
 * Shows a listening section screen with a banner image, a link to recently listened books, one
 * list per non-empty book group, and a mini player bar. onCreate registers a broadcast receiver
 * for "com.music.UPDATE_UI_ACTION", binds PlayService and starts ListenAreaTask. That task's
 * result is read by updateHandler and turned into views by addSections. Once the binding connects,
 * the service supplies the current track, and later broadcasts keep the bar's button, title,
 * duration and progress in step. Taps open other screens or send a play request to PlayService,
 * and onDestroy releases both the receiver and the binding.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.AudioInfo;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.DownloadDao;
import com.bumptech.glide.Glide;
import unnamed.ListenArea;
import unnamed.ListenAreaTask;
import unnamed.MusicPlayer;
import unnamed.PriceFormatUtil;
import unnamed.VoiceBookAdapter;

//听书专区
public class ListenAreaActivity extends BaseActivity implements View.OnClickListener {

	private ImageView headImage;
	private int screenWidth;
	/**
	 * Header icons chosen by section position in addSections; updateHandler builds at most two
	 * sections, so only indexes 0 and 1 are read.
	 */
	private int[] iconIds = { R.drawable.icon_listen_finish,
			R.drawable.icon_listen_recommend };
	private TextView beforeText;

	private LinearLayout labelContainer;

	/**
	 * Set only in onServiceConnected, so it stays null until the binding completes; receiver flag
	 * 18 reads it.
	 */
	private PlayService playService;

	private int currentIndex = 0;

	/**
	 * Track shown in the mini bar; mini_play and mini_next do nothing while it is null.
	 */
	private AudioInfo currentMusic;

	/**
	 * Mirrors the last play-state broadcast (false for flag 17, true for 18) and is passed to
	 * ListenListActivity as "play".
	 */
	private boolean playing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_area);
		initViews();
		receiver = new ListenAreaReceiver();
		// The same receiver instance must be unregistered in onDestroy; unregistering a receiver
		// that was never registered throws.
		registerReceiver(receiver, new IntentFilter("com.music.UPDATE_UI_ACTION"));
		bindPlayService();
		loadData();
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unbindService(serviceConnection);
	}

	private void loadData() {
		// updateHandler handles message 307 by reading a ListenArea from msg.obj, so the task's
		// result is expected to arrive that way.
		new ListenAreaTask(this, updateHandler).execute();
	}

	private void initViews() {
		screenWidth = AppPaths.getInstance(this).getScreenWidth();
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.listen_area);
		headImage = (ImageView) findViewById(R.id.head_image);
		beforeText = (TextView) findViewById(R.id.before);
		labelContainer = (LinearLayout) findViewById(R.id.label_content);
		miniPlayButton = (ImageButton) findViewById(R.id.mini_play);
		miniNextButton = (ImageButton) findViewById(R.id.mini_next);
		miniSongName = (TextView) findViewById(R.id.mini_song_name);
		miniCountTime = (TextView) findViewById(R.id.mini_counttime_name);
		miniSongTime = (TextView) findViewById(R.id.mini_songtime_name);
		miniSingerBg = (ImageView) findViewById(R.id.mini_singer_bg);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		View txtLayout = findViewById(R.id.txt_layout);
		beforeText.setText(getResources().getString(R.string.listen_before)
				+ ">>");
		// The banner spans the screen width at a 3:1 ratio; a 1080-pixel-wide screen gives a 1080
		// by 360 image.
		int imageWidth = screenWidth;
		int imageHeight = imageWidth / 3;
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		headImage.setLayoutParams(imageParam);
		Glide.with(this).load(R.drawable.bg_listen_area).into(headImage);
		beforeText.setOnClickListener(this);
		miniPlayButton.setOnClickListener(this);
		miniNextButton.setOnClickListener(this);
		txtLayout.setOnClickListener(this);
	}

	private void updateMiniPlayer() {
		// Needs currentMusic non-null, which its only caller checks. While playing, only the pause
		// icon is set; otherwise the saved position is drawn on the seek bar and counter, scaled
		// by the player's duration.
		miniSongName.setText(currentMusic.getMp3Name());
		miniSongTime
				.setText(currentMusic.getDuration() != null ? (" / " + currentMusic
						.getDuration()) : " / 00:00");
		currentIndex = currentMusic.getIndex();
		if (currentMusic.isPlay()) {
			miniPlayButton.setImageResource(R.drawable.pause);
		} else {
			if (MusicPlayer.getInstance() != null
					&& currentMusic.getDuration() != null) {
				int duration = MusicPlayer.getInstance().getDuration();
				if (duration > 0) {
					Log.e("ListenArea", "duration:" + duration);
					// progress = position * max / duration, with a long product so the multiply
					// cannot overflow int; position 30000, max 100 and duration 120000 give 25.
					// The duration > 0 test above keeps the divide from failing.
					seekBar.setProgress((int) ((long) currentMusic
							.getCurrentPosition() * seekBar
							.getMax() / duration));
					// The position is divided by 1000 before formatting, so the counter shows
					// whole seconds.
					miniCountTime.setText(PriceFormatUtil
							.formatMinutesSeconds((currentMusic.getCurrentPosition() / 1000)));
				}
			}

		}
	}

	private ListenAreaReceiver receiver;
	private ImageButton miniPlayButton;
	private ImageButton miniNextButton;
	private TextView miniSongName;
	private TextView miniCountTime;
	private TextView miniSongTime;
	private ImageView miniSingerBg;
	private SeekBar seekBar;

	/**
	 * Chooses the update by the broadcast's intent flags rather than by an extra; flags with no
	 * case are ignored.
	 */
	class ListenAreaReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新minibar
			int flag = intent.getFlags();
			float processRate = 0;
			String currentMusicTime = "";
			int current;
			String songSimpleName, singerName, musicDuration;
			switch (flag) {
			case 17:// 设置整体播放状态
				current = intent.getIntExtra("index", 0);
				miniPlayButton.setImageResource(R.drawable.play);
				playing = false;
				break;
			case 18:// 设置整体播放状态
				current = intent.getIntExtra("index", 0);
				miniPlayButton.setImageResource(R.drawable.pause);
				// Refreshes currentMusic from the service so the mini buttons act on the track
				// that just started.
				currentMusic = playService.getCurrentMusic();
				playing = true;
				break;
			case 19:
				songSimpleName = intent.getStringExtra("musicSimpleName");
				singerName = intent.getStringExtra("singerName");
				miniSongName.setText(songSimpleName);
				miniSingerBg.setImageBitmap(null);
				break;
			case 20:
				musicDuration = intent.getStringExtra("duration");
				miniSongTime.setText(" / " + musicDuration);
				break;
			case 22:
				processRate = intent.getFloatExtra("processRate", 1);
				currentMusicTime = intent.getStringExtra("currentMusicTime");
				// processRate is treated as a fraction of the bar's max, and a missing extra
				// defaults to 1, which fills the bar; 0.4 with max 100 gives 40.
				seekBar.setProgress((int) (processRate * seekBar.getMax()));
				miniCountTime.setText(currentMusicTime);
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 307:
				ListenArea listenArea = (ListenArea) msg.obj;
				// A null result adds no sections.
				if (listenArea == null) {
					return false;
				}
				// Only non-empty lists become sections, in fixed order (long list, then editor
				// list), so there are zero, one or two sections.
				List<List<BookInfo>> sections = new ArrayList<List<BookInfo>>();
				List<BookInfo> longBooks = listenArea.longlist;
				if (longBooks != null && longBooks.size() > 0) {
					sections.add(longBooks);
				}
				List<BookInfo> editBooks = listenArea.editorlist;
				if (editBooks != null && editBooks.size() > 0) {
					sections.add(editBooks);
				}
				addSections(sections);

				break;
			}
			return false;
		}
	});

	/**
	 * For each list this inflates a section with its header icon and adapter, sends item taps to
	 * ListenDetailActivity, and appends a 1-pixel divider and a 30-pixel spacer. After the last
	 * section, a 30-pixel blank and the empty-content view are added before that final spacer. An
	 * empty list of sections adds nothing.
	 */
	private void addSections(List<List<BookInfo>> sections) {

		for (int i = 0; i < sections.size(); i++) {
			// Copied to finals so the click listener can capture the section's position and its
			// own list.
			final int sectionIndex = i;
			final List<BookInfo> books = sections.get(i);
			View sectionView = LayoutInflater.from(this).inflate(
					R.layout.listen_list, null);
			ImageView titleView = (ImageView) sectionView
					.findViewById(R.id.iv_title);
			titleView.setImageResource(iconIds[i]);
			ListViewForScrollView listView = (ListViewForScrollView) sectionView
					.findViewById(R.id.lv_book_sort);
			VoiceBookAdapter bookAdapter = new VoiceBookAdapter(this, sections.get(i));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (sectionIndex == 0) {
						Analytics.onEvent(ListenAreaActivity.this,"click_voicenovel_lengthrecommend");
					} else if (sectionIndex == 1) {
						Analytics.onEvent(ListenAreaActivity.this,"click_voicenovel_editorrecommend");
					}

					Intent intent = new Intent();
					intent.setClass(ListenAreaActivity.this,
							ListenDetailActivity.class);
					// position indexes the same list the adapter was built from, so the tapped
					// row's BookInfo is passed on as "bookInfo".
					intent.putExtra("bookInfo", books.get(position));
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
				}
			});
			labelContainer.addView(sectionView);
			listView.setAdapter(bookAdapter);
			View line = new TextView(this);
			line.setBackgroundResource(R.color.list_line);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			labelContainer.addView(line, lineParams);
			if (i == sections.size() - 1) {
				TextView longBlank = new TextView(this);
				longBlank.setBackgroundResource(R.color.login_bg);
				LinearLayout.LayoutParams longParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 30);
				labelContainer.addView(longBlank, longParam);
				View emptyView = LayoutInflater.from(this).inflate(
						R.layout.view_empty_content, null);
				labelContainer.addView(emptyView);
			}
			TextView lineNext = new TextView(this);
			lineNext.setBackgroundResource(R.color.login_bg);
			LinearLayout.LayoutParams linetParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 30);
			labelContainer.addView(lineNext, linetParams);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.txt_layout:
		// Both the text row and the "before" label open the recently listened screen.
		case R.id.before:
			Analytics.onEvent(ListenAreaActivity.this,"recently_listened_book");
			it.setClass(this, ListenEverActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.mini_play:
			if (currentMusic != null) {
				Analytics.onEvent(this, "click_player");
				// Resumes from the position DownloadDao saved for this book and track. The request
				// goes through startService with play state 18 and the track id as the current
				// index.
				int currentPosition = DownloadDao.getInstance(this)
						.getSavedPosition(currentMusic.getBookId(),
								currentMusic.getId());
				it.setClass(this, PlayService.class);
				it.putExtra("com.music.CURRENT_MUSIC_INDEX", currentMusic.getId());
				int toState;
				toState = 18;
				it.putExtra("currentPosition", currentPosition);
				it.putExtra("com.music.PLAY_STATE", toState);
				startService(it);
			}
			break;
		case R.id.mini_next:
			if (currentMusic != null) {
				Analytics.onEvent(this, "click_player");
				it.setClass(this, ListenListActivity.class);
				it.putExtra("index", currentMusic.getId());
				it.putExtra("bookId", currentMusic.getBookId());
				it.putExtra("play", playing);
				// Opens the playlist for result 10001 with the track id, book id and current
				// playing state.
				startActivityForResult(it, 10001);
				overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			}
			break;
		}
	}

	private void bindPlayService() {
		Intent intent = new Intent(this, PlayService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Leaves playService and currentMusic as they were.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast to LocalBinder works only for a same-process service that returns this
			// binder type.
			PlayService.LocalBinder playBinder = (PlayService.LocalBinder) service;
			playService = playBinder.getService();
			currentMusic = playService.getCurrentMusic();
			if (currentMusic != null) {
				updateMiniPlayer();
				// Replaces the index updateMiniPlayer took from the track with the service's own
				// current index.
				currentIndex = playService.getCurrentIndex();
			}
		}
	};
}
