/*
 * Shows the page reached after the last page of a book, with up to three "guess you like" covers
 * sized from the screen width, the user's remaining recommendation votes, and controls to tip the
 * book or spend votes on it. Background tasks report back by sending Message objects to the shared
 * handler field, whose callback updates recommendInfo, recommendNum and the single dialog slot.
 * onCreate runs layoutGuessBooks and initViews before loadGuessBooks, because loadGuessBooks shows
 * progressBar, which initViews takes from the title bar. Clicks are routed through one onClick
 * switch keyed by view id.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppPaths;
import unnamed.BookHistoryTask;
import unnamed.BookInfo;
import unnamed.CommendTask;
import unnamed.CommonDialog;
import unnamed.GuessInfo;
import unnamed.HotGuessLikeTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.PrefUtil;
import unnamed.ReadRecord;
import unnamed.RewardTask;
import unnamed.TaskRequestTask;
import unnamed.UserInfo;
import unnamed.UserInfoTask;
import unnamed.Analytics;

/**
 * 读完最后一页
 *
 */
public class ReadLastActivity extends BaseActivity implements View.OnClickListener {

	private ImageView guessBookCover2;
	private ImageView guessBookCover3;
	private ImageView guessBookCover4;
	
	private TextView guessBookTitle2;
	private TextView guessBookTitle3;
	private TextView guessBookTitle4;
	
	private ProgressBar progressBar;

	/**
	 * Read from AppPaths in onCreate and used only by layoutGuessBooks to size the covers.
	 */
	private int screenWidth;
	/**
	 * Stays null until an EVENT_GUESS_LOAD message carries a result; cover click listeners are set
	 * only in showGuessBooks, after it is non-null.
	 */
	private GuessInfo recommendInfo;

	/**
	 * Holds whichever CommonDialog is current (progress, result or no-money); each new dialog
	 * replaces the reference, and the handler and onBackPressed cancel it through here.
	 */
	private CommonDialog dialog;

	private Button findButton;  //找更多好书
	private Button rewardSubmitButton;  //打赏
	private Button commitButton; //推荐

