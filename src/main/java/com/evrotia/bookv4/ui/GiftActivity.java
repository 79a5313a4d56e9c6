/*
 * Shows the gifts available for the "ggid" value in preferences and lets the user claim one.
 * loadGifts runs GgidReportTask, and its handler stores the returned list in gifts and calls
 * refreshGiftList. Tapping an item goes through itemClickListener, which records claimIndex and
 * calls claimGift. claimGift either opens the login screen or runs GiftClaimTask, whose handler
 * hands the outcome to showClaimResult to build a message for the dialog. Confirming that dialog
 * with id 10001 calls loadGifts again. initTitleBar must run before loadGifts because it sets
 * progressBar and giftList.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.CommonDialog;
import unnamed.GgidReportTask;
import unnamed.GiftClaimTask;
import unnamed.GiftListAdapter;
import unnamed.GiftRecordStore;
import unnamed.Analytics;
import unnamed.PrefUtil;
import unnamed.RewardInfo;

/**
 * 领取礼包页面
 */
public class GiftActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to true only after a successful claim, and cleared by refreshGiftList when the next
	 * reload returns a null list.
	 */
	private boolean claimed;

	private ListView giftList;
	/** 进度条 */
	private ProgressBar progressBar;

	/**
	 * showClaimResult adds claimed doudou and guli amounts into this application's userInfo.
	 */
	private ReaderApplication app = ReaderApplication.getInstance();

	/**
	 * Read again from preferences before every load and claim, so a login made elsewhere is picked
	 * up.
	 */
	private String ggid = "";

	private CommonDialog dialog;

	/**
	 * Stays null until a code 1003 reply arrives, and is null again if that reply carries no list.
	 * onBackPressed and refreshGiftList branch on this.
	 */
	private List<RewardInfo> gifts;

	private GiftListAdapter giftAdapter;

	// 当前领取的礼包位置
	private int claimIndex;

	// 是否第一次加载数据
	private boolean firstLoad = true;

	/**
	 * Given to the list adapter; index is the row position and also selects the gift that
	 * showClaimResult reports. The gift id must be numeric, otherwise parseInt throws before any
	 * request is made.
	 */
	CommonDialog.OnDialogClickListener itemClickListener = new CommonDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int index) {
			claimIndex = index;
			claimGift(Integer.parseInt((gifts.get(index).id)));
		}
	};

	/**
	 * Attached to every result dialog. Only dialog id 10001 reloads the list; other ids do nothing
	 * here.
	 */
	CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {
		@Override
		public void onDialogClick(int dialogID) {
			if (dialogID == 10001) {
				// 重新加载礼包列表
				loadGifts();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		// 初始化头部菜单
		initTitleBar();
		// Must come after initTitleBar, since loadGifts uses progressBar.
		loadGifts();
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The activity's own launch intent is returned with RESULT_OK. The "result" extra is set
		// to true only when no gift list was ever stored.
		Intent intent = getIntent();
		if (gifts == null) {
			intent.putExtra("result", true);
		}
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	/**
	 * 初始化头部菜单
	 */
	private void initTitleBar() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.gift);
		giftList = (ListView) findViewById(R.id.lv_gift);
		progressBar = titleBar.getRightBar();
	}

	/**
	 * 请求礼包列表
	 */
	public void loadGifts() {
		progressBar.setVisibility(View.VISIBLE);
		ggid = PrefUtil.getString(this, "ggid");
		// With no stored ggid no request is sent, the spinner is hidden and the list stays empty.
		if (ggid != null && !ggid.equals("")) {
			GgidReportTask reportTask = new GgidReportTask(this, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Only replies with code 1003 update the list and hide the spinner.
					if (msg.what == 1003) {
						gifts = (List<RewardInfo>) msg.obj;
						refreshGiftList();
					}
					return false;
				}
			}));
			reportTask.execute(ggid);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 领取礼包（领取条目）
	 */
	private void claimGift(int id) {
		try {
			ggid = PrefUtil.getString(this, "ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no ggid, the user is sent to login with "frompage" set to "gift" and no claim is
		// sent.
		if (ggid == null || TextUtils.isEmpty(ggid)) {
			Intent loginIntent = new Intent(this, UserLoginActivity.class);
			loginIntent.putExtra("frompage", "gift");
			startActivity(loginIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			try {
				GiftClaimTask claimTask = new GiftClaimTask(this, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1004:
							// Success needs code 1004 with Boolean true. Failure needs code 1005
							// with false, and arg1 carries the reason code on to showClaimResult.
							if (msg.obj != null && (Boolean) msg.obj) {
								claimed = true;
								// 领取礼包成功
								showClaimResult(true, 0);
							}
							break;
						case 1005:
							if (msg.obj != null && !(Boolean) msg.obj) {
								Log.i("activity", "没有领取成功");
								// 领取礼包失败
								showClaimResult(false, msg.arg1);
							}
							break;
						default:
							break;
						}
						return false;
					}
				}), ggid, String.valueOf(id));
				claimTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示领取结果
	 */
	private void showClaimResult(boolean result, int arg) {
		progressBar.setVisibility(View.GONE);
		// Uses claimIndex from the last tapped row, so gifts must still hold the list shown when
		// that row was tapped.
		RewardInfo gift = gifts.get(claimIndex);
		if (result) {
			String message = gift.title + "\n" + getResources().getString(R.string.activity_gift_get_success) + "\n";
			// Reward amounts are strings, and empty or "0" values are left out. For example,
			// doudou "50" appends the doudou label plus "50 " and adds 50 to userInfo.doudou; guli
			// is added to balance the same way.
			if (gift.doudou != null && !gift.doudou.equals("") && !gift.doudou.equals("0")) {
				message += getResources().getString(R.string.activity_gift_doudou) + gift.doudou + " ";
				// 领取成功后，会在全局变量app中更行豆豆和鼓励数量
				app.userInfo.doudou += Integer.parseInt(gift.doudou);
			}
			if (gift.guli != null && !gift.guli.equals("") && !gift.guli.equals("0")) {
				message += getResources().getString(R.string.activity_gift_guli) + gift.guli + " ";
				// 领取成功后，会在全局变量app中更行豆豆和鼓励数量
				app.userInfo.balance += Integer.parseInt(gift.guli);
			}
			if (gift.empiric != null && !gift.empiric.equals("") && !gift.empiric.equals("0")) {
				message += getResources().getString(R.string.activity_gift_empiric) + gift.empiric;
			}
			if (gift.books != null && !gift.books.equals("")) {
				message += getResources().getString(R.string.activity_gift_book) + gift.books;
			}
			showResultDialog(message);
		} else {
			// Reason codes 0 and 1 both record the gift through GiftRecordStore but show different
			// texts. Any other code shows no dialog.
			if (arg == 0) {
				GiftRecordStore.saveRecord(gift, ggid);
				// 没有礼包
				showResultDialog(getResources().getString(R.string.activity_none));
			} else if (arg == 1) {
				showResultDialog(getResources().getString(R.string.activity_gift_had_obtained));
				GiftRecordStore.saveRecord(gift, ggid);
			}
		}
	}

	/**
	 * 显示领取结果的提示框
	 */
	private void showResultDialog(String message) {
		// Cancels any earlier dialog so that only one result dialog is open.
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new CommonDialog(this, R.style.readerDialog, 15, getResources()
				.getString(R.string.book_gif_pop_title), message, dialogListener);
		dialog.show();
	}

	private void refreshGiftList() {
		progressBar.setVisibility(View.GONE);
		// A null list on the first load shows the no-data toast and sets no adapter.
		if (gifts == null && firstLoad) {
			Toast.makeText(this, getString(R.string.gift_no_data), Toast.LENGTH_SHORT).show();
		} else {
			// 当当前礼包领成功后,如果没有新的礼包，仍然显示为领取成功后的礼包
			if (gifts == null && claimed) {
				claimed = false;
				if (giftAdapter == null) {
					giftAdapter = new GiftListAdapter(this, gifts, itemClickListener);
					giftList.setAdapter(giftAdapter);
				} else {
					giftAdapter.setItems(gifts);
				}
				Toast.makeText(this, getString(R.string.gift_sucess), Toast.LENGTH_SHORT).show();
			} else {
				// The adapter is created once and afterwards only receives new items through
				// setItems.
				if (giftAdapter == null) {
					giftAdapter = new GiftListAdapter(this, gifts, itemClickListener);
					giftList.setAdapter(giftAdapter);
				} else {
					giftAdapter.setItems(gifts);
				}
			}
		}
		// Cleared after the first reply, so the no-data toast can appear only once.
		firstLoad = false;
	}
}
