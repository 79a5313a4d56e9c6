/*
 * Shows one book's listening detail: a header filled from the BookInfo passed in as "bookInfo", a
 * collapsible scroll layout, two pager tabs (a menu fragment and an interactive fragment) with a
 * sliding cursor, and the mini player bar. initViews builds all of this and starts PlayService
 * without binding it. updateMiniBar, updateMiniTitle and setHeadTitle are public entry points for
 * filling the bar and header. A receiver on "com.music.UPDATE_UI_ACTION" keeps the bar and the
 * menu's playing marker current, and its flag 24 goes through updateHandler to open a download
 * prompt. onActivityResult forwards that prompt's result and other child-screen results to the
 * menu fragment.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ListenPagerAdpater;
import com.evrotia.bookv4.scroll_library.ScrollableLayout;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.widget.FragmentListenInteractive;
import com.evrotia.bookv4.widget.FragmentListenMenu;
import com.evrotia.bookv4.widget.ListenFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioInfo;
import unnamed.BitmapUtil;
import unnamed.BookInfo;
import unnamed.CanScrollVerticallyDelegate;
import unnamed.DownloadDao;
import unnamed.Analytics;
import unnamed.ListenHeadHelper;
import unnamed.MusicPlayer;
import unnamed.PrefUtil;
import unnamed.PriceFormatUtil;

//听书详情
public class ListenDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView menuTab;
	private TextView detailTab;
	private ImageView cursorView;
	private ViewPager viewPager;
	private int tabWidth;
	private List<ListenFragment> fragments = new ArrayList<ListenFragment>();
	private ListenPagerAdpater pagerAdapter;
	/**
	 * selectedTab is the tab the cursor sits over, and startTab is where initCursor places the
	 * image. Both start at 1 because moveCursorTo measures offsets from startTab, so the first
	 * moveCursorTo(0) slides left by one tab width.
	 */
	private int selectedTab = 1;
	private int startTab = 1;
	private View listenHead;
	private ListenHeadHelper headHelper;
	private BookInfo book;

	private ScrollableLayout scrollLayout;
	/**
	 * Read from preferences in initViews; when it is null, flag 18 skips the "task" preference.
	 */
	private String ggid;

	private ImageButton miniPlayButton;
	private ImageButton miniNextButton;
	private TextView miniSongName;
	private TextView miniCountTime;
	private TextView miniSongTime;
	private ImageView miniSingerBg;
	private SeekBar seekBar;
	private ListenDetailReceiver receiver;
	private boolean playing;
	/**
	 * Set only by updateMiniBar; mini_play does nothing until then.
	 */
	private AudioInfo currentMusic;
	private int currentIndex = 0;
	/**
	 * Book id of the track last given to updateMiniBar or updateMiniTitle. It is 0 until then,
	 * which keeps mini_next disabled.
	 */
	private int currentBookId = 0;
	private FragmentListenMenu menuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_detail);
		initViews();
		receiver = new ListenDetailReceiver();
		// Unregistered in onDestroy; no service binding is kept here.
		registerReceiver(receiver, new IntentFilter("com.music.UPDATE_UI_ACTION"));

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
	}

	private void initViews() {
		ggid = PrefUtil.getString(this, "ggid");
		// The receiver later reads book.BookId, so this screen expects the "bookInfo" extra to be
		// present.
		book = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		View ivBack = findViewById(R.id.iv_back);
		View ivShared = findViewById(R.id.iv_intro_share);
		scrollLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
		listenHead = findViewById(R.id.listen_head);
		headHelper = new ListenHeadHelper(this, listenHead);
		View dragView = findViewById(R.id.drag_view);
		// The header's height is known only after layout. The listener waits for the first pass,
		// removes itself so it runs once, and lets the scroll layout collapse by exactly that
		// height.
		listenHead.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						listenHead.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int headHeight = listenHead.getHeight();
						scrollLayout.setMaxScrollY(headHeight);
					}
				});

		scrollLayout.setDraggableView(dragView);
		// The scroll layout asks the fragment on the current page whether it can still scroll in
		// the given direction.
		scrollLayout
				.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {

					@Override
					public boolean canScrollVertically(int direction) {
						if (pagerAdapter.canFragmentScrollVertically(
								viewPager.getCurrentItem(), direction)) {
							return true;
						} else {
							return false;
						}
					}
				});
		menuTab = (TextView) findViewById(R.id.tv_menu);
		detailTab = (TextView) findViewById(R.id.tv_detail);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		miniPlayButton = (ImageButton) findViewById(R.id.mini_play);
		miniNextButton = (ImageButton) findViewById(R.id.mini_next);
		miniSongName = (TextView) findViewById(R.id.mini_song_name);
		miniCountTime = (TextView) findViewById(R.id.mini_counttime_name);
		miniSongTime = (TextView) findViewById(R.id.mini_songtime_name);
		miniSingerBg = (ImageView) findViewById(R.id.mini_singer_bg);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		cursorView = (ImageView) findViewById(R.id.iv_cursor);
		initCursor();
		FragmentListenInteractive interactiveFragment = new FragmentListenInteractive();
		menuFragment = new FragmentListenMenu();
		fragments.add(menuFragment);
		fragments.add(interactiveFragment);
		pagerAdapter = new ListenPagerAdpater(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		// Page 0 is the menu fragment and page 1 the interactive one, matching the order they were
		// added to fragments and the tab taps in onClick.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 1 keeps both fragments alive.
		viewPager.setOffscreenPageLimit(1);
		// Must follow initCursor, which sets tabWidth; starting from selectedTab 1, this animates
		// the cursor from 0 to -tabWidth onto the first tab.
		moveCursorTo(0);
		ivBack.setOnClickListener(this);
		ivShared.setOnClickListener(this);
		menuTab.setOnClickListener(this);
		detailTab.setOnClickListener(this);
		miniPlayButton.setOnClickListener(this);
		miniNextButton.setOnClickListener(this);
		headHelper.setBook(book);
		startService(new Intent(ListenDetailActivity.this,PlayService.class));
	}

	/**
	 * 设置头部标题
	 * @param title
	 */
	public void setHeadTitle(String title){
		headHelper.setTitle(title);
	}
	
	class ListenDetailReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新minibar
			int flag = intent.getFlags();
			float processRate = 0;
			String currentMusicTime = "";
			int current, bookId;
			int currentPosition;
			String songSimpleName, singerName, musicDuration;

			switch (flag) {
			case 17:
				current = intent.getIntExtra("index", 0);
				currentPosition = intent.getIntExtra("currentPosition", 0);
				bookId = intent.getIntExtra("bookId", 0);
				miniPlayButton.setImageResource(R.drawable.play);
				// Marks the menu only when the bar's track belongs to the book shown here.
				if (currentBookId == book.BookId) {//里面正在播放。
					menuFragment.isPlaying(current, false);
				}
				playing = false;
				currentIndex = current;
				break;
			case 18:
				current = intent.getIntExtra("index", 0);
				bookId = intent.getIntExtra("bookId", 0);
				miniPlayButton.setImageResource(R.drawable.pause);
				// Writes the "task" flag keyed by ggid plus "_25" the first time play starts for
				// this ggid; later starts find it set and write nothing.
				if (ggid != null) {
					if (!PrefUtil.getBoolean(ListenDetailActivity.this, "task", 
							ggid + "_25")) {
						PrefUtil.putBoolean(ListenDetailActivity.this, "task",
								ggid + "_25", true);
					}
				}
				if (currentBookId == book.BookId) {	//里面正在播放。
					menuFragment.isPlaying(current, true);
				}
				playing = true;
				currentIndex = current;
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
				seekBar.setProgress((int) (processRate * seekBar.getMax()));
				miniCountTime.setText(currentMusicTime);
				break;
			case 24://添加下载
				int position = intent.getIntExtra("position",0);
				// Posts the position as arg1 to updateHandler, which opens the download prompt.
				updateHandler.obtainMessage(273, position, 0).sendToTarget();
				break;
			}
		}
	}

	//设置minibar
	public void updateMiniBar(AudioInfo musicInfo){
		// Records the given track as currentMusic and takes the index and book id from it. When
		// the track is not playing, the saved position is drawn as position * max / duration with
		// a long product, e.g. 45000 * 100 / 180000 = 25.
		currentMusic = musicInfo;
		miniSongName.setText(musicInfo.getMp3Name());
		miniSongTime
				.setText(musicInfo.getDuration() != null ? (" / " + musicInfo
						.getDuration()) : " / 00:00");
		currentIndex = musicInfo.getIndex();
		currentBookId = musicInfo.getBookId();
		if (musicInfo.isPlay()) {
			miniPlayButton.setImageResource(R.drawable.pause);
		} else {
			if (MusicPlayer.getInstance() != null
					&& musicInfo.getDuration() != null) {
				int duration = MusicPlayer.getInstance().getDuration();
				if (duration > 0) {
					Log.e("ListenArea", "duration:" + duration);
					seekBar.setProgress((int) ((long) musicInfo
							.getCurrentPosition() * seekBar
							.getMax() / duration));
					miniCountTime.setText(PriceFormatUtil
							.formatMinutesSeconds((musicInfo.getCurrentPosition() / 1000)));
				}
			}
		}
	}
	
	/*
	 * 提示下载
	 */
	private void showDownloadTip(int position) {
		Log.e("PlayService", "showListenDialog");
		// Opened for result 10003 with type 0 and the position; an OK result that carries a
		// position makes the menu fragment play it.
		Intent intent = new Intent(this, ListenDownloadTipActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("position", position);
		startActivityForResult(intent, 10003);
		this.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
	}
	
	// 更新头部minibar
	public void updateMiniTitle(AudioInfo musicInfo) {
		// Sets only the title and book id, so mini_next becomes usable but mini_play still waits
		// for updateMiniBar.
		miniSongName.setText(musicInfo.getMp3Name());
		currentBookId = musicInfo.getBookId();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code reaches the menu fragment only on RESULT_OK, and missing extras
		// default to 0. Codes 10003, 10005 and 10007 also skip a null data intent.
		switch (requestCode) {
		case 10001://playlist
			if (resultCode == RESULT_OK) {
				// Re-selects currentIndex, which play-state broadcasts may have changed while the
				// playlist was open.
				menuFragment.setSelectIndex(currentIndex);
			}
			break;
		case 10003://播放
			if (data != null) {
				if (resultCode == RESULT_OK) {
					int position = data.getIntExtra("position", 0);
					menuFragment.play(position);
				}
			}
			break;
		case 10005://单集下载
			if (data != null) {
				if (resultCode == RESULT_OK) {
					int position = data.getIntExtra("position", 0);
					menuFragment.download(position);
				}
			}
			break;
		case 10007://批量下载
			if (data != null) {
				if (resultCode == RESULT_OK) {
					int start = data.getIntExtra("start", 0);
					int end = data.getIntExtra("end", 0);
					menuFragment.batchDownload(start,end);
				}
			}
			break;
		}
	}

	private void moveCursorTo(int index) {
		// Offsets are measured from startTab, so with tabWidth 540 a move from tab 1 to tab 0 runs
		// from 0 to -540, and the move back runs from -540 to 0.
		int offset = tabWidth;
		int currentPage = selectedTab;
		final Animation animation = new TranslateAnimation(
				(currentPage - startTab) * offset, (index - startTab) * offset,
				0, 0);
		// Updated before the animation starts, so the next move begins from this tab.
		selectedTab = index;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursorView.startAnimation(animation);
		menuTab.setSelected(index == 0);
		detailTab.setSelected(index == 1);
	}

	private void initCursor() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		int screenWidth = dpMetrics.widthPixels;
		Bitmap cursorBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_navi_bottom);
		// Each tab is half the screen wide. The cursor bitmap is scaled to that width and the
		// matrix shifts it startTab halves right (540 pixels on a 1080-wide screen), so it sits
		// over the second tab until moveCursorTo(0) runs.
		int offset = screenWidth / 2;
		cursorBmp = BitmapUtil
				.scaleBitmap(cursorBmp, offset, cursorBmp.getHeight());
		// The scaled bitmap's width becomes the step moveCursorTo uses.
		tabWidth = cursorBmp.getWidth();
		Matrix cursorMatrix = new Matrix();
		cursorMatrix.postTranslate(startTab * offset, 0);
		cursorView.setImageMatrix(cursorMatrix);
		cursorView.setImageBitmap(cursorBmp);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the cursor and tab selection in step whether the page changed by a swipe or by
			// a tab tap.
			moveCursorTo(index);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				// arg1 carries the list position sent with flag 24.
				showDownloadTip(msg.arg1);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.mini_play:
			if (currentMusic != null) {
				Analytics.onEvent(this, "click_player");
				int currentPosition = DownloadDao
						.getInstance(this).getSavedPosition(
								currentMusic.getBookId(), currentMusic.getId());
				intent.setClass(this, PlayService.class);
				// Same play request as the area screen: the saved position from DownloadDao, the
				// track id as the index, and state 18.
				intent.putExtra("com.music.CURRENT_MUSIC_INDEX", currentMusic.getId());
				int toState;
				toState = 18;
				intent.putExtra("currentPosition", currentPosition);
				intent.putExtra("com.music.PLAY_STATE", toState);
				startService(intent);
			}
			break;
		case R.id.mini_next:
			// Uses the tracked index and book id rather than currentMusic, so this also works
			// after updateMiniTitle alone.
			if (currentBookId > 0) {
				Analytics.onEvent(this, "click_player");
				intent.setClass(this, ListenListActivity.class);
				intent.putExtra("index", currentIndex);
				intent.putExtra("bookId", currentBookId);
				intent.putExtra("play", playing);
				startActivityForResult(intent, 10001);
				overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			}
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_menu:
			// Tab taps only change the page; onPageSelected then moves the cursor.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_detail:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

}