	/**
	 * Sent to RewardTask by submitReward; the default of 100 matches option 0, which initViews
	 * selects, and a successful reward resets it to 0.
	 */
	private int rewardAmount = 100; //打赏数量
	private RadioButton rewardRadio1,rewardRadio2,rewardRadio3,rewardRadio4,rewardRadio5,rewardRadio6;
	private RadioButton commendRadio1,commendRadio2,commendRadio3,commendRadio4;
	private HotGuessLikeTask bookListTask;
	private BookInfo bookInfo;
	private ReaderApplication readerApp;
	private int bookId;
	/**
	 * Filled from the user info load; stays 0 until then, and the sixth reward option tips this
	 * whole amount.
	 */
	private int balance = 0;//余额
	/**
	 * 0 means no vote option was picked, and the submit click is then ignored.
	 */
	private int selectedCommend = 0;//所选推荐票
	private RewardTask rewardTask;
	/**
	 * Votes left; set from user info and reduced locally after each successful vote.
	 */
	private int recommendNum = 0; //推荐票
	private String ggid;
	private TextView commendNumText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_command);
		readerApp = (ReaderApplication) this.getApplication();
		// Defaults to 0 when absent, and submitReward does nothing while it is 0.
		bookId = getIntent().getIntExtra("bookid", 0);
		// submitCommend takes the book id from this object's BookId, not from bookId.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		AppPaths paths = AppPaths.getInstance(this);
		screenWidth = paths.getScreenWidth();
		layoutGuessBooks();
		initViews();
		// 猜你喜欢
		loadGuessBooks();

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

	private void layoutGuessBooks() {
		// Integer division happens before the multiply, e.g. a width of 1000 gives size 250 and
		// height (250 / 3) * 4 = 83 * 4 = 332.
		int size = screenWidth / 4;
		int height = (size / 3) * 4;
		guessBookCover2 = (ImageView) findViewById(R.id.iv_guess_book_2);
		guessBookCover3 = (ImageView) findViewById(R.id.iv_guess_book_3);
		guessBookCover4 = (ImageView) findViewById(R.id.iv_guess_book_4);
		// One params object is shared by all three covers; its RelativeLayout type has to match
		// the covers' parent, as the LinearLayout type below has to match the titles' parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size, height);
		guessBookCover2.setLayoutParams(params);
		guessBookCover3.setLayoutParams(params);
		guessBookCover4.setLayoutParams(params);

		guessBookTitle2 = (TextView) findViewById(R.id.tv_guess_book_2);
		guessBookTitle3 = (TextView) findViewById(R.id.tv_guess_book_3);
		guessBookTitle4 = (TextView) findViewById(R.id.tv_guess_book_4);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(size,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		guessBookTitle2.setLayoutParams(params2);
		guessBookTitle3.setLayoutParams(params2);
		guessBookTitle4.setLayoutParams(params2);
	}

	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.read_last_recommand);
		commendNumText = (TextView) findViewById(R.id.commend_num);
		commendRadio1 = (RadioButton) findViewById(R.id.rb_commend_1);
		commendRadio2 = (RadioButton) findViewById(R.id.rb_commend_2);
		commendRadio3 = (RadioButton) findViewById(R.id.rb_commend_3);
		commendRadio4 = (RadioButton) findViewById(R.id.rb_commend_4);
		
		rewardRadio1 = (RadioButton) findViewById(R.id.bt_reward_1);
		rewardRadio2 = (RadioButton) findViewById(R.id.bt_reward_2);
		rewardRadio3 = (RadioButton) findViewById(R.id.bt_reward_3);
		rewardRadio4 = (RadioButton) findViewById(R.id.bt_reward_4);
		rewardRadio5 = (RadioButton) findViewById(R.id.bt_reward_5);
		rewardRadio6 = (RadioButton) findViewById(R.id.bt_reward_6);

		rewardSubmitButton = (Button) findViewById(R.id.bt_reward_submit);
		
		rewardRadio6.setOnClickListener(this);
		rewardRadio5.setOnClickListener(this);
		rewardRadio4.setOnClickListener(this);
		rewardRadio3.setOnClickListener(this);
		rewardRadio2.setOnClickListener(this);
		rewardRadio1.setOnClickListener(this);

		commendRadio1.setOnClickListener(this);
		commendRadio2.setOnClickListener(this);
		commendRadio3.setOnClickListener(this);
		commendRadio4.setOnClickListener(this);
		
		findButton = (Button) findViewById(R.id.bt_read_last_find);
		commitButton = (Button) findViewById(R.id.bt_commit_submit);

		// loadGuessBooks shows this bar and every handler message hides it, so it must be set
		// before either runs.
		progressBar = titleBar.getRightBar();

		findButton.setOnClickListener(this);
		rewardRadio4.setOnClickListener(this);
		rewardRadio3.setOnClickListener(this);
		rewardRadio2.setOnClickListener(this);
		rewardRadio1.setOnClickListener(this);
		rewardSubmitButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// The load is asynchronous, so balance and recommendNum stay 0 until its reply arrives.
		loadUserInfo();
		
		// Marks option 0 so the screen agrees with the default rewardAmount of 100.
		selectRewardOption(0);
	}

	private void loadGuessBooks() {
		progressBar.setVisibility(View.VISIBLE);
		bookListTask = new HotGuessLikeTask(this, handler);
		// 获取阅读历史
		BookHistoryTask historyTask = new BookHistoryTask();
		// The newest history entry's book id is sent as a hint; with no history the string "0" is
		// sent.
		List<ReadRecord> list = historyTask.getHistoryList();
		bookListTask = new HotGuessLikeTask(this, handler);
		String historyBookId = "0";
		if (list != null && !list.isEmpty()) {
			historyBookId = String.valueOf(list.get(0).book_id);
		}
		String ggid = PrefUtil.getString(this, "ggid");
		// The ggid is passed as read from preferences, even when empty; the result comes back as
		// EVENT_GUESS_LOAD.
		bookListTask.execute(ggid, historyBookId);
	}

	/**
	 * 加载是读者信息
	 */

	private void loadUserInfo() {
		String ggid = PrefUtil.getString(this, "ggid");
		// Only a logged-in user (non-empty ggid) is loaded; otherwise the vote radios keep their
		// layout state and the counts stay 0.
		if (ggid != null && !ggid.equals("")) {
			// This task gets its own Handler, so its code 1001 is kept apart from
			// EVENT_GUESS_LOAD, which has the same value on the shared handler.
			UserInfoTask task = new UserInfoTask(ReadLastActivity.this,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1001: {
								if (msg.obj != null) {
									// Stored on the application object so other screens share it;
									// a successful reward later deducts from this copy.
									readerApp.userInfo = (UserInfo) msg.obj;
									UserInfo userInfo = (UserInfo) msg.obj;
									balance = userInfo.balance;
									recommendNum = userInfo.userRecommendNum;
									commendNumText.setText(recommendNum + ReadLastActivity.this.getResources().getString(R.string.rank_commend_tip));
									// Enables only the vote options the user can afford.
									updateCommendEnabled(recommendNum);
								}

							}
								break;
							}
							return false;
						}
					}), false);
			task.execute(ggid);
		}
	}

	private static final int EVENT_GUESS_LOAD = 1001;

	private static final int EVENT_RECOMMEND = 10001;

	private static final int EVENT_DISMISS_DIALOG = 110; //关闭弹出框

	/**
	 * Used as the message code for the reward result, whose obj is a Boolean success flag.
	 */
	private static final int REQUEST_CODE_REWARD_TIP = 1003; //打赏结果

	private static final int EVENT_REWARD_NOMONEY = 1004;


	private void showGuessBooks() {
		// Nothing changes unless isNew is 0 and the list has books; the covers then keep the
		// visibility set in the layout.
		if (recommendInfo != null && recommendInfo.isNew == 0
				&& recommendInfo.like != null && !recommendInfo.like.isEmpty()) {
			// Slot i (0-based) is shown only when the list has more than i books, e.g. two books
			// show covers 2 and 3 and hide cover 4.
			if (recommendInfo.like.size() > 0) {
				guessBookCover2.setVisibility(View.VISIBLE);
				// Glide shows img_default while loading and img_default_failed if the cover fails
				// to load.
				Glide
						.with(this)
						.load(recommendInfo.like.get(0).Webface)
						.apply(new RequestOptions().placeholder(R.drawable.img_default).error(
								R.drawable.img_default_failed))
						.into(guessBookCover2);
				guessBookTitle2.setText(recommendInfo.like.get(0).BookName);
				guessBookCover2.setOnClickListener(this);
			} else {
				guessBookCover2.setVisibility(View.GONE);
			}
			if (recommendInfo.like.size() > 1) {
				guessBookCover3.setVisibility(View.VISIBLE);
				Glide
						.with(this)
						.load(recommendInfo.like.get(1).Webface)
						.apply(new RequestOptions().placeholder(R.drawable.img_default).error(
								R.drawable.img_default_failed))
						.into(guessBookCover3);
				guessBookCover3.setOnClickListener(this);
				guessBookTitle3.setText(recommendInfo.like.get(1).BookName);
			} else {
				guessBookCover3.setVisibility(View.GONE);
			}
			if (recommendInfo.like.size() > 2) {
				guessBookCover4.setVisibility(View.VISIBLE);
				Glide
						.with(this)
						.load(recommendInfo.like.get(2).Webface)
						.apply(new RequestOptions().placeholder(R.drawable.img_default).error(
								R.drawable.img_default_failed))
						.into(guessBookCover4);
				guessBookCover4.setOnClickListener(this);
				guessBookTitle4.setText(recommendInfo.like.get(2).BookName);
			} else {
				guessBookCover4.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending messages, including a delayed EVENT_DISMISS_DIALOG, so none arrive after
		// the activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	/**
	 * Shared callback for the background tasks; every message, whatever its code, ends by hiding
	 * progressBar.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_GUESS_LOAD:
					// A null result keeps any earlier recommendInfo, and showGuessBooks still
					// runs.
					if (msg.obj != null) {
						recommendInfo = (GuessInfo) msg.obj;
					}
					showGuessBooks();
					break;
				case EVENT_RECOMMEND:
					if (msg.obj != null) {
						ApiResponse response = (ApiResponse) msg.obj;
						String string = "";
						String commendNum = "";
						// Three server codes are mapped to messages; any other code leaves the
						// string empty and the toast shows nothing.
						if (response.ErrorMsg.equals("no_commend")) {
							string = ReadLastActivity.this.getResources().getString(R.string.no_commend);
						} else if (response.ErrorMsg.equals("recommend_true")) {
							// The new vote total is read from the JSON "commend_num"; if parsing
							// fails, it stays empty and the message is still formatted.
							try {
								String content = response.Content;
								JSONObject jsonObject = new JSONObject(content);
								commendNum = jsonObject.getString("commend_num");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							string = String.format(ReadLastActivity.this.getResources().getString(R.string.recommend_true), commendNum);
							// Counts are updated locally, e.g. 5 votes minus 2 selected leaves 3,
							// and options 2 and 3 stay enabled only while at least 2 or 3 remain.
							recommendNum = recommendNum - selectedCommend;
							commendNumText.setText("剩余" + recommendNum + ReadLastActivity.this.getResources().getString(R.string.rank_commend_tip));
							updateCommendEnabled(recommendNum);
						} else if (response.ErrorMsg.equals("recommend_error")) {
							string = ReadLastActivity.this.getResources().getString(R.string.recommend_faied);
						}
						
						Toast.makeText(ReadLastActivity.this, string, Toast.LENGTH_SHORT).show();
					}
					break;
					
				case EVENT_DISMISS_DIALOG:
					// RESULT_OK is set only if the success dialog is still open when the delayed
					// message comes.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						ReadLastActivity.this.setResult(RESULT_OK);
					}
					break;	
				case REQUEST_CODE_REWARD_TIP:
					// The dialog here is the progress dialog shown by submitReward, closed before
					// the result dialog replaces it.
					dialog.cancel();
					if (msg.obj != null && (Boolean)msg.obj ) {
						dialog = new CommonDialog(ReadLastActivity.this, R.style.readerDialog,16,closeDialogListener);
						dialog.show();
						String string = ReadLastActivity.this.getResources().getString(R.string.reward_success);
						if (readerApp.userInfo != null) {
							// Deducts the tip from the shared user info and broadcasts
							// "refresh_ui" so listening screens can redraw.
							readerApp.userInfo.balance -= rewardAmount;
							Intent intent = new Intent("refresh_ui");
							sendBroadcast(intent);
						}
						TaskRequestTask task = new TaskRequestTask(ReadLastActivity.this, handler, "41|1");
		        		task.execute();
		        		// Until an option is picked again, another submit sends an amount of 0.
		        		rewardAmount = 0;
		        		// The success dialog closes itself after 3000 ms; tapping it sets
		        		// RESULT_OK through closeDialogListener instead.
		        		handler.sendEmptyMessageDelayed(EVENT_DISMISS_DIALOG, 3000);
		        		
					} else {
						String string = ReadLastActivity.this.getResources().getString(R.string.reward_failed);
						dialog = new CommonDialog(ReadLastActivity.this, R.style.readerDialog,2,"提示",string);
						dialog.show();
					}
					break;
			case	EVENT_REWARD_NOMONEY:
			if (dialog != null){
				dialog.cancel();
			}
			// Re-enables the submit button and offers a dialog whose confirm button is handled by
			// webDialogListener.
			rewardSubmitButton.setEnabled(true);
			String content = getResources().getString(R.string.reward_dialog_tips);
			String msgStr = getResources().getString(R.string.reward_nomoney_failed);
			String ok = getResources().getString(R.string.reward_nomoney_btn);
			String cancel = getResources().getString(R.string.cancle);
			dialog = new CommonDialog(ReadLastActivity.this,R.style.readerDialog,4,content,msgStr,ok,cancel,webDialogListener);
			dialog.show();
			break;
			}
			progressBar.setVisibility(View.GONE);
			return false;
		}
	});

	/**
	 * Puts option_select on the right of the chosen option and opt_def on the rest, and checks
	 * only that one; a position outside 0 to 5 clears all six.
	 */
	private void selectRewardOption(int position) {
		rewardRadio1.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 0?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio2.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 1?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio3.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 2?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio4.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 3?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio5.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 4?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def), null);
		rewardRadio6.setCompoundDrawablesWithIntrinsicBounds(null, null, position == 5?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def), null);
		
		rewardRadio1.setChecked(position == 0);
		rewardRadio2.setChecked(position == 1);
		rewardRadio3.setChecked(position == 2);
		rewardRadio4.setChecked(position == 3);
		rewardRadio5.setChecked(position == 4);
		rewardRadio6.setChecked(position == 5);
	}
	
	/**
	 * Options 1 to 3 need at least that many votes, while option 4 (all votes) needs any, e.g. 2
	 * votes enable options 1, 2 and 4 but not 3.
	 */
	private void updateCommendEnabled(int num) {
		commendRadio1.setEnabled(num >= 1 ? true : false);
		commendRadio2.setEnabled(num >= 2 ? true : false);
		commendRadio3.setEnabled(num >= 3 ? true : false);
		commendRadio4.setEnabled(num > 0 ? true : false);
	}
	
	private void submitReward() {
		String content = getResources().getString(R.string.reward_ing);
		
		// Without a book id nothing happens, neither the request nor the login screen.
		if (bookId != 0) {
			ggid = PrefUtil.getString(this, "ggid");
			if (ggid != null && !ggid.equals("")){
				// This progress dialog stays open until the REQUEST_CODE_REWARD_TIP or
				// EVENT_REWARD_NOMONEY message cancels it.
				dialog = new CommonDialog(ReadLastActivity.this, R.style.readerDialog,1,content);
				dialog.show();
				rewardTask = new RewardTask(ReadLastActivity.this, handler, bookId, rewardAmount, ggid);
				rewardTask.execute();
			}else{
				// A logged-out user goes to the login screen with the book and frompage "reward"
				// instead of tipping.
				Intent intent1 = new Intent(ReadLastActivity.this, UserLoginActivity.class);
				intent1.putExtra("bookInfo", bookInfo);
				intent1.putExtra("frompage", "reward");
				startActivity(intent1);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// One Intent serves every navigation case below.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.bt_back: {
			onBackPressed();
		}
			break;
		case R.id.bt_reward_submit:
			submitReward();
			break;
		case R.id.bt_read_last_find:
			intent.setClass(this, MainActivity.class);
			intent.putExtra("openright", true);
			startActivity(intent);
			
			break;

		case R.id.iv_guess_book_2: {
			Serializable bookInfo = null;
			// The chosen book is passed to the detail screen, and finishing here means back from
			// the detail screen does not return to this page.
			if (recommendInfo.like.size() > 0 && recommendInfo.like.get(0) != null) {
				bookInfo = recommendInfo.like.get(0);
			}
			intent.putExtra("bookInfo", bookInfo);
			intent.putExtra("readLast", "readLast");
			intent.setClass(this, BookDetailActivity.class);
			startActivity(intent);
			this.finish();
			this
					.overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
		}
			break;
		case R.id.iv_guess_book_3: {
			Serializable bookInfo = null;
			if (recommendInfo.like.size() > 1 && recommendInfo.like.get(1) != null) {
				bookInfo = recommendInfo.like.get(1);
			}
			intent.putExtra("bookInfo", bookInfo);
			intent.setClass(this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			this.finish();
			this
					.overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
		}
			break;
		case R.id.iv_guess_book_4: {
			Serializable bookInfo = null;
			if (recommendInfo.like.size() > 2 && recommendInfo.like.get(2) != null) {
				bookInfo = recommendInfo.like.get(2);
			}
			intent.putExtra("bookInfo", bookInfo);
			intent.setClass(this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			this.finish();
			this
					.overridePendingTransition(R.anim.push_left_in,
							R.anim.alpha_out);
		}
			break;
		case R.id.bt_reward_1:
			rewardAmount = 100;
			selectRewardOption(0);
		break;
		case R.id.bt_reward_2:
			rewardAmount = 500;
			selectRewardOption(1);
		break;
		case R.id.bt_reward_3:
			rewardAmount = 1000;
			selectRewardOption(2);
		break;
		case R.id.bt_reward_4:
			rewardAmount = 10000;
			selectRewardOption(3);
		break;
		case R.id.bt_reward_5:
			rewardAmount = 50000;
			selectRewardOption(4);
		break;
		case R.id.bt_reward_6:
			// The "all" option tips the current balance, which is 0 if user info has not loaded.
			rewardAmount = balance;
			selectRewardOption(5);
		break;
		case R.id.rb_commend_1:
			selectedCommend = 1;
			selectCommendOption(0);
			break;
		case R.id.rb_commend_2:
			selectedCommend = 2;
			selectCommendOption(1);
			break;
		case R.id.rb_commend_3:
			selectedCommend = 3;
			selectCommendOption(2);
			break;
		case R.id.rb_commend_4:
			// The "all" option takes the vote count at click time.
			selectedCommend = recommendNum;
			selectCommendOption(3);
			break;
		case R.id.bt_commit_submit:
			//进行投票
			if (selectedCommend == 0) {
				return;
			}else{
				submitCommend(selectedCommend);
			}
			break;
		}
	}

	/**
	 * Only checked state changes here; unlike reward options, vote options get no drawables.
	 */
	private void selectCommendOption(int position){
		commendRadio1.setChecked(position == 0);
		commendRadio2.setChecked(position == 1);
		commendRadio3.setChecked(position == 2);
		commendRadio4.setChecked(position == 3);
	}

	@SuppressLint("NewApi")
	private void submitCommend(int selectedCommend) {
		// The book id and vote count are passed as task arguments, and the reply comes back as
		// EVENT_RECOMMEND.
		Integer[] commendArgs = new Integer[2];
		commendArgs[0] = bookInfo.BookId;
		commendArgs[1] = selectedCommend;
		CommendTask commendTask = new CommendTask(ReadLastActivity.this, handler);
		commendTask.execute(commendArgs);
	}
	
	CommonDialog.OnDialogClickListener webDialogListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int code) {
			// Only code 10001 acts, opening WebActivity with pageid 4 and this book's id.
			if (code == 10001){
				Intent intent = new Intent(ReadLastActivity.this, WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				ReadLastActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}
	};
	
	CommonDialog.OnDialogClickListener closeDialogListener = new CommonDialog.OnDialogClickListener() {
		
		@Override
		public void onDialogClick(int code) {
			// Any click on the success dialog marks the result as RESULT_OK.
			ReadLastActivity.this.setResult(RESULT_OK);
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
		this
				.overridePendingTransition(R.anim.alpha_in,
						R.anim.push_right_out);
	}
}
