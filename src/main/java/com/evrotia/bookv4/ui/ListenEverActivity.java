/*
 * Lists downloaded tracks and drives a mini player through PlayService. A tap on a row, through
 * either the adapter callback or the ListView click, starts the service with the saved position
 * and the whole book's track list. The play button restarts the current track from its saved
 * position. The service sends progress back as broadcasts on com.music.UPDATE_UI_ACTION, and the
 * intent flags of each broadcast pick which part of the mini player changes. Binding at creation
 * fills the mini player with any track the service already holds. The receiver and the binding are
 * both released in onDestroy.
 */
package com.evrotia.bookv4.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AudioInfo;
import unnamed.DownloadDao;
import unnamed.MusicListAdapter;
import unnamed.MusicPlayer;
import unnamed.PriceFormatUtil;

public class ListenEverActivity extends BaseActivity implements MusicListAdapter.OnMusicClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView songNameText;
	private TextView countTimeText, durationText;
	private ImageButton playButton, nextButton;
	private ImageView singerBackground;
	private MusicListAdapter adapter;
	/**
	 * Replaced in loadMusicList by the DAO list, which is also given to the adapter, so row
	 * positions in onItemClick index the same data.
	 */
	private List<AudioInfo> musicList = new ArrayList<AudioInfo>();
	private int currentIndex = 0;
	private PlayService playService;
	private AudioInfo currentMusic;
	private PlaybackReceiver receiver;
	private boolean playing;
	private SeekBar seekBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_ever);
		initViews();
		receiver = new PlaybackReceiver();
		registerReceiver(receiver, new IntentFilter("com.music.UPDATE_UI_ACTION"));
		bindPlayService();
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
		// Undoes the registerReceiver and bindService calls made in onCreate; each is called once
		// per instance.
		unregisterReceiver(receiver);
		unbindService(serviceConnection);
	}

	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.listen_before);
		playButton = (ImageButton) this.findViewById(R.id.mini_play);
		nextButton = (ImageButton) findViewById(R.id.mini_next);
		songNameText = (TextView) this.findViewById(R.id.mini_song_name);
		countTimeText = (TextView) this.findViewById(R.id.mini_counttime_name);
		durationText = (TextView) this.findViewById(R.id.mini_songtime_name);
		singerBackground = (ImageView) this.findViewById(R.id.mini_singer_bg);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		listView = (ListView) findViewById(R.id.lv_voice);
		adapter = new MusicListAdapter(this, musicList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadMusicList();
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	private void loadMusicList() {
		musicList = DownloadDao.getInstance(this).getMusicList();
		adapter.setData(musicList);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.mini_play:
			if (currentMusic == null) {
				break;
			}
			Analytics.onEvent(this,"click_player");
			// Resumes from the position stored for this book and track rather than from zero.
			int position = DownloadDao.getInstance(this).getSavedPosition(currentMusic.getBookId(),
					currentMusic.getId());
			Intent startIntent = new Intent();
			startIntent.setClass(ListenEverActivity.this, PlayService.class);
			startIntent.putExtra("com.music.CURRENT_MUSIC_INDEX", currentMusic.getId());
			startIntent.putExtra("currentPosition", position);
			startIntent.putExtra("com.music.PLAY_STATE", 18);
			startService(startIntent);
			break;
		// Opens the ListenListActivity page picker with the playing flag, track id and book id;
		// its result comes back under request code 10001.
		case R.id.mini_next:
			if (currentMusic != null) {
				Analytics.onEvent(ListenEverActivity.this,"click_player");
				Intent intent = new Intent();
				intent.setClass(this, ListenListActivity.class);
				intent.putExtra("play", playing);
				intent.putExtra("index", currentMusic.getId());
				intent.putExtra("bookId", currentMusic.getBookId());
				startActivityForResult(intent, 10001);
				overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			}
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10001:
			if (resultCode == RESULT_OK && data != null) {
				// The picker returns the service's current track, which becomes the mini player's
				// track without a UI refresh here.
				currentMusic = (AudioInfo) data.getSerializableExtra("music");
				currentIndex = currentMusic.getId();
			}
			break;
		case 10003:
			if (resultCode == RESULT_OK && data != null) {
				int index = data.getIntExtra("position", 0);
			}
			break;
		}
	}

	@Override
	public void onMusicClick(AudioInfo music) {
		this.currentIndex = music.getId();
		playMusic(music);
	}

	public void playMusic(AudioInfo music) {
		MusicPlayer.manualPlay = true;
		this.currentMusic = music;
		Intent intent = new Intent();
		intent.putExtra("com.music.PLAY_STATE", 18);
		intent.putExtra("currentPosition",
				DownloadDao.getInstance(this)
						.getSavedPosition(music.getBookId(), music.getId()));
		intent.putExtra("com.music.CURRENT_MUSIC_INDEX", music.getId());
		// The flags carry the same value 18 as the play-state extra.
		intent.setFlags(18);
		intent.setClass(ListenEverActivity.this, PlayService.class);
		// Sends every track of the clicked track's book, not only the clicked one.
		intent.putExtra("com.music.MUSICS", (ArrayList<AudioInfo>) DownloadDao.getInstance(this)
				.getMusics(music.getBookId()));
		startService(intent);
	}

	class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's flags, not an extra, select the update: 19 sets the title, 22 the
			// progress, 20 the duration, and 17 or 18 the play state.
			switch (intent.getFlags()) {
			case 19: {
				String musicSimpleName = intent.getStringExtra("musicSimpleName");
				String singerName = intent.getStringExtra("singerName");
				songNameText.setText(musicSimpleName);
				// The singer name is read but not shown, and the image is cleared.
				singerBackground.setImageBitmap(null);
			}
				break;
			case 22:
				float processRate = intent
						.getFloatExtra("processRate", 1.0f);
				String currentMusicTime = intent
						.getStringExtra("currentMusicTime");
				// A missing rate defaults to 1.0, which fills the bar; for example, a rate of 0.25
				// with a max of 100 gives 25.
				seekBar.setProgress((int) (processRate * seekBar.getMax()));
				countTimeText.setText(currentMusicTime);
				break;
			case 20:
				String duration = intent.getStringExtra("duration");
				durationText.setText(" / " + duration);
				break;
			case 17:
				int index1 = intent.getIntExtra("index", 0);
				// 17 shows the play icon and clears playing, while 18 shows pause and sets it; the
				// flag is passed to the picker as "play".
				playButton.setImageResource(R.drawable.play);
				playing=false;
				break;
			case 18:
				int index2 = intent.getIntExtra("index", 0);
				playButton.setImageResource(R.drawable.pause);
				playing=true;
				break;
			}

		}

	}

	/**
	 * Requires a non-null currentMusic; it is only called after the null check in
	 * onServiceConnected.
	 */
	private void updateMiniPlayer() {
		songNameText.setText(currentMusic.getMp3Name());
		durationText.setText(currentMusic.getDuration() != null ? " / "
				+ currentMusic.getDuration() : " / 00:00");
		// This index is overwritten by the service's index right after the call returns.
		this.currentIndex = currentMusic.getIndex();
		if (currentMusic.isPlay()) {
			playButton.setImageResource(R.drawable.pause);
		} else if (MusicPlayer.getPlayer() != null && currentMusic.getDuration() != null) {
			int duration = MusicPlayer.getPlayer().getDuration();
			if (duration > 0) {
				Log.e("ListenArea", "duration:" + duration);
				seekBar.setProgress((int) ((double) currentMusic.getCurrentPosition() / duration * seekBar
						.getMax()));
				countTimeText
						.setText(PriceFormatUtil.formatMinutesSeconds(currentMusic.getCurrentPosition() / 1000));
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
			playService = binder.getService();
			
			// Shows a track that was already playing before this screen opened.
			currentMusic = playService.getCurrentMusic();
			if (currentMusic != null) {
				updateMiniPlayer();
				currentIndex=playService.getCurrentIndex();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 绑定播放服务
	 */
	private void bindPlayService() {
		Intent intent = new Intent(ListenEverActivity.this, PlayService.class);
		// BIND_AUTO_CREATE starts the service if needed, and the mini player is filled in the
		// connection callback.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unlike onMusicClick, this leaves currentIndex unchanged.
		playMusic(musicList.get(position));
	}
}
