/*
 * Shows one book's downloaded tracks as a pager of pages holding PAGE_SIZE entries each, in a
 * window two thirds of the screen tall. The book id, starting index and play flag come from the
 * launching intent. setupPages slices the DAO track list into FragmentListenList pages and opens
 * the page that holds the starting index. The previous and next labels and swipes keep currentPage
 * and the "n / total" indicator in step. Tapping the area above the list returns the service's
 * current track as the result, so PlayService stays bound for the activity's whole life.
 */
package com.evrotia.bookv4.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.widget.FragmentListenList;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppPaths;
import unnamed.AudioInfo;
import unnamed.DownloadDao;

public class ListenListActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Public, static and mutable; changing it alters both the page slicing and the starting-page
	 * arithmetic.
	 */
	public static int PAGE_SIZE = 100;
	private TextView prevText, nextText, pageIndicator;
	private ViewPager viewPager;
	private ArrayList<AudioInfo> musics;
	private ReaderPagerAdpater pagerAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PlayService playService;
	private int currentPage;
	private int pageCount;
	private LinearLayout layout;
	private int screenHeight, screenWidth;
	private int initialIndex;
	private int bookId;
	private boolean autoPlay;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
			playService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
			setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_listen_list);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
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
		unbindService(connection);
	}

	private void initViews() {

		initialIndex = getIntent().getIntExtra("index", 0);
		bookId = getIntent().getIntExtra("bookId", 0);
		autoPlay = getIntent().getBooleanExtra("play", false);
		// With no book id, nothing is loaded and no views or listeners are set up.
		if (bookId == 0) {
			return;
		}
		musics = (ArrayList<AudioInfo>) DownloadDao.getInstance(this).getMusics(bookId);
		layout = (LinearLayout) findViewById(R.id.layout);
		screenHeight = AppPaths.getInstance(this).getScreenHeight();
		screenWidth = AppPaths.getInstance(this).getScreenWidth();
		RelativeLayout.LayoutParams linearParams = (LayoutParams) layout.getLayoutParams();
		linearParams.width = screenWidth;
		// Integer division happens first; for example, 1000 px gives 333 * 2 = 666.
		linearParams.height = screenHeight / 3 * 2;
		layout.setLayoutParams(linearParams);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		prevText = (TextView) findViewById(R.id.tv_pre);
		nextText = (TextView) findViewById(R.id.tv_next);
		pageIndicator = (TextView) findViewById(R.id.tv_menu);
		View reward_above = findViewById(R.id.reward_above);

		pagerAdapter = new ReaderPagerAdpater(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps up to five pages on each side alive so they are not rebuilt while swiping.
		viewPager.setOffscreenPageLimit(5);
		reward_above.setOnClickListener(this);
		prevText.setOnClickListener(this);
		nextText.setOnClickListener(this);
		setupPages(musics);
	}

	private void setupPages(ArrayList<AudioInfo> musics2) {
		ArrayList<AudioInfo> pageAudios;
		// Example: 250 tracks give 2 full pages plus a remainder of 50, so there are 3 pages and
		// the last holds indices 200 to 249.
		pageCount = musics2.size() / PAGE_SIZE;
		int lastPageItemCount = musics2.size() % PAGE_SIZE;
		if (lastPageItemCount != 0) {
			pageCount++;
		}
		for (int i = 0; i < pageCount; i++) {
			// a partly filled last page only takes the remaining items
			if (i == pageCount - 1 && lastPageItemCount != 0) {
				pageAudios = new ArrayList<AudioInfo>();
				for (int j = i * PAGE_SIZE; j < (i * PAGE_SIZE) + lastPageItemCount; j++) {
					pageAudios.add(musics2.get(j));
				}
			} else {
				pageAudios = new ArrayList<AudioInfo>();
				// Every page except a partly filled last one takes exactly PAGE_SIZE tracks.
				for (int j = i * PAGE_SIZE; j < (i + 1) * PAGE_SIZE; j++) {
					pageAudios.add(musics2.get(j));
				}
			}
			FragmentListenList fragmentListn = FragmentListenList.install(pageAudios, i,
					initialIndex, autoPlay);
			fragments.add(fragmentListn);
		}
		pagerAdapter.notifyDataSetChanged();
		// The starting index is treated as a position in the whole list; for example, 130 opens
		// page 1 and shows "2 / 3".
		currentPage = initialIndex / PAGE_SIZE;
		int index = initialIndex % PAGE_SIZE;
		viewPager.setCurrentItem(currentPage);
		pageIndicator.setText((currentPage + 1) + " / " + pageCount);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.reward_above:
			Intent intent = new Intent();
			// The caller reads this "music" extra in its onActivityResult.
			intent.putExtra("music", playService.getCurrentMusic());
			setResult(RESULT_OK, intent);
			onBackPressed();
			break;
		case R.id.tv_next:
			// Stops at the first and last pages; the page listener then updates the indicator.
			if (currentPage == pageCount - 1) {
				break;
			}
			viewPager.setCurrentItem(++currentPage);
			break;
		case R.id.tv_pre:
			if (currentPage == 0) {
				break;
			}
			viewPager.setCurrentItem(--currentPage);
			break;
		case R.id.tv_menu:
			break;
		}
	}

	private void bindPlayService() {
		Intent intent = new Intent(ListenListActivity.this, PlayService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Keeps currentPage in step with swipes, so the previous and next labels continue from
			// the page the user swiped to.
			currentPage = position;
			pageIndicator.setText((position + 1) + " / " + pageCount);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}

	/**
	 * Clears the selection on every page except the visible one; the cast holds because setupPages
	 * adds only FragmentListenList pages.
	 */
	public void clearOtherSelections() {
		int item = viewPager.getCurrentItem();
		for (int i = 0; i < fragments.size(); i++) {
			if (i != item) {
				((FragmentListenList) fragments.get(i)).setAllFalse();
			}
		}
	}


}
