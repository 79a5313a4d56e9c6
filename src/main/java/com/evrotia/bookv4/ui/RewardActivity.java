/*
 * Shows a pop-up for a book where the user either spends balance on a reward or spends
 * recommendation votes, depending on the "type" extra. onCreate reads the intent, builds the view
 * state in initViews and starts a user-info request. The radio buttons only record the chosen
 * amount or count in fields. The submit button starts a RewardTask or CommendTask. All async
 * results come back through messageHandler, which updates the shared fields (balance,
 * recommendNum, tipDialog), shows dialogs or toasts, and may finish the activity.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPaths;
import unnamed.ApiResponse;
import unnamed.BookInfo;
import unnamed.CommonDialog;
import unnamed.PrefUtil;
import unnamed.CommendTask;
import unnamed.RewardTask;
import unnamed.TaskRequestTask;
import unnamed.UserInfo;
import unnamed.UserInfoTask;
import unnamed.Analytics;

public class RewardActivity extends BaseActivity implements OnClickListener {

	private RewardTask rewardTask;
	private TextView balanceText;
	private TextView ruleLinkText;
	private RadioButton rewardOption1;
	private RadioButton rewardOption2;
	private RadioButton rewardOption3;
	private RadioButton rewardOption4;
	private RadioButton rewardOption5;
	private RadioButton rewardOption6;
	private RadioButton rewardOption7;
	private RadioButton rewardOption8;
	private Button submitButton;
	private TextView commendNumText;
	private RadioButton commendOption1;
	private RadioButton commendOption2;
	private RadioButton commendOption3;
	private RadioButton commendOption4;
	private RelativeLayout rewardPanel;
	private RelativeLayout recommendPanel;
	/**
	 * Read once in onCreate; initViews and onClick branch on it, and a value other than 0 or 1
	 * leaves both panels as the layout defines them and makes submit do nothing.
	 */
	private int rewardType; // 0:打赏 1:推荐
	private View rewardAboveView;
	/**
	 * Starts at 100 so it matches the first reward option, which initViews checks by default.
	 */
	private int rewardAmount = 100;
	/**
	 * Filled from the 1001 user-info message and lowered locally after a successful
	 * recommendation, so the enabled options track the remaining count without a new request.
	 */
	private int recommendNum = 0;
	/**
	 * Only read when the last reward option is picked, which makes the reward equal to the whole
	 * balance.
	 */
	private int balance = 0;
	/**
	 * Stays 0 until a recommendation option is clicked, and is what submitRecommend sends and what
	 * a successful result subtracts.
	 */
	private int selectedCommend = 0;
	private int bookId;
	private String userGgid;
	/**
	 * One reference reused for the progress, result and no-money dialogs; each case dismisses the
	 * current one before assigning a new one, so an older dialog cannot be left open.
	 */
	private CommonDialog tipDialog;
	private BookInfo bookInfo;
	private ReaderApplication readerApp;
	
	/**
	 * Shared by UserInfoTask, RewardTask, TaskRequestTask and CommendTask. It runs on the thread
	 * that created the activity, so the view updates below are made from there. Returning false
	 * leaves the message to the Handler's own handleMessage.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@SuppressLint("ShowToast")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Carries a UserInfo. It is stored on the application so other screens see it, and it
			// refreshes the balance, the remaining vote count and which vote options are enabled.
			case 1001: {
				if (msg.obj != null) {
					readerApp.userInfo = (UserInfo) msg.obj;
					UserInfo ui = (UserInfo) msg.obj;
					balance = ui.balance;
					recommendNum = ui.userRecommendNum;
					commendNumText.setText(getResources().getString(R.string.reduce_txt)+ recommendNum + getResources().getString(R.string.rank_commend_tip));
					balanceText.setText(getResources().getString(R.string.reward_txt2, balance));
					updateCommendEnabled(recommendNum);
				}
				break;
			}
			// The reward result as a Boolean; null counts as failure. On failure the submit button
			// is re-enabled so the user can retry.
			case 1003:
				tipDialog.dismiss();
				if (msg.obj != null && (Boolean) msg.obj) {
					if (!PrefUtil.getBoolean(RewardActivity.this, "task", userGgid + "_19") && userGgid != null) {
						PrefUtil.putBoolean(RewardActivity.this, "task", userGgid + "_19", true);
					}
					tipDialog = new CommonDialog(RewardActivity.this, R.style.readerDialog, 16, finishDialogListener);
					tipDialog.show();

					// Mirrors the deduction locally: gift money is used first and any shortfall
					// comes from charge money. Example: gift 50, charge 300, reward 100 gives
					// givemoney -50, so gift becomes 0 and charge 250, while balance drops by 100.
					// The "refresh_ui" broadcast lets other screens redraw from the updated
					// object.
					if (readerApp.userInfo != null) {
						readerApp.userInfo.balance = readerApp.userInfo.balance - rewardAmount;
						int givemoney = readerApp.userInfo.gift_money - rewardAmount;
						if (givemoney < 0) {
							readerApp.userInfo.gift_money = 0;
							readerApp.userInfo.charge_money = readerApp.userInfo.charge_money + givemoney;
						} else {
							readerApp.userInfo.gift_money = givemoney;
						}
						Intent intent = new Intent("refresh_ui");
						sendBroadcast(intent);
					}
					// After a successful reward it reports progress through TaskRequestTask, then
					// schedules message 110 to close the success dialog automatically after 3
					// seconds.
					new TaskRequestTask(RewardActivity.this, messageHandler, "41|1").execute();
					messageHandler.sendEmptyMessageDelayed(110, 3000);

				} else {
					String text = (String) getResources().getString(R.string.reward_failed);
					tipDialog = new CommonDialog(RewardActivity.this, R.style.readerDialog, 2, getString(R.string.reward_dialog_tips), text);
					tipDialog.show();
					submitButton.setEnabled(true);
				}
				break;
			// Shown when the balance is too low. The dialog offers a recharge button handled by
			// payDialogListener, and submit is re-enabled.
			case 1004:
				if (tipDialog != null) {
					tipDialog.dismiss();
				}
				submitButton.setEnabled(true);
				tipDialog = new CommonDialog(RewardActivity.this, R.style.readerDialog, 4, getResources().getString(R.string.reward_dialog_tips), //
						getResources().getString(R.string.reward_nomoney_failed),//
						getResources().getString(R.string.reward_nomoney_btn),//
						getResources().getString(R.string.cancle), payDialogListener);
				tipDialog.show();
				break;
			// Closes only if the success dialog is still open. If the user already tapped it,
			// finishDialogListener has finished the activity.
			case 110:
				if (tipDialog != null && tipDialog.isShowing()) {
					tipDialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
				break;
			// The recommendation result is an ApiResponse whose ErrorMsg selects the toast text.
			// An ErrorMsg not matched here produces an empty toast.
			case 10001:
				if (msg.obj != null) {
					String text = "";
					String number = "";
					ApiResponse response = (ApiResponse) msg.obj;
					if (response.ErrorMsg.equals("no_commend")) {
						text = getResources().getString(R.string.no_commend);
					} else if (response.ErrorMsg.equals("recommend_true")) {
						try {
							JSONObject json = new JSONObject(response.Content);
							// If the JSON cannot be parsed, number stays empty, but the success
							// path below still runs.
							number = json.getString("commend_num");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!PrefUtil.getBoolean(RewardActivity.this, "task", userGgid + "_21") && userGgid != null) {
							PrefUtil.putBoolean(RewardActivity.this, "task", userGgid + "_21", true);
						}
						text = String.format(getResources().getString(R.string.recommend_true), number);
						// Example: 5 votes left and 3 selected leaves 2, so updateCommendEnabled
						// disables the third option and clears every check.
						recommendNum -= selectedCommend;
						commendNumText.setText(getResources().getString(R.string.reduce_txt)+ recommendNum + getResources().getString(R.string.rank_commend_tip));
						updateCommendEnabled(recommendNum);
						setResult(RESULT_OK);
					} else if (response.ErrorMsg.equals("recommend_error")) {
						text = getResources().getString(R.string.recommend_faied);
					}
					Toast.makeText(RewardActivity.this, text, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});


	/**
	 * Click code 10001 opens the web page with pageid 4 for this book and closes this screen; any
	 * other click backs out.
	 */
	CommonDialog.OnDialogClickListener payDialogListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int DialogClick) {
			if (DialogClick == 10001) {
				Intent intent = new Intent(RewardActivity.this, WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				onBackPressed();
			}
		}
	};

	/**
	 * Any button on the success dialog closes the screen with RESULT_OK.
	 */
	CommonDialog.OnDialogClickListener finishDialogListener = new CommonDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int DialogClick) {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView to affect the inflated views.
		if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
			setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_reward);
		// Makes the window full width but only as tall as its content, so it sits as a panel
		// rather than a full screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		readerApp=(ReaderApplication)getApplication();
		
		
		final Intent intent = getIntent();
		// A missing bookId gives 0, which makes submitReward skip the request.
		bookId = intent.getIntExtra("bookId", 0);
		bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
		rewardType = intent.getIntExtra("type", 0);
		initViews();
		loadUserInfo();
	}

	public void onResume() {
		super.onResume();
		Analytics.onResume(this);// 统计时长
	}

	public void onPause() {
		super.onPause();
		Analytics.onPause(this);// 统计时长
	}
	
	private void initViews() {
		
		commendNumText = (TextView) findViewById(R.id.commend_num);
		balanceText = (TextView) findViewById(R.id.textView1);
		ruleLinkText = (TextView) findViewById(R.id.textView2);
		rewardAboveView=(View)findViewById(R.id.reward_above);
		
		commendOption1 = (RadioButton)findViewById(R.id.rb_commend_1);
		commendOption2 = (RadioButton)findViewById(R.id.rb_commend_2);
		commendOption3 = (RadioButton)findViewById(R.id.rb_commend_3);
		commendOption4 = (RadioButton)findViewById(R.id.rb_commend_4);
		
		rewardOption1 = (RadioButton) findViewById(R.id.bt_reward_1);
		rewardOption2 = (RadioButton) findViewById(R.id.bt_reward_2);
		rewardOption3 = (RadioButton) findViewById(R.id.bt_reward_3);
		rewardOption4 = (RadioButton) findViewById(R.id.bt_reward_4);
		rewardOption5 = (RadioButton) findViewById(R.id.bt_reward_5);
		rewardOption6 = (RadioButton) findViewById(R.id.bt_reward_6);
		rewardOption7 = (RadioButton) findViewById(R.id.bt_reward_7);
		rewardOption8 = (RadioButton) findViewById(R.id.bt_reward_8);
		submitButton = (Button) findViewById(R.id.bt_reward_submit);
		
		recommendPanel = (RelativeLayout)findViewById(R.id.layout1);
		rewardPanel = (RelativeLayout)findViewById(R.id.layout2);
		if (rewardType == 0) {
			rewardPanel.setVisibility(View.VISIBLE);
			balanceText.setVisibility(View.VISIBLE);
			ruleLinkText.setVisibility(View.VISIBLE);
			commendNumText.setVisibility(View.GONE);
			recommendPanel.setVisibility(View.GONE);
			submitButton.setText(R.string.reward_sure_btn);
		} else if (rewardType == 1) {
			rewardPanel.setVisibility(View.GONE);
			balanceText.setVisibility(View.GONE);
			ruleLinkText.setVisibility(View.GONE);
			commendNumText.setVisibility(View.VISIBLE);
			recommendPanel.setVisibility(View.VISIBLE);
			submitButton.setText(R.string.recommond_sure_btn);
		}

		rewardOption8.setOnClickListener(this);
		rewardOption7.setOnClickListener(this);
		rewardOption6.setOnClickListener(this);
		rewardOption5.setOnClickListener(this);
		rewardOption4.setOnClickListener(this);
		rewardOption3.setOnClickListener(this);
		rewardOption2.setOnClickListener(this);
		rewardOption1.setOnClickListener(this);
		rewardAboveView.setOnClickListener(this);
		ruleLinkText.setOnClickListener(this);
		
		commendOption1.setOnClickListener(this);
		commendOption2.setOnClickListener(this);
		commendOption3.setOnClickListener(this);
		commendOption4.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		checkRewardOption(0);
	}

	/**
	 * Without a stored id no request is made, so balance and recommendNum stay 0 and all vote
	 * options keep their layout state.
	 */
	private void loadUserInfo() {
		userGgid = PrefUtil.getString(this, "ggid");
		if (userGgid != null && !userGgid.equals("")) {
			new UserInfoTask(RewardActivity.this, messageHandler, true).execute(userGgid, "");
		}
	}
	
	/**
	 * Options 1 to 3 need at least that many votes. Option 4 means "all remaining" and needs just
	 * one. Example: num 2 enables options 1, 2 and 4. Clearing the checks forces a fresh choice
	 * after each count change.
	 */
	private void updateCommendEnabled(int num) {
		commendOption1.setEnabled(num >= 1);
		commendOption2.setEnabled(num >= 2);
		commendOption3.setEnabled(num >= 3);
		commendOption4.setEnabled(num > 0);
		
		commendOption1.setChecked(false);
		commendOption2.setChecked(false);
		commendOption3.setChecked(false);
		commendOption4.setChecked(false);
	}
	
	/**
	 * Acts as a manual radio group: exactly the option at index is checked and the rest are
	 * cleared.
	 */
	private void checkCommendOption(int index) {
		commendOption1.setChecked(index == 0);
		commendOption2.setChecked(index == 1);
		commendOption3.setChecked(index == 2);
		commendOption4.setChecked(index == 3);
	}
	
	
	/**
	 * Same manual exclusivity for the eight reward options, index 0 to 7.
	 */
	private void checkRewardOption(int index){
		rewardOption1.setChecked(index == 0);
		rewardOption2.setChecked(index == 1);
		rewardOption3.setChecked(index == 2);
		rewardOption4.setChecked(index == 3);
		rewardOption5.setChecked(index == 4);
		rewardOption6.setChecked(index == 5);
		rewardOption7.setChecked(index == 6);
		rewardOption8.setChecked(index == 7);
	}
	
	/**
	 * Shows a progress dialog first, which the 1003 or 1004 case later dismisses.
	 */
	private void submitReward() {
		final String processText = getResources().getString(R.string.reward_ing);
		tipDialog = new CommonDialog(RewardActivity.this, R.style.readerDialog, 1, processText);
		tipDialog.show();
		if (bookId != 0) {
			userGgid = PrefUtil.getString(this, "ggid");
			if (userGgid != null && !userGgid.equals("")) {
				rewardTask = new RewardTask(RewardActivity.this, messageHandler, bookId, rewardAmount, userGgid);
				rewardTask.execute();
			} else {
				// Not logged in: the user is sent to login with the book info, and the method
				// returns before disabling submit, so the button stays usable.
				Intent mIntent = new Intent(RewardActivity.this, UserLoginActivity.class);
				mIntent.putExtra("bookInfo", bookInfo);
				Bundle mBundle = new Bundle();
				mBundle.putString("frompage", "reward");
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				tipDialog.dismiss();
				return;
			}
		}
		// Disabled to stop duplicate submissions while the request runs; the handler re-enables it
		// on failure.
		submitButton.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		// Drops pending messages, including the delayed 110, so nothing touches views or calls
		// finish after the activity is destroyed.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_above:
			onBackPressed();
			break;
		case R.id.bt_reward_submit:
			if (rewardType == 0) {
				submitReward();
			} else if (rewardType == 1) {
				submitRecommend(selectedCommend);
			}
			break;
		case R.id.bt_reward_1:
			rewardAmount = 100;
			checkRewardOption(0);
			break;
		case R.id.bt_reward_2:
			rewardAmount = 200;
			checkRewardOption(1);
			break;
		case R.id.bt_reward_3:
			rewardAmount = 300;
			checkRewardOption(2);
			break;
		case R.id.bt_reward_4:
			rewardAmount = 500;
			checkRewardOption(3);
			break;
		case R.id.bt_reward_5:
			rewardAmount = 1000;
			checkRewardOption(4);
			break;
		case R.id.bt_reward_6:
			rewardAmount = 10000;
			checkRewardOption(5);
			break;
		case R.id.bt_reward_7:
			rewardAmount = 20000;
			checkRewardOption(6);
			break;
		case R.id.bt_reward_8:
			// Uses the balance last loaded by message 1001, so the amount is 0 if user info never
			// arrived.
			rewardAmount = balance;
			checkRewardOption(7);
			break;
		case R.id.textView2:
			Intent intent = new Intent(RewardActivity.this, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 4);
			bundle.putString("from", "user_center");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.rb_commend_1:
			selectedCommend = 1;
			checkCommendOption(0);
			break;
		case R.id.rb_commend_2:
			selectedCommend = 2;
			checkCommendOption(1);
			break;
		case R.id.rb_commend_3:
			selectedCommend = 3;
			checkCommendOption(2);
			break;
		case R.id.rb_commend_4:
			// The "all" option takes the current remaining count at click time.
			selectedCommend = recommendNum;
			checkCommendOption(3);
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void submitRecommend(int number) {
		// Uses the BookId from the serialized bookInfo extra rather than the separate bookId
		// extra.
		Integer[] params = new Integer[]{bookInfo.BookId, number};
		new CommendTask(this, messageHandler).execute(params);

	}

	@Override
	public void onBackPressed() {
		// Dismissing first avoids leaving a dialog attached to a finishing window.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
		super.onBackPressed();
	}
}
