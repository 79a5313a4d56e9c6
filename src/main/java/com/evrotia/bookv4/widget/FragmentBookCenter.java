/*
 * Tab screen with four text tabs over a ViewPager of four child fragments: one FragmentBoutique
 * and three FragmentBookBG pages told apart by a "type" argument of 0, 1 or 2. Tapping a tab sets
 * the pager's page. Each page change calls translate, which slides an indicator image from the old
 * index in currIndex to the new one and marks the matching tab selected. A tab must be measured
 * before initImageView runs, because the indicator's size and the tabs' left margin come from that
 * width.
 */
package com.evrotia.bookv4.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtil;
import unnamed.LogUtil;

public class FragmentBookCenter extends Fragment implements View.OnClickListener {

	private View mainView;
	private ViewPager viewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private TextView btBoutique, btBoy, btGirl, btOriginal;
	private ImageView naviBottomIv;
	private float leftWidth;
	private ReaderPagerAdpater pagerAdpater;
	private int bmpW;
	private int currIndex = 0;
	/**
	 * Index whose indicator position needs no offset beyond leftWidth; translate subtracts it from
	 * both the old and the new index.
	 */
	private int defaultIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_book_center, null);
		initView();
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void initView() {

		viewPager = (ViewPager) mainView.findViewById(R.id.center_viewPager);
		btBoutique = (TextView) mainView.findViewById(R.id.bt_boutique);
		btBoy = (TextView) mainView.findViewById(R.id.bt_boy);
		btGirl = (TextView) mainView.findViewById(R.id.bt_girl);
		btOriginal = (TextView) mainView.findViewById(R.id.bt_original);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the tab its natural width now, before layout;
		// without it, getMeasuredWidth in initImageView would return 0.
		btBoutique.measure(spec, spec);
		// 初始化图片
		initImageView();
		btGirl.setOnClickListener(this);
		btBoy.setOnClickListener(this);
		btBoutique.setOnClickListener(this);
		btOriginal.setOnClickListener(this);

		// 添加fragment
		FragmentBoutique boutiqueFragment = new FragmentBoutique();
		
		FragmentBookBG boyFragment = new FragmentBookBG();
		Bundle boyBundle = new Bundle();
		boyBundle.putInt("type", 0);
		boyFragment.setArguments(boyBundle);
		FragmentBookBG girlFragment = new FragmentBookBG();
		Bundle girlBundle = new Bundle();
		girlBundle.putInt("type", 1);
		girlFragment.setArguments(girlBundle);
		FragmentBookBG originalFragment = new FragmentBookBG();
		Bundle originalBundle = new Bundle();
		originalBundle.putInt("type", 2);
		originalFragment.setArguments(originalBundle);


		// Cleared first, so a second onCreateView on the same instance does not append a second
		// set of four pages.
		fragmentList.clear();
		fragmentList.add(boutiqueFragment);
		fragmentList.add(boyFragment);
		fragmentList.add(girlFragment);
		fragmentList.add(originalFragment);

		pagerAdpater = new ReaderPagerAdpater(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(currIndex);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 3 keeps all four pages alive alongside the current one.
		viewPager.setOffscreenPageLimit(3);
		translate(currIndex);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			translate(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 滑动指示条
	 *
	 * @param index
	 */
	private void translate(int index) {

		int one = bmpW;// 指示条图片宽度
		int offset = currIndex;// 原位置
		float leftOffset = leftWidth;

		currIndex = index;
		// Positions are leftWidth + (index - defaultIndex) * bmpW. Example with leftWidth 140 and
		// bmpW 200: moving from index 0 to 2 animates from -60 to 340, added to the one-tab-width
		// offset set by the image matrix.
		Animation animation = new TranslateAnimation(leftOffset + (offset - defaultIndex) * one, leftOffset + (currIndex - defaultIndex) * one, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);
		btBoutique.setSelected(index == 0 ? true : false);
		btBoy.setSelected(index == 1 ? true : false);
		btGirl.setSelected(index == 2 ? true : false);

	}

	/**
	 * 初始化滑块
	 */
	private void initImageView() {
		naviBottomIv = (ImageView) mainView.findViewById(R.id.recharge_consumer_cursor);
		int width = btBoutique.getMeasuredWidth();
		LogUtil.log("width:" + width);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centers four tabs of equal width. The integer expression divides before the float store,
		// so with widthPixels 1080 and width 200 the margin is (1080 - 800) / 2 = 140.
		leftWidth = (dm.widthPixels - width*4) / 2;

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		bmp = BitmapUtil.scaleBitmap(bmp, width, bmp.getHeight());
		bmpW = bmp.getWidth();
		Matrix matrix = new Matrix();
		// Shifts the image one tab width to the right; translate's animation offsets are added to
		// this starting position.
		matrix.postTranslate(width, 0);
		naviBottomIv.setImageMatrix(matrix);// 设置动画初始位置
		naviBottomIv.setImageBitmap(bmp);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.bt_boutique:// 精品推荐
				// Page indices follow the order in which the fragments were added to fragmentList.
				viewPager.setCurrentItem(0);
				break;
			case R.id.bt_original:// 原创
				viewPager.setCurrentItem(3);
				break;
			case R.id.bt_girl:// 女生
				viewPager.setCurrentItem(2);
				break;
			case R.id.bt_boy:// 男生
				viewPager.setCurrentItem(1);
				break;

		}

	}

}
