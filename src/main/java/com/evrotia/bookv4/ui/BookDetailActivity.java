/*
 * Shows one book's detail screen by hosting an introduction fragment, and lets the user share that
 * book to Weibo, WeChat, WeChat Moments or QQ through ShareSDK from a bottom popup. The book
 * arrives either as a serialized "bookInfo" extra or, when the activity is opened from a URI, is
 * rebuilt from that URI's book_id query parameter, which also sets the origin to "single_fisrt".
 * The origin and the readLast extra decide where the back and booklist buttons go. ShareSDK result
 * callbacks post numbered codes to messageHandler, which turns each code into a toast. A completed
 * share also starts a TaskRequestTask.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentBookIntroduce;

import java.io.File;
import java.util.HashMap;

import unnamed.ApiPaths;
import unnamed.BookInfo;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.TaskRequestTask;
import unnamed.Analytics;

public class BookDetailActivity extends BaseFragmentActivity implements View.OnClickListener, PlatformActionListener {
	/**
	 * Supplies every share text, title, image URL and link id built in share.
	 */
	public BookInfo bookInfo;
	public ViewPager bookDetailPage;
	public FragmentBookIntroduce introFragment;
	/**
	 * Origin tag taken from the intent. "wandou" and "single_fisrt" each send back navigation to
	 * MainActivity; null or any other value means a plain back.
	 */
	private String from;
	private String tempFilePath;
	/**
	 * Built once in onCreate and reused for every share tap; onDestroy clears its dismiss listener
	 * and drops it.
	 */
	private PopupWindow sharePopup;
	private View rootView;
	private int pageState = 1;

	private ImageView backView;
	private ImageView shareView;
	private ImageView booklistView;

	private int pageCount = 1;
        /**
         * When it equals "readLast", onBackPressed also opens MainActivity before finishing.
         */
        private String readLastFlag;

	/**
	 * Codes 1 to 4 are successful shares on Weibo, WeChat, Moments and QQ, 5 is a cancel and 6 an
	 * error whose text comes in msg.obj; any other code is ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "微博分享成功", Toast.LENGTH_LONG).show();

				break;
			case 2:
				Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG).show();

				break;
			case 3:
				Toast.makeText(getApplicationContext(), "朋友圈分享成功", Toast.LENGTH_LONG).show();

				break;
			case 4:
				Toast.makeText(getApplicationContext(), "QQ分享成功", Toast.LENGTH_LONG).show();

				break;
			case 5:
				Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();

				break;
			case 6:
				Toast.makeText(getApplicationContext(), "分享失败啊" + msg.obj, Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);

		Intent in = getIntent();
		bookInfo = (BookInfo) in.getSerializableExtra("bookInfo");
		from = in.getStringExtra("from");
                readLastFlag = in.getStringExtra("readLast");
		// Integer.parseInt throws NumberFormatException when book_id is missing or not numeric, so
		// a link such as ?book_id=abc fails here.
		Uri uridata = in.getData();
		if (uridata != null) {
			String bookid = uridata.getQueryParameter("book_id");
			bookInfo = new BookInfo();
			bookInfo.BookId = Integer.parseInt(bookid);
			from = "single_fisrt";

			// Written back into the intent so anything that later calls getIntent() sees the
			// rebuilt book and origin instead of the empty extras.
			in.putExtra("bookInfo", bookInfo);
			in.putExtra("from", from);
			in.putExtra("push", "share");
		} else {
			Log.e("BookDetail", "uridata is null");
		}
		introFragment = new FragmentBookIntroduce();

		initViews();
		// The popup must exist before the share button is tapped; the share click does nothing if
		// it is null.
		initSharePopup();
		ShareSDK.initSDK(this);

		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, introFragment).commit();

	}

	private void initViews() {
		rootView = findViewById(R.id.book_detail);
		backView = (ImageView) findViewById(R.id.iv_back_intro);
		booklistView = (ImageView) findViewById(R.id.iv_intro_booklist);
		shareView = (ImageView) findViewById(R.id.iv_intro_share);

		backView.setOnClickListener(this);
		booklistView.setOnClickListener(this);
		shareView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_intro:
			// The "wandou" origin opens MainActivity and finishes with a fade, without going
			// through onBackPressed.
			if (from != null && from.equals("wandou")) {
				Intent in = new Intent(BookDetailActivity.this, MainActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			} else if (from != null && from.equals("single_fisrt")) {
				Intent in = new Intent(BookDetailActivity.this, MainActivity.class);
				in.putExtra("index", 0);
				Toast.makeText(BookDetailActivity.this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();

				startActivity(in);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
			} else {
				onBackPressed();
			}

			break;
		case R.id.iv_intro_share:
			if (sharePopup != null) {
				sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				setWindowAlpha(0.5f);
			}

			break;
		// The four platform items live in the popup; initSharePopup registers this activity as
		// their click listener, so their taps arrive here.
		case R.id.tv_qq:
			// 分享qq
			share(QQ.NAME);

			break;
		case R.id.tv_sina:
			// 分享新浪微博
			share(SinaWeibo.NAME);

			break;
		case R.id.tv_wechat:
			// 分享微信
			share(Wechat.NAME);

			break;
		case R.id.tv_wechat_moment:
			// 分享微信朋友圈
			share(WechatMoments.NAME);
			break;
		// This case has no break of its own and continues into default, which only breaks.
		case R.id.iv_intro_booklist:
                    Analytics.onEvent(this, "bookDetail_self");
			if (from != null && from.equals("single_fisrt")) {
				Intent in = new Intent(BookDetailActivity.this, MainActivity.class);
				in.putExtra("index", 0);
				Toast.makeText(BookDetailActivity.this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();

				startActivity(in);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
			} else {
				// Any origin other than "single_fisrt" starts MainActivity with onbookshelf=1,
				// then runs onBackPressed, which finishes this screen and may start MainActivity
				// again.
				System.out.println("要跳转到书架 ");
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("onbookshelf", 1);
				startActivity(intent);
				onBackPressed();
			}

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// ShareSDK is stopped before the popup and handler are released.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		if (!StringUtils.isEmpty(tempFilePath)) {
			File tempFile = new File(tempFilePath);
			if (tempFile.exists() && tempFile.isFile()) {
				tempFile.delete();
			}
		}

		if (sharePopup != null) {
			sharePopup.setOnDismissListener(null);
			sharePopup = null;

		}
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);

		}
		// Messages still queued are removed first, so no toast is shown after this screen has been
		// torn down.
		messageHandler = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
		if (!StringUtils.isEmpty(tempFilePath)) {
			File tempFile = new File(tempFilePath);
			if (tempFile.exists() && tempFile.isFile()) {
				tempFile.delete();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	/**
	 * Each platform gets its own link prefix followed by the BookId. Weibo carries its link inside
	 * the text, WeChat and Moments use a web-page share with setUrl, and QQ uses setTitleUrl. A
	 * name that matches none of the four shares nothing, but the task flag and the dismiss below
	 * still run.
	 */
	private void share(String platformstring) {
		Platform.ShareParams sp = new Platform.ShareParams();

		if (platformstring.equals(SinaWeibo.NAME)) {
                    Analytics.onEvent(this, "button_share", "sina");
			sp.setText("我在示例阅读发现一本好书《" + bookInfo.BookName + "》，推荐你看看 @示例阅读 " + ApiPaths.shareDownloadUrlA + bookInfo.BookId);

			sp.setImageUrl(bookInfo.Webface);

			Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			platform.setPlatformActionListener(this);

			platform.share(sp);
		} else if (platformstring.equals(Wechat.NAME)) {
                    Analytics.onEvent(this, "button_share", "wechat");
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("《" + bookInfo.BookName + "》-" + bookInfo.Author);
			sp.setText(bookInfo.Detail);
			sp.setImageUrl(bookInfo.Webface);
			sp.setUrl(ApiPaths.shareDownloadUrlD + bookInfo.BookId);

			Platform platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.setPlatformActionListener(this);

			platform.share(sp);

		} else if (platformstring.equals(WechatMoments.NAME)) {
                    Analytics.onEvent(this, "button_share", "wechatMoments");
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("《" + bookInfo.BookName + "》-" + bookInfo.Author);
			sp.setText(bookInfo.Author);
			sp.setImageUrl(bookInfo.Webface);
			sp.setUrl(ApiPaths.shareDownloadUrlC + bookInfo.BookId);
			Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
			platform.setPlatformActionListener(this);

			platform.share(sp);

		} else if (platformstring.equals(QQ.NAME)) {
                    Analytics.onEvent(this, "button_share", "qq");
			sp.setTitle(bookInfo.BookName);

			sp.setText(bookInfo.Detail);
			sp.setImageUrl(bookInfo.Webface);

			sp.setTitleUrl(ApiPaths.shareDownloadUrlB + bookInfo.BookId);
			Platform platform = ShareSDK.getPlatform(QQ.NAME);
			platform.setPlatformActionListener(this);

			platform.share(sp);
		}

		// The task flag key is ggid plus "_13"; for a ggid of "abc" the key is "abc_13". It is set
		// to true only when it is currently false and ggid is not null.
		String ggid = PrefUtil.getString(BookDetailActivity.this, "ggid");
		boolean needTask = PrefUtil.getBoolean(BookDetailActivity.this, "task", ggid + "_13");

		if (!needTask && ggid != null) {

			PrefUtil.putBoolean(BookDetailActivity.this, "task", ggid + "_13", true);
		}

		// Dismissing fires the listener set in initSharePopup, which sets the window alpha back to
		// 1.
		sharePopup.dismiss();

	}

	@Override
	public void onBackPressed() {
                // A back press can start MainActivity more than once: once for readLast and again
                // for the "single_fisrt" or "wandou" origin. super.onBackPressed then finishes
                // this activity.
                if(readLastFlag != null && readLastFlag.equals("readLast")){
                    startActivity(new Intent(BookDetailActivity.this, MainActivity.class));
                }
		if (from != null && from.equals("single_fisrt")) {
			Intent in = new Intent(BookDetailActivity.this, MainActivity.class);
			in.putExtra("index", 0);
			Toast.makeText(BookDetailActivity.this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();

			startActivity(in);
		}
		if (from != null && from.equals("wandou")) {
			startActivity(new Intent(BookDetailActivity.this, MainActivity.class));
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	// Popupwindow
	public void initSharePopup() {

		// The popup takes focus and reacts to outside touches, so tapping outside it dismisses it.
		// The background drawable and animation style set how it looks while open.
		View popupView = LayoutInflater.from(this).inflate(R.layout.view_share_dialog, null);
		sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		sharePopup.setContentView(popupView);
		sharePopup.setFocusable(true); // popupwindow有焦点
		sharePopup.setBackgroundDrawable(this.getResources().getDrawable(R.color.half_gray_transparent));
		sharePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		sharePopup.setOutsideTouchable(true);
		View wechat = popupView.findViewById(R.id.tv_wechat);
		View wechatMoment = popupView.findViewById(R.id.tv_wechat_moment);
		View qq = popupView.findViewById(R.id.tv_qq);
		View sina = popupView.findViewById(R.id.tv_sina);

		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechatMoment.setOnClickListener(this);
		sina.setOnClickListener(this);

		sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});

	}

	/**
	 * Dims the whole activity window: 0.5 while the share popup is open, 1 once it is dismissed.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Only these four platform names produce a success toast. TaskRequestTask runs after every
	 * completed share and is handed messageHandler, which ignores codes outside 1 to 6.
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

		if (platform.getName().equals(SinaWeibo.NAME)) {
			messageHandler.sendEmptyMessage(1);
		} else if (platform.getName().equals(Wechat.NAME)) {
			messageHandler.sendEmptyMessage(2);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			messageHandler.sendEmptyMessage(3);
		} else if (platform.getName().equals(QQ.NAME)) {
			messageHandler.sendEmptyMessage(4);
		}
		new TaskRequestTask(this, messageHandler, "39|1").execute();

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable t) {

		t.printStackTrace();
		// Code 6 carries the throwable's message, which the handler appends to the failure toast;
		// a null message shows as "null".
		android.os.Message m = new android.os.Message();
		m.what = 6;
		m.obj = t.getMessage();
		messageHandler.sendMessage(m);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

		messageHandler.sendEmptyMessage(5);
	}

	/**
	 * Results for request codes 10045 and 19 are passed on to introFragment; other codes reach
	 * only the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10045) {
			if (introFragment != null) {
				introFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 19) {
			if (introFragment != null) {
				introFragment.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

}
