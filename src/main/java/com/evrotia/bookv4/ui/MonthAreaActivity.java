/*
 * Builds the monthly-area screen: a rotating header fed by one list, a block of this month's
 * books, and a list of other months' rows, with pull-to-refresh. loadData starts ProfileTask and
 * FoundListTask, each only while its loaded flag is false, and both report to one Handler that
 * dispatches on msg.what. Each row opens MonthDetailActivity for a result; a RESULT_OK reply
 * clears otherMonthLoaded and calls loadData again. Back broadcasts "finish_activity", the action
 * this activity registers for in onCreate.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.TopHeadViewAdapter;
import com.evrotia.bookv4.view.PullRefreshLayout;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.MonthlyBooksHolder;
import unnamed.MonthArea;
import unnamed.UserProfile;
import unnamed.AppConfig;
import unnamed.FoundListTask;
import unnamed.ProfileTask;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MonthAreaActivity extends BaseActivity implements OnClickListener {

	private View topHeadView;
	private View monthNowView;
	private LinearLayout onlineMonthLayout;
	private LinearLayout onlineLayout;
	private TopHeadViewAdapter topHeadAdapter;
	private MonthlyBooksHolder thisMonthAdapter;

	private ProfileTask thisMonthTask;
	private FoundListTask otherMonthTask;

	private List<MonthArea> thisMonthList;
	private List<MonthArea> otherMonthList;

	private PullRefreshLayout refreshLayout;

	/**
	 * Each flag is set by the handler once its result arrives; loadData skips a task whose flag is
	 * set, so a refresh refetches only what has not loaded.
	 */
	private boolean thisMonthLoaded;
	private boolean otherMonthLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_area);

		initViews();
		loadData();

		registerFinishReceiver("finish_activity");
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
		// Auto-scroll is started here and stopped in onPause, so the header scrolls only while the
		// screen is in the foreground.
		topHeadAdapter.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
		topHeadAdapter.stopAutoScroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterFinishReceiver();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any message ends the refresh spinner, whatever its code.
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
			case 289:
				// Code 289 carries a UserProfile; a null obj leaves otherMonthLoaded false, so the
				// next refresh retries.
				if (msg.obj != null) {
					otherMonthLoaded = true;
					bindData((UserProfile) msg.obj);
				}
				break;
			case 33:
				List areaList = null;
				// Code 33 carries the header list; a null or empty list reports
				// AppConfig.onLoadFailed and leaves thisMonthLoaded false.
				if (msg.obj != null) {
					areaList = (List) msg.obj;
					if (areaList != null && areaList.size() > 0) {
						thisMonthLoaded = true;
						topHeadAdapter.setData(areaList);
					} else {
						AppConfig.getInstance().onLoadFailed();
					}
				} else {
					AppConfig.getInstance().onLoadFailed();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void loadData() {
		if (!thisMonthLoaded) {
			thisMonthTask = new ProfileTask(this, handler);
			thisMonthTask.execute();
		}
		if (!otherMonthLoaded) {
			otherMonthTask = new FoundListTask(this, handler);
			otherMonthTask.execute();
		}
		// When both parts are loaded no task runs, so no message would stop the spinner; the
		// posted runnable stops it after 2000 ms.
		if (thisMonthLoaded && otherMonthLoaded) {
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			}, 2000);
		}

	}

	private void initViews() {
		refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});

		TitleBar titleBar = TitleBar.from(this);
		titleBar.setTitleText(R.string.month_area);
		titleBar.bindLeftBtn(this);

		topHeadView = findViewById(R.id.topic_head_layout);
		monthNowView = findViewById(R.id.month_now);
		onlineMonthLayout = (LinearLayout) findViewById(R.id.online_month);
		onlineLayout = (LinearLayout) findViewById(R.id.online_layout);

		topHeadAdapter = new TopHeadViewAdapter(this, topHeadView, 2);
		thisMonthAdapter = new MonthlyBooksHolder(this, monthNowView, 1);
	}

	private void bindData(UserProfile userProfile) {

		thisMonthList = userProfile.thisMonth;
		otherMonthList = userProfile.otherMonth;

		thisMonthAdapter.bindBooks(thisMonthList);
		showOtherMonths();
	}

	private void showOtherMonths() {
		if (otherMonthList != null) {
			// Cleared first, so a reload rebuilds the rows instead of adding duplicates.
			onlineMonthLayout.removeAllViews();
			for (int i = 0; i < otherMonthList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.month_area_item, null);
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_book);
				ImageView iconUnbuy = (ImageView) view.findViewById(R.id.iv_unbuy);
				TextView title = (TextView) view.findViewById(R.id.title1);
				TextView price = (TextView) view.findViewById(R.id.price1);
				TextView priceDelete = (TextView) view.findViewById(R.id.price_delete1);
				TextView date = (TextView) view.findViewById(R.id.date1);
				TextView detail = (TextView) view.findViewById(R.id.detail1);
				// Strikes through the original price shown beside the current one.
				priceDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				final MonthArea area = otherMonthList.get(i);
				title.setText(area.title);
				price.setText(getString(R.string.price_text, area.price));
				priceDelete.setText(getString(R.string.price_text, area.ogprice));
				date.setText(area.order_end_time);
				detail.setText(area.apknotes);
				// "1" hides the not-bought icon and "0" shows it; any other value leaves it as
				// inflated.
				if (area.is_buy.equals("1")) {
					iconUnbuy.setVisibility(View.GONE);
				} else if (area.is_buy.equals("0")) {
					iconUnbuy.setVisibility(View.VISIBLE);
				}

				Glide.with(this).load(area.wap_pic)
						.apply(new RequestOptions()
								.placeholder(R.drawable.img_default)
								.error(R.drawable.img_default_failed)).into(imageView);

				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Analytics.onEvent(MonthAreaActivity.this, "click_monthly");
						Intent intent = new Intent(MonthAreaActivity.this, MonthDetailActivity.class);
						intent.putExtra("data", area);
						// Request code 13201 is matched in onActivityResult.
						startActivityForResult(intent, 13201);
						overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					}
				});
				onlineMonthLayout.addView(view);
			}

			// An empty list hides the whole section; a null list leaves the views untouched.
			if (otherMonthList.size() == 0) {
				onlineLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MonthDetailActivity returns RESULT_OK after a purchase, so the other-month rows are
		// refetched to reflect it.
		if (requestCode == 13201 && resultCode == Activity.RESULT_OK) {// 刷新
			otherMonthLoaded = false;
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sent after super.onBackPressed; MonthDetailActivity registers for the same action.
		Intent intent = new Intent("finish_activity");
		sendBroadcast(intent);
	}
}
