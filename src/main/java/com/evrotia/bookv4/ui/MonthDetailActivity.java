/*
 * Shows one monthly area passed in the "data" extra: a header card, the area's book list, other
 * areas, and a buy button that leads to login or to MonthOrderActivity. loadData starts
 * AreaBookListTask and AreaListTask with the area's area_id. Both answer on one Handler that
 * dispatches by msg.what, either filling the other-areas block or rebinding the header and adding
 * book rows. After a purchase returns RESULT_OK, the activity marks the button bought, passes
 * RESULT_OK back to its caller and shows a popup built in onCreate. Confirming the popup calls
 * submitOrder, which sends every book in bookList to CollectBookTask in batch mode, under the
 * stored user id or "tourist".
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BookCardHolder;
import unnamed.MonthlyBooksHolder;
import unnamed.BookItem;
import unnamed.AreaBooks;
import unnamed.MonthArea;
import unnamed.BookInfo;
import unnamed.AppPaths;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.CollectBookTask;
import unnamed.AreaBookListTask;
import unnamed.AreaListTask;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MonthDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read from the intent in initViews; loadData dereferences area_id, so the extra must hold a
	 * MonthArea.
	 */
	private MonthArea month;
	private View monthNowView;
	private TextView buyButton;
	/**
	 * Replaced by each code-291 message; submitOrder returns early while it is null.
	 */
	private List<BookItem> bookList;
	private LinearLayout bookListLayout;

	private AreaListTask booksTask;
	private AreaBookListTask areaTask;

	private CollectBookTask orderTask;
	private MonthlyBooksHolder monthNowAdapter;
	private BookCardHolder headerAdapter;

	private View mainView;
	private View detailView;
	/**
	 * Built once in onCreate but shown only after a purchase returns.
	 */
	private PopupWindow tipPopup;

	/**
	 * Read in onCreate and again after a successful login; when empty, the buy button opens login
	 * instead of the order page.
	 */
	private String userId;

	private RelativeLayout progressLayout;
	private ProgressBar progressBar;

	/**
	 * Cached for sizing the book covers in addBookItems.
	 */
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_detail);

		screenWidth = AppPaths.getInstance(this).getScreenWidth();
		userId = PrefUtil.getString(this, "ggid");

		initViews();
		// Only builds the popup; onActivityResult shows it later, so it must exist before a
		// purchase result can arrive.
		showTipDialog();
		loadData();

		registerFinishReceiver("finish_activity");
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
		unregisterFinishReceiver();
	}

	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.setTitleText(R.string.month_detail);
		titleBar.bindLeftBtn(this);

		month = (MonthArea) getIntent().getSerializableExtra("data");
		mainView = findViewById(R.id.main_view);

		detailView = findViewById(R.id.month_detail);
		headerAdapter = new BookCardHolder(this, detailView);
		// The header first shows the passed-in area, then is rebound with the server copy when
		// code 291 arrives.
		headerAdapter.bind(month);

		bookListLayout = (LinearLayout) findViewById(R.id.book_list_layout);

		buyButton = (TextView) detailView.findViewById(R.id.bt_buy_now);
		buyButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);

		monthNowView = findViewById(R.id.month_now);
		monthNowAdapter = new MonthlyBooksHolder(this, monthNowView, 2);
		monthNowView.findViewById(R.id.more_month).setOnClickListener(this);
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 295:
				// Code 295 carries a list of MonthArea for the other-areas block; a null obj is
				// ignored.
				if (msg.obj != null) {
					List<MonthArea> otherMonthList = (List<MonthArea>) msg.obj;
					monthNowAdapter.bindBooks(otherMonthList);
				}
				break;

			case 291:// 获取特定分区的书籍
				if (msg.obj != null) {
					// Replaces bookList, rebinds the header to the returned area and adds rows;
					// the progress layout is hidden even when obj is null, so a failure does not
					// leave it showing.
					AreaBooks areaBooks = (AreaBooks) msg.obj;
					bookList = areaBooks.booklist;
					headerAdapter.bind(areaBooks.area);
					addBookItems(bookList);
				}

				if (progressLayout.getVisibility() == View.VISIBLE) {
					progressLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	private void loadData() {
		// Both tasks are keyed by the same area_id and may answer in either order.
		areaTask = new AreaBookListTask(this, handler, month.area_id);
		areaTask.execute();

		booksTask = new AreaListTask(this, handler, month.area_id);
		booksTask.execute();
	}

	private void addBookItems(List<BookItem> books) {
		if (books != null) {
			// Rows are appended; views already in the layout are kept, so each code-291 message
			// adds to them.
			for (int i = 0; i < books.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_sort_adapter, null);
				RelativeLayout lo_layout = (RelativeLayout) view.findViewById(R.id.lo_layout);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_index_hot);
				TextView title = (TextView) view.findViewById(R.id.tv_index_name);
				TextView type = (TextView) view.findViewById(R.id.tv_index_type);
				TextView intro = (TextView) view.findViewById(R.id.tv_index_intro);
				TextView pricetext = (TextView) view.findViewById(R.id.price);

				pricetext.setVisibility(View.VISIBLE);
				pricetext.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				// Example: a screen width of 1080 gives an image 270 wide and 90 × 4 = 360 tall, a
				// 3:4 cover; integer division drops remainders.
				int imageWidth = screenWidth / 4;
				int width = imageWidth / 3;
				int imageHeight = width * 4;

				LayoutParams layoutParams = new LayoutParams(imageWidth, imageHeight);
				imageView.setLayoutParams(layoutParams);

				BookItem book = books.get(i);
				title.setText(book.book_name);
				type.setText(book.ftype_name + " | " + book.author_name);
				intro.setText(book.description);
				pricetext.setText(getString(R.string.price_text, book.ogprice));

				Glide.with(this)
						.load(book.imgUrl)
						.apply(new RequestOptions()
								.placeholder(R.drawable.img_default)
								.error(R.drawable.img_default_failed))
						.into(imageView);
				// Carries only id, name and cover to BookDetailActivity under "bookInfo".
				final BookInfo info = new BookInfo();
				info.BookId = book.book_id;
				info.BookName = book.book_name;
				info.Webface = book.imgUrl;

				lo_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("bookInfo", info);
						intent.setClass(MonthDetailActivity.this, BookDetailActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
					}
				});

				bookListLayout.addView(view);
			}
		}
	}

	/**
	 * 0.5 dims the screen while the popup is open; 1 restores it.
	 */
	public void setWindowAlpha(float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	public void showTipDialog() {
		View popView = LayoutInflater.from(this).inflate(R.layout.collect_tip_dialog, null);

		tipPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipPopup.setContentView(popView);
		tipPopup.setFocusable(true);

		Drawable dw = this.getResources().getDrawable(R.color.white);
		tipPopup.setBackgroundDrawable(dw);
		tipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		// With a background drawable set, outside touches dismiss the popup.
		tipPopup.setOutsideTouchable(true);

		Button btn_cancel = (Button) popView.findViewById(R.id.button_cancel);
		Button btn_ok = (Button) popView.findViewById(R.id.button_ok);

		TextView text = (TextView) popView.findViewById(R.id.text);
		TextView text2 = (TextView) popView.findViewById(R.id.text1);

		text.setText(R.string.month_buy_tip1);
		text2.setText(R.string.month_buy_tip2);
		btn_ok.setText(R.string.month_right_button);
		btn_cancel.setText(R.string.month_left_button);

		text2.setVisibility(View.VISIBLE);

		// Restores full alpha for every dismissal path, including taps outside the popup.
		tipPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipPopup.dismiss();
				setWindowAlpha(1f);
			}
		});

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipPopup.dismiss();
				setWindowAlpha(1f);
				// The order is sent only after the popup has closed and the window is restored.
				submitOrder();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void submitOrder() {
		// A new Date is formatted for each book, so books in one batch can get different seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Nothing is sent if the book list has not loaded yet.
		if (bookList == null) {
			return;
		}

		List<BookInfo> collectBooks = new ArrayList<BookInfo>();

		for (int i = 0; i < bookList.size(); i++) {
			BookItem book = bookList.get(i);
			BookInfo info = new BookInfo();
			info.addTime = sdf.format(new Date());
			info.isDelete = false;
			info.type = 1;
			info.BookId = book.book_id;
			info.Author = book.author_name;
			info.BookName = book.book_name;
			info.Webface = book.imgUrl;
			info.FtypeName = book.ftype_name;
			info.IsOverdue = 2;

			collectBooks.add(info);
		}

		String userIdValue = PrefUtil.getString(MonthDetailActivity.this, "ggid");

		// A null or empty "ggid" is sent as "tourist".
		if (userIdValue == null || userIdValue.equals("")) {
			userIdValue = "tourist";
		}

		// The callback returns false for every message, so the task's result is not acted on here.
		orderTask = new CollectBookTask(this, collectBooks, userIdValue, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		}));

		orderTask.setBatchMode(true);
		orderTask.execute(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20320) {// 月度包购买
			if (resultCode == Activity.RESULT_OK) {
				// The flag keyed by userId plus "_27" is written only if it is not already true.
				if (!PrefUtil.getBoolean(MonthDetailActivity.this, "task", userId + "_27") && userId != null) {
					PrefUtil.putBoolean(MonthDetailActivity.this, "task", userId + "_27", true);
				}
				buyButton.setText(R.string.had_buy);
				// Disabled and selected so the same area cannot be bought twice from this screen.
				buyButton.setEnabled(false);
				buyButton.setSelected(true);
				// MonthAreaActivity reloads its other-month rows when it receives RESULT_OK for
				// request 13201.
				setResult(Activity.RESULT_OK);

				if (tipPopup != null) {
					// Anchored to the bottom of mainView, with the window dimmed until dismissal.
					tipPopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);// 显示
					setWindowAlpha(0.5f);
				}

			}
		} else if (requestCode == 12201) {// 登录页面
			if (resultCode == Activity.RESULT_OK) {
				// Only userId is refreshed; the user must tap buy again to reach the order page.
				userId = PrefUtil.getString(MonthDetailActivity.this, "ggid");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_buy_now:
			// An empty id leads to login for request 12201; otherwise the order page opens with
			// this area for request 20320.
			if (StringUtils.isEmpty(userId)) {
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("frompage", "discuss");
				startActivityForResult(intent, 12201);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				Analytics.onEvent(MonthDetailActivity.this, "button_buymonthly_tip");
				Intent monthOrderIntent = new Intent(MonthDetailActivity.this, MonthOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", month);
				monthOrderIntent.putExtras(bundle);
				startActivityForResult(monthOrderIntent, 20320);// 跳转到购买页面
				overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			}
			break;
		case R.id.more_month:
			// Opens the monthly-area list as a new activity on top of this one.
			Analytics.onEvent(MonthDetailActivity.this, "into_monthly", "more_monthly");
			startActivity(new Intent(this, MonthAreaActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}
}
