/*
 * Shows two label pages, one created with type "1" and one with type "2", inside a ViewPager with
 * two tab buttons above it. Tapping a button switches the page, and every page change calls
 * moveCursorTo, which slides a cursor image under the tabs and marks the matching button as
 * selected. initCursor must run before initViews, because initViews ends with moveCursorTo, which
 * needs cursor and cursorWidth. The progress bar is public and the setter records whether labels
 * changed, so other code can reach both.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentLabelBoyOrGirl;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BitmapUtil;

public class LabelSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;
	public ProgressBar progressBar;

	/** 标签选择页面集合 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Button boyButton;
	private Button girlButton;
	/** 游标位移的像素 */
	private int cursorWidth;
	private ImageView cursor;
	/**
	 * The tab the cursor currently sits on; moveCursorTo starts its animation from here.
	 */
	private int currentIndex = 0;
	/**
	 * Fixed at 0; it is both the origin of the cursor offsets and the initial matrix shift.
	 */
	private int baseIndex = 0;
	private ReaderPagerAdpater pagerAdapter;
	// 判断当前标签是否已经修改过
	private boolean labelChanged;
	private ReaderApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ReaderApplication) getApplication();
		setContentView(R.layout.activity_label_setting);
		initCursor();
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

	/**
	 * 初始化布局视图
	 */
	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.label_setting);
		progressBar = titleBar.getRightBar();
		viewPager = (ViewPager) findViewById(R.id.lable_viewPager);
		boyButton = (Button) findViewById(R.id.bt_label_boy);
		girlButton = (Button) findViewById(R.id.bt_label_girl);
		boyButton.setOnClickListener(this);
		girlButton.setOnClickListener(this);
		FragmentLabelBoyOrGirl boyFragment = new FragmentLabelBoyOrGirl();
		FragmentLabelBoyOrGirl girlFragment = new FragmentLabelBoyOrGirl();
		Bundle boyBundle = new Bundle();
		boyBundle.putString("type", "1");
		boyFragment.setArguments(boyBundle);
		Bundle girlBundle = new Bundle();
		girlBundle.putString("type", "2");
		girlFragment.setArguments(girlBundle);
		fragments.add(boyFragment);
		fragments.add(girlFragment);
		pagerAdapter = new ReaderPagerAdpater(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 1 keeps both fragments alive while switching.
		viewPager.setOffscreenPageLimit(1);
		// Also selects the boy button at start, because no page-change event fires for the first
		// page.
		moveCursorTo(0);
	}

	/**
	 * Stores the flag only; nothing in this class reads it.
	 */
	public void setLabelChanged(boolean changed) {
		labelChanged = changed;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_label_boy:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_label_girl:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	/**
	 * 标签页切换事件监听类
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			moveCursorTo(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 移动游标
	 */
	private void moveCursorTo(int tabIndex) {
		int one = cursorWidth;// 移动一格的偏移量
		int offset = one * (tabIndex - baseIndex);// 移动的偏移量
		// Animates from the old tab's offset to the new one. For example, with cursorWidth 540,
		// going from tab 0 to tab 1 animates from 0 to 540 px. currentIndex is updated only after
		// the start offset has been computed.
		Animation animation = new TranslateAnimation(one * (currentIndex - baseIndex), offset, 0, 0);
		currentIndex = tabIndex;
		// Without fill-after, the cursor would jump back to its start once the animation ends.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		boyButton.setSelected(tabIndex == 0);
		girlButton.setSelected(tabIndex == 1);
	}

	/**
	 * 初始化游标
	 */
	private void initCursor() {
		cursor = (ImageView) findViewById(R.id.recharge_consumer_cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		Bitmap cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		// Stretched to half the screen width, keeping its own height, so it spans exactly one of
		// the two tabs.
		cursorBitmap = BitmapUtil.scaleBitmap(cursorBitmap, screenWidth / 2, cursorBitmap.getHeight());
		cursorWidth = cursorBitmap.getWidth();
		Matrix matrix = new Matrix();
		// baseIndex is 0, so this shift is 0 and the cursor starts under the first tab.
		matrix.postTranslate(baseIndex * (screenWidth / 2), 0);
		cursor.setImageMatrix(matrix);
		cursor.setImageBitmap(cursorBitmap);
	}

}
