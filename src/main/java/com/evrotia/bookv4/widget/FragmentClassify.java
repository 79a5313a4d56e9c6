/*
 * Shows two pages in a ViewPager, original fiction and sell-well, with two text buttons that act
 * as tabs. A button press moves the pager, and a page change updates which button is selected
 * through translate.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;

@Deprecated
public class FragmentClassify extends BaseFragment implements View.OnClickListener {


	private TextView btSource, btSell;
	private ViewPager viewPager;

	private View mainView;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ReaderPagerAdpater pagerAdpater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the view returned to the framework comes from BaseFragment,
		// and mainView is installed into it later in onActivityCreated.
		mainView = inflater.inflate(R.layout.fragment_classify, null);
		initView();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Places the inflated content into the base fragment's container once the activity exists.
		setContentView(mainView);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("classify");
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd("classify");
	}

	
	private void initView() {
		btSource = (TextView) mainView.findViewById(R.id.bt_source);
		btSell = (TextView) mainView.findViewById(R.id.bt_sell);
		viewPager = (ViewPager) mainView.findViewById(R.id.lable_viewPager);

		btSource.setOnClickListener(this);
		btSell.setOnClickListener(this);

		// Page 0 is original fiction and page 1 is sell-well; the button indexes in onClick and
		// translate must match this order.
		FragmentOriginalFiction ofic = new FragmentOriginalFiction();
		FragmentSellWell sell = new FragmentSellWell();
		fragmentList.clear();
		fragmentList.add(ofic);
		fragmentList.add(sell);
		pagerAdpater = new ReaderPagerAdpater(getChildFragmentManager(), fragmentList);

		viewPager.setAdapter(pagerAdpater);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 1 keeps the neighbour of the current page alive, so with two pages both stay
		// loaded.
		viewPager.setOffscreenPageLimit(1);
		// Selects the first button to match the initial page, because the listener is not called
		// for the starting item.
		translate(0);

	}

	@Override
	protected void showData() {
		// Reveals the content as soon as the base fragment asks for data; nothing is loaded here.
		setContentShown(true);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_source:
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_sell:
			viewPager.setCurrentItem(1);
			break;

		}
	}

	private void translate(int pos) {
		btSource.setSelected(pos == 0);
		btSell.setSelected(pos == 1);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) { // 滑动pageview时，点击按钮需要移动
			translate(position);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

}
