/*
 * Shows a dialog-sized panel where the user picks how many chapters of a book to download for
 * offline reading (100, 200, 500 or all). It shows the price and the paid and gift balance for
 * that choice, lets the user apply a coupon, and starts, pauses or resumes a background chapter
 * download. On creation it either restores a paused download from a per-book saved string
 * "downloaded/total/start", or asks background tasks for book and price data, which they report
 * through messageHandler. messageHandler fills in the options and pricing when data arrives, and
 * resets or closes the screen when the download fails or ends. DownloadProgressReceiver,
 * registered only between onResume and onPause, moves the progress bar and rewrites the saved
 * string, while the running DownloadThread is kept in the application's request-task map under the
 * book id so a reopened screen can find it.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.List;

import unnamed.Analytics;
import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookInfoLoader;
import unnamed.Coupon;
import unnamed.DownloadThread;
import unnamed.OrderTask;
import unnamed.PayResult;
import unnamed.PrefUtil;
import unnamed.PriceFormatUtil;
import unnamed.StringUtils;
import unnamed.TitleFetchTask;

public class OfflineDnldChapterActvity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout threeLayout, optionLayout, chapterLayout, secLayout,
			disLayout;

	private TextView numText, progressText, downloadTipText, orderGrainsText,
			chargeText, freeText, payTipText, titleText, actionTipText,
			discountText, couponText;

	private View aboveView, couponLayout;

	private ProgressBar loadingBar, downloadProgressBar;

	private RadioButton option1Radio, option2Radio, option3Radio, option4Radio;

	private Button downloadButton;

	/**
	 * Background download thread; initViews also looks it up in the application's request-task
	 * map, so a reopened screen can still pause it.
	 */
	private DownloadThread downloadTask = null;

	/**
	 * ggId is the stored user id, and when empty the download button opens login instead. payType
	 * is "1" when the chosen option's PayResult has hasPay > 0, otherwise "2"; resume mode and
	 * message 10033 force "2". allGuli keeps the guli of the "all" entry and is passed to the
	 * download task.
	 */
	private String ggId = "", payType = "1", orderGuli, allGuli = "0";

	private BookInfo bookInfo;

	/**
	 * Set from the coupon list result; its id goes to the download task, and "0" is sent when none
	 * is chosen.
	 */
	private Coupon selectedCoupon;

	/**
	 * True only after a fixed-amount coupon makes an otherwise insufficient balance enough; it
	 * lets the download button proceed instead of opening the web page.
	 */
	boolean couponApplied;
	
	/**
	 * 选中的章节类型，
	 */
	private PayResult selectedChapter;

	/**
	 * One PayResult per option; selectOption reads entry index-1, which pairs the list order with
	 * the four radio buttons.
	 */
	private List<PayResult> chapterList = null;

	/**
	 * currentOption holds the PayResult type of the chosen option: "100", "200", "500" or "all".
	 * When noMoney is "1", the download button goes to the web page unless a coupon was applied; a
	 * PayResult with an empty no_money leaves the previous value in place.
	 */
	private String currentOption = "100", noMoney = "0";

	private boolean downloading = false;

	/**
	 * menuId is the chapter the screen was opened with, startMenuId the first chapter of the
	 * range, downloadedCount the chapters finished past startMenuId, and totalCount the range
	 * length set by updateDownloadCount.
	 */
	private int menuId = 1, downloadedCount = 0, ticketNum,
			startMenuId = 1, totalCount = 100;

	/**
	 * Paused-download string read from AppPaths under the book id; when non-empty the screen runs
	 * in resume mode and applyNoDataChapterTypes is skipped.
	 */
	private String savedState = "";

	private DownloadProgressReceiver progressReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated views use it.
		boolean isNightStyle = AppPaths.getInstance(this).getBoolean2("nightstyle", false);
		if (isNightStyle) {
			this.setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_offline_download);
		// Full width with a height that wraps the content, so the window sizes to the panel.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
		// Created here but registered only in onResume.
		progressReceiver = new DownloadProgressReceiver();
		// The title task reports back through messageHandler.
		loadChapters();
	}

	private void initViews() {
		ggId = PrefUtil.getString(this, "ggid");
		// Later code reads bookInfo.BookId without a check, so callers must pass a "bookInfo"
		// extra.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
			menuId = bundle.getInt("menuid", 1);
			startMenuId = menuId;
		}

		numText = (TextView) findViewById(R.id.tv_num);
		progressText = (TextView) findViewById(R.id.download_progress);
		downloadTipText = (TextView) findViewById(R.id.download_tip);
		downloadButton = (Button) findViewById(R.id.btn_download);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
		aboveView = findViewById(R.id.download_above);
		option1Radio = (RadioButton) findViewById(R.id.rb_download1);
		option2Radio = (RadioButton) findViewById(R.id.rb_download2);
		option3Radio = (RadioButton) findViewById(R.id.rb_download3);
		option4Radio = (RadioButton) findViewById(R.id.rb_download4);
		couponLayout = findViewById(R.id.coupon_layout);
		couponText = (TextView) findViewById(R.id.use_coupon);

		aboveView.setOnClickListener(this);
		option1Radio.setOnClickListener(this);
		option2Radio.setOnClickListener(this);
		option3Radio.setOnClickListener(this);
		option4Radio.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		downloadTipText.setOnClickListener(this);
		couponLayout.setOnClickListener(this);

		loadingBar.setVisibility(View.VISIBLE);
		downloadButton.setEnabled(false);

		threeLayout = (LinearLayout) findViewById(R.id.three_layout);
		optionLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		chapterLayout = (LinearLayout) findViewById(R.id.chapter_layout);
		secLayout = (LinearLayout) findViewById(R.id.sec_layout);
		orderGrainsText = (TextView) findViewById(R.id.tip1);
		chargeText = (TextView) findViewById(R.id.tip2);
		freeText = (TextView) findViewById(R.id.tip3);
		payTipText = (TextView) findViewById(R.id.txt_tip1);
		titleText = (TextView) findViewById(R.id.tv_head);
		actionTipText = (TextView) findViewById(R.id.action_tip);
		discountText = (TextView) findViewById(R.id.dis_tip);
		disLayout = (LinearLayout) findViewById(R.id.dis_layout);

		// Shows the starting chapter before any saved state replaces startMenuId.
		numText.setText(getString(R.string.download_num, startMenuId + ""));

		// Defaults to the "all" option, which also sets currentOption, the progress bar maximum
		// and totalCount from bookInfo.MaxMenuId.
		selectOption(4);
		savedState = AppPaths.getInstance(this).getString2(bookInfo.BookId + "", "");
		if (!StringUtils.isEmpty(savedState)) {

			updateLoadingState(true);
			// The string is "downloaded/total/start", written on pause and by the receiver; for
			// example "20/100/5" means 20 of 100 chapters done, starting at chapter 5, so the bar
			// shows 20/100.
			String[] strings = savedState.split("/");
			downloadedCount = Integer.valueOf(strings[0]);
			menuId = Integer.valueOf(strings[0]);
			startMenuId = Integer.valueOf(strings[2]);
			totalCount = Integer.valueOf(strings[1]);

			// In resume mode the range is fixed, so all four options are locked and shown with the
			// disabled drawable.
			option1Radio.setEnabled(false);
			option2Radio.setEnabled(false);
			option3Radio.setEnabled(false);
			option4Radio.setEnabled(false);
			option1Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
			option2Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
			option3Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
			option4Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
			payType = "2";

			progressText.setText(downloadedCount + "/" + totalCount);
			downloadProgressBar.setMax(totalCount);
			downloadProgressBar.setProgress(downloadedCount);
			downloadButton
					.setText(getResources().getString(R.string.download_tip6));
			downloadButton.setEnabled(true);
			loadingBar.setVisibility(View.GONE);
		} else {
			updateLoadingState(false);
			// Only a fresh session requests book info and prices here.
			loadDownloadInfo();
		}

		// If a DownloadThread for this book is still running and not cancelled, the screen enters
		// the downloading state so the button acts as pause.
		downloadTask = (DownloadThread) ReaderApplication.getInstance().getRequestTasks().get(
				bookInfo.BookId);
		if (downloadTask != null && !downloadTask.isCancelled()) {
			downloading = true;
			downloadButton.setText(getResources()
					.getString(R.string.download_tip5));
			downloadButton.setTextColor(getResources().getColor(R.color.white));
			downloadButton.setSelected(true);
			downloadButton.setEnabled(true);
		}
		
		// The discount row appears only for Selltype 0 or 1 when any discount field is non-zero.
		// For Discounttype 1, Selltype 0 formats the price through PriceFormatUtil and Selltype 1
		// passes the raw number. For Discounttype 0 the text is set only when Discountprice is
		// positive; other cases show the row without changing its text.
		if (bookInfo.Selltype != 0 || bookInfo.Discountprice != 0
				|| bookInfo.Discounttype != 0) {
			if (bookInfo.Selltype <= 1) {
				 disLayout.setVisibility(View.VISIBLE);
				if (bookInfo.Discounttype == 1) {// 降价
					if (bookInfo.Selltype == 0) {
						discountText.setText(getString(R.string.discount_price,
								PriceFormatUtil.formatCount(bookInfo.Discountprice)));
					}else if(bookInfo.Selltype == 1) {
						discountText.setText(getString(
								R.string.download_dis_tip2,
								bookInfo.Discountprice));
					}
				}else if(bookInfo.Discounttype == 0){//折扣
					if(bookInfo.Discountprice > 0) {
						discountText.setText(getString(
								R.string.download_dis_tip3,
								bookInfo.Discountprice));
					}
				}
			} else {
				disLayout.setVisibility(View.GONE);
			}
		} else {
			disLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * true shows the counter and progress bar under the multi-download title and hides the option
	 * and pricing layouts; false does the reverse.
	 */
	private void updateLoadingState(boolean downloading2) {
		if (downloading2) {
			progressText.setVisibility(View.VISIBLE);
			downloadProgressBar.setVisibility(View.VISIBLE);
			threeLayout.setVisibility(View.GONE);
			optionLayout.setVisibility(View.GONE);
			chapterLayout.setVisibility(View.GONE);
			titleText.setText(R.string.download_mutli);
		} else {
			progressText.setVisibility(View.GONE);
			downloadProgressBar.setVisibility(View.GONE);
			threeLayout.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.VISIBLE);
			titleText.setText(R.string.download_pop_title);
		}
	}

	/**
	 * For every option whose PayResult data is "no_data", disables that option and shows prices
	 * for the next larger type: 100 to 200, 200 to 500, 500 to all. The "all" option is never
	 * disabled here.
	 */
	private void applyNoDataChapterTypes() {
		for (PayResult t : chapterList) {
			if (t.data.equals("no_data")) {
				if (t.type.equals("100")) {
					showPayInfo("200");
					option1Radio.setEnabled(false);
					option1Radio.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(R.drawable.opt_enable),
							null);

				} else if (t.type.equals("200")) {
					showPayInfo("500");
					option2Radio.setEnabled(false);
					option2Radio.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(R.drawable.opt_enable),
							null);
				} else if (t.type.equals("500")) {
					showPayInfo("all");
					option3Radio.setEnabled(false);
					option3Radio.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(R.drawable.opt_enable),
							null);
				}
			}
		}

	}

	/**
	 * Copies the first PayResult whose type matches into the tip, amount, coupon and button views,
	 * and remembers it as selectedChapter. couponApplied is reset because earlier coupon
	 * arithmetic belonged to the previous choice. With a null list nothing changes; with no match
	 * the tip and amounts are filled from empty strings and the coupon row is left as it was.
	 */
	private void showPayInfo(String type) {
		if (chapterList != null) {
			couponApplied = false;
			String data = "", guli = "", payGuli = "", freeGuli = "";
			for (PayResult t : chapterList) {
				if (!t.type.equals(type)) {
					continue;
				}

				selectedChapter = t;
				// 　页面页脚数据
				data = t.data;
				guli = t.guli;
				payGuli = t.pay_money;
				freeGuli = t.gift_money;
				if (!StringUtils.isEmpty(t.no_money)) {
					noMoney = t.no_money;
				}
				if ("all".equals(type)) {
					allGuli = t.guli;
				}
				ticketNum = t.ticket_num;
				// The coupon row is clickable only when the entry has tickets.
				if (ticketNum > 0) {
					couponText.setText(getString(R.string.coupon_had, ticketNum));
					couponText.setTextColor(getResources().getColor(
							R.color.color_title_bar));
					couponLayout.setEnabled(true);
				} else {
					couponText.setText(R.string.coupon_no);
					couponText.setTextColor(getResources().getColor(
							R.color._999999));
					couponLayout.setEnabled(false);
				}
				break;
			}
			downloadTipText.setText(data);
			// Types other than these four leave payTipText unchanged.
			if (type.equals("100")) {
				payTipText.setText("\u4e0b\u8f7d\u540e100\u7ae0\u8282\u9700\u8981\u652f\u4ed8");
			} else if (type.equals("200")) {
				payTipText.setText("\u4e0b\u8f7d\u540e200\u7ae0\u8282\u9700\u8981\u652f\u4ed8");
			} else if (type.equals("500")) {
				payTipText.setText("\u4e0b\u8f7d\u540e500\u7ae0\u8282\u9700\u8981\u652f\u4ed8");
			} else if (type.equals("all")) {
				payTipText.setText("\u4e0b\u8f7d\u5168\u90e8\u7ae0\u8282\u9700\u8981\u652f\u4ed8");
			}

			// Kept as the order total and passed to the coupon list as "numAll".
			orderGuli = guli;
			orderGrainsText.setText(getString(R.string.order_grains, guli));
			chargeText.setText(getString(R.string.grains_charge, payGuli));
			freeText.setText(getString(R.string.grains_free, freeGuli));

			// When noMoney is "1" only the top section shows and the button gets download_tip3 in
			// white; otherwise both sections show with download_tip4.
			if (noMoney.equals("1")) {
				threeLayout.setVisibility(View.VISIBLE);
				secLayout.setVisibility(View.GONE);
				downloadButton.setText(getResources().getString(
						R.string.download_tip3));
				downloadButton.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				threeLayout.setVisibility(View.VISIBLE);
				secLayout.setVisibility(View.VISIBLE);
				downloadButton.setTextColor(getResources().getColor(
						R.color.color_title_text));
				downloadButton.setText(getResources().getString(
						R.string.download_tip4));
			}
			downloadButton.setSelected(false);
		}
	}

	private void loadChapters() {
		TitleFetchTask titleFetchTask = new TitleFetchTask(this, messageHandler);
		titleFetchTask.execute();
	}

	/**
	 * Below 200 chapters the 200 and 500 options are disabled, from 200 to 499 only the 500 option
	 * is, and at 500 or more none are; for example, MaxMenuId 150 leaves 100 and all.
	 */
	private void disableLowerOptions(int maxMenuId) {
		if (maxMenuId < 200) {
			option2Radio.setEnabled(false);
			option3Radio.setEnabled(false);
			option2Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
			option3Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
		} else if (maxMenuId >= 200 && maxMenuId < 500) {
			option3Radio.setEnabled(false);
			option3Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.opt_enable),
					null);
		}
	}

	/**
	 * Starts two requests whose results come back as messages to messageHandler: one for book
	 * details, one for per-option prices.
	 */
	private void loadDownloadInfo() {
		new BookInfoLoader(this, bookInfo.BookId, messageHandler)
				.execute(false);

		// down_info 信息获取
		String params[] = new String[] {
				"down_info",
				String.valueOf(ggId),
				String.valueOf(bookInfo.BookId),
				String.valueOf(downloadedCount + startMenuId - 1), "1",
		};

		new OrderTask(this, messageHandler, bookInfo).execute(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
		// The action contains the book id, so only this book's broadcasts arrive; with the
		// unregister in onPause, updates reach the screen only while it is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("download" + bookInfo.BookId);
		registerReceiver(progressReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
		unregisterReceiver(progressReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_above:
			OfflineDnldChapterActvity.this.onBackPressed();
			break;
		case R.id.rb_download1:
			// selectOption sets currentOption before showPayInfo reads it; the same order holds
			// for every option.
			selectOption(1);
			showPayInfo(currentOption);
			break;
		case R.id.rb_download2:
			selectOption(2);
			showPayInfo(currentOption);
			break;
		case R.id.rb_download3:
			selectOption(3);
			showPayInfo(currentOption);
			break;
		case R.id.rb_download4:
			selectOption(4);
			showPayInfo(currentOption);
			break;
		case R.id.btn_download:
			// Checks run in order: login first, then balance, then the start or pause toggle.
			if (StringUtils.isEmpty(ggId)) {
				openLogin();
				return;
			} else {
				// An insufficient balance with no applied coupon opens the web page, which also
				// closes this screen.
				if (noMoney.equals("1") && !couponApplied) {
					openWebPage();
					return;
				}
			}
			// When idle, this starts the download and locks the options. When already downloading,
			// it pauses by setting the cancel flag and saves progress so the next open resumes.
			if (!downloading) {
				Analytics.onEvent(this, "offline_download",
						"reading");
				updateLoadingState(true);
				downloading = true;
				startDownloadTask();
				option1Radio.setEnabled(false);
				option2Radio.setEnabled(false);
				option3Radio.setEnabled(false);
				option4Radio.setEnabled(false);

				downloadButton.setText(getResources().getString(
						R.string.download_tip5));
				downloadButton.setTextColor(getResources().getColor(
						R.color.white));
				downloadButton.setSelected(true);
			} else {
				downloadButton.setText(getResources().getString(
						R.string.download_tip6));
				downloadButton.setTextColor(getResources().getColor(
						R.color.color_title_text));
				downloadButton.setSelected(false);
				downloading = false;
				if (downloadTask != null) {
					downloadTask.setCancelled(true);
				}
				// Same format that initViews parses on the next open.
				AppPaths.getInstance(OfflineDnldChapterActvity.this)
						.putString(
								bookInfo.BookId + "",
								downloadedCount + "/" + totalCount + "/"
										+ startMenuId);
			}
			break;
		case R.id.download_tip:
			if (noMoney.equals("1")) {
				openWebPage();
			}
			break;
		// 抵用券
		case R.id.coupon_layout:
			Analytics.onEvent(this, "click_reading_coupon");
			Intent it = new Intent(this, CouponListActivity.class);
			it.putExtra("num", ticketNum);
			it.putExtra("numAll", orderGuli);
			// Request code 10012 is matched in onActivityResult.
			startActivityForResult(it, 10012);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	/**
	 * The range runs from the next undone chapter to startMenuId + totalCount; for example, start
	 * 5, total 100 and 20 done give chapters 25 to 105. If start is past end nothing is started.
	 */
	private void startDownloadTask() {
		String couponId = "0";
		if (selectedCoupon != null) {
			couponId = selectedCoupon.id;
		}
		int start = downloadedCount + startMenuId;
		int end = startMenuId + totalCount;
		if (start <= end) {
			String params[] = new String[] { String.valueOf(start),
					String.valueOf(end), ggId, String.valueOf(bookInfo.BookId),
					String.valueOf(currentOption), bookInfo.BookName, payType,
					allGuli, couponId, };
			downloadTask = new DownloadThread(this, messageHandler, params);
			downloadTask.setBookItem(bookInfo);
			downloadTask.start();
			// Stored under the book id so this screen, when reopened, can find the running thread.
			ReaderApplication.getInstance().getRequestTasks().put(bookInfo.BookId,
					downloadTask);
		}
	}

	/**
	 * Other values of currentOption leave totalCount unchanged.
	 */
	private void updateDownloadCount() {
		if (currentOption.equals("100")) {
			totalCount = 100;
		} else if (currentOption.equals("200")) {
			totalCount = 200;
		} else if (currentOption.equals("500")) {
			totalCount = 500;
		} else if (currentOption.equals("all")) {
			totalCount = bookInfo.MaxMenuId;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.e("Offline", "onBackPressed");
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 选中的下载选项
	private void selectOption(final int index) {
		// Disabled options keep their disabled drawable, so only enabled ones switch between the
		// selected and default icon; option 4 is always redrawn.
		if (option1Radio.isEnabled()) {
			option1Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					(index == 1) ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		if (option2Radio.isEnabled()) {
			option2Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					(index == 2) ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		if (option3Radio.isEnabled()) {
			option3Radio.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					(index == 3) ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		option4Radio.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				(index == 4) ? getResources()
						.getDrawable(R.drawable.option_select) :
								getResources()
						.getDrawable(R.drawable.opt_def), null);

		option1Radio.setChecked(index == 1);
		option2Radio.setChecked(index == 2);
		option3Radio.setChecked(index == 3);
		option4Radio.setChecked(index == 4);

		// Maps index 1 to 4 onto the types "100", "200", "500" and "all", and sets the progress
		// bar maximum to match.
		if (index == 1) {
			currentOption = "100";
			downloadProgressBar.setMax(100);
		} else if (index == 2) {
			currentOption = "200";
			downloadProgressBar.setMax(200);
		} else if (index == 3) {
			currentOption = "500";
			downloadProgressBar.setMax(500);
		} else if (index == 4) {
			currentOption = "all";
			downloadProgressBar.setMax(bookInfo.MaxMenuId);
		}

		// Uses entry index-1 of chapterList; with no list yet, payType falls back to "2".
		if (chapterList != null && chapterList.get(index - 1).hasPay > 0) {
			payType = "1";
		} else {
			payType = "2";
		}
		updateDownloadCount();
	}

	private void openWebPage() {
		// Opens web page id 4 with the book and opening chapter, then closes this screen.
		Intent it = new Intent(this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", 4);
		bundle.putInt("bookid", bookInfo.BookId);
		bundle.putInt("menuid", menuId);
		it.putExtras(bundle);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the coupon list result is handled.
		if (requestCode == 10012
				&& resultCode == Activity.RESULT_OK) {
			selectedCoupon = (Coupon) data.getSerializableExtra("coupon");
			// A null coupon restores the ticket-count text and the amounts without a coupon.
			if (selectedCoupon != null) {
				couponText.setText(selectedCoupon.name);
				if (selectedChapter != null && selectedChapter.pay_money != null
						&& selectedChapter.gift_money != null) {
					// Amounts come from the selected PayResult as strings and are parsed to int
					// before coupon arithmetic.
					int guli = Integer.parseInt(selectedChapter.pay_money);
					int giftGuli = Integer.parseInt(selectedChapter.gift_money);
					int couponMoney = selectedCoupon.money;
					// type 1: fixed amount, type 3: discount in tenths
					if (selectedCoupon.type == 1) {
						// With an insufficient balance, the coupon is tried against the full price
						// held in selectedChapter.guli.
						if (noMoney.equals("1")) {
							int money = Integer.parseInt(selectedChapter.guli);
							// Example: price 120, paid 50, gift 40, coupon 30 sum to 120, so the
							// coupon is applied; the price drops to 90, the 40 gift is used in
							// full and 50 is charged.
							if (guli + giftGuli + couponMoney >= money) {
								couponApplied = true;
								// 使用后金额够支付
								money -= couponMoney;
								if (giftGuli >= money) {
									giftGuli = money;
									guli = 0;
								} else {
									guli = money - giftGuli;
								}
								threeLayout.setVisibility(View.VISIBLE);
								secLayout.setVisibility(View.VISIBLE);
								downloadButton.setText(getResources().getString(
										R.string.order_btn));
							} else {
								couponApplied = false;
								threeLayout.setVisibility(View.VISIBLE);
								secLayout.setVisibility(View.GONE);
								downloadButton
										.setText(getResources().getString(
												R.string.download_tip3));
								downloadButton.setTextColor(getResources()
										.getColor(R.color.white));
							}
						} else {
							// With enough balance, the coupon comes out of the gift balance first;
							// for example, gift 30, coupon 50 and paid 100 give paid 80 and gift
							// 0.
							if (giftGuli < couponMoney) {
								guli += giftGuli - couponMoney;
								giftGuli = 0;
							} else {
								giftGuli -= couponMoney;
							}
						}
					} else if (selectedCoupon.type == 3) {
						// Scales both amounts by couponMoney tenths and truncates to int; for
						// example, couponMoney 8 turns paid 100 into 80 and gift 25 into 20.
						giftGuli = Math.round((int) (giftGuli
								* couponMoney * 0.1));
						guli = Math.round((int) (guli * couponMoney * 0.1));
					}
					chargeText.setText(getString(R.string.grains_charge, guli
							+ ""));
					freeText.setText(getString(R.string.grains_free, giftGuli
							+ ""));
				}
			} else {
				couponText.setText(getString(R.string.coupon_had, ticketNum));
				// Without a coupon an insufficient balance goes back to the top-up state.
				if (noMoney.equals("1")) {
					couponApplied = false;
					threeLayout.setVisibility(View.VISIBLE);
					secLayout.setVisibility(View.GONE);
					downloadButton.setText(getResources().getString(
							R.string.download_tip3));
					downloadButton.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					if (selectedChapter.pay_money != null
							&& selectedChapter.gift_money != null) {
						int guli = Integer.parseInt(selectedChapter.pay_money);
						int giftGuli = Integer
								.parseInt(selectedChapter.gift_money);
						chargeText.setText(getString(R.string.grains_charge,
								guli + ""));
						freeText.setText(getString(R.string.grains_free,
								giftGuli + ""));
					}
				}
			}
		}
	}

	private void openLogin() {
		// Passes the book and opening chapter to the login screen, then closes this screen.
		Intent it = new Intent(this, UserLoginActivity.class);
		it.putExtra("bookInfo", bookInfo);
		it.putExtra("frompage", "offlinedown");
		it.putExtra("bookid", bookInfo.BookId);
		it.putExtra("menuid", menuId);
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			if (OfflineDnldChapterActvity.this != null) {
				switch (msg.what) {
				// download failed
				case -2: {
					// On failure the task entry and saved progress are removed so the next open
					// starts fresh; the options are unlocked and the button returns to its start
					// state.
					if (msg.obj != null) {
						Toast.makeText(
								ReaderApplication.getInstance(),
								msg.obj
										+ ReaderApplication.getInstance().getResources()
												.getString(
														R.string.offline_error),
								Toast.LENGTH_LONG).show();
						ReaderApplication.getInstance()
								.getRequestTasks()
								.remove(Integer.valueOf(bookInfo.BookId));
						AppPaths.getInstance(OfflineDnldChapterActvity.this)
								.remove(bookInfo.BookId + "");
						option1Radio.setEnabled(true);
						option2Radio.setEnabled(true);
						option3Radio.setEnabled(true);
						option4Radio.setEnabled(true);

						downloadButton.setText(getResources().getString(
								R.string.download_tip4));
						downloadButton.setTextColor(getResources().getColor(
								R.color.white));
						downloadButton.setSelected(false);
						downloading = false;
					}
					break;
				}
				// download finished
				case -1: {
					// On completion the same cleanup runs, then the screen closes.
					if (msg.obj != null) {
						Toast.makeText(
								ReaderApplication.getInstance(),
								msg.obj
										+ ReaderApplication.getInstance().getResources()
												.getString(
														R.string.offline_chapter_finsh),
								Toast.LENGTH_LONG).show();
						ReaderApplication.getInstance()
								.getRequestTasks()
								.remove(Integer.valueOf(bookInfo.BookId));
						AppPaths.getInstance(OfflineDnldChapterActvity.this)
								.remove(bookInfo.BookId + "");
						option1Radio.setEnabled(true);
						option2Radio.setEnabled(true);
						option3Radio.setEnabled(true);
						option4Radio.setEnabled(true);

						finish();
					}
					break;
				}
				// book info loaded
				case 1001:
					if (msg.obj != null) {
						// Replaces the passed bookInfo with the loaded one and disables options by
						// its MaxMenuId.
						bookInfo = (BookInfo) msg.obj;

						disableLowerOptions(bookInfo.MaxMenuId);
					}
					break;
				// order info loaded
				case 1003:
					if (msg.obj != null) {
						// Once prices arrive the button is enabled; options with no data are
						// disabled only outside resume mode.
						downloadButton.setEnabled(true);
						chapterList = (List<PayResult>) msg.obj;

						if (StringUtils.isEmpty(savedState)) {
							applyNoDataChapterTypes();
						}

						showPayInfo(currentOption);

						// Reselects "all" after prices were shown for currentOption; the price
						// texts are not redrawn for it here.
						selectOption(4);
					} else {
						// With no price list the pricing section is hidden.
						threeLayout.setVisibility(View.GONE);
					}
					loadingBar.setVisibility(View.GONE);
					break;
				// tip text
				case 41:
					if (msg.obj != null) {
						actionTipText.setVisibility(View.VISIBLE);
						actionTipText.setText((String) msg.obj);
					}
					break;
				// book already on the shelf
				case 1013:
					Toast.makeText(OfflineDnldChapterActvity.this,
							R.string.had_add_bookself, Toast.LENGTH_SHORT)
							.show();
					break;
				case 10033:
					payType = "2";
					break;
				default:
					break;
				}
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Broadcasts for other book ids are ignored.
				int bookid = intent.getExtras().getInt("bookid");
				if (bookInfo.BookId == bookid) {
					boolean finish = intent.getExtras().getBoolean("downFinish");
					if(!finish) {
						int index = intent.getExtras().getInt("index");
						// index is an absolute chapter number, so the count is relative to
						// startMenuId; for example, index 30 with start 5 shows and stores 25.
						downloadProgressBar.setProgress(index - startMenuId);
						progressText.setText((index - startMenuId) + "/"
								+ totalCount);
						downloadedCount = index - startMenuId;
						downloading = true;
						System.out.println(index + "========index=====" + startMenuId);
						// Saved on every update so a closed screen can resume from this point.
						AppPaths.getInstance(OfflineDnldChapterActvity.this)
								.putString(
										bookInfo.BookId + "",
										downloadedCount
												+ "/"
												+ totalCount
												+ "/"
												+ startMenuId);
					} else {
						// A finished download clears the saved progress and closes the screen.
						AppPaths.getInstance(OfflineDnldChapterActvity.this).remove(bookInfo.BookId + "");
						finish();
						overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out); 
					}
				}
			}
		}
	}
}
