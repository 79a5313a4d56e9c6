/*
 * Runs the login screen, which offers account-and-password login, QQ and WeChat login through
 * ShareSDK, and Sina login through a web page started for a result. Button clicks start a
 * PasswordLoginTask or a ShareSDK user request. The SDK callbacks and the tasks report back
 * through one shared Handler. On success, that Handler writes login flags to preferences, calls
 * onLoginSuccess and then picks the next screen from the frompage extra read in initViews. The
 * Sina path returns through onActivityResult and routes by the same extra with a shorter list of
 * cases.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.HashMap;

import unnamed.BookInfo;
import unnamed.ApiResponse;
import unnamed.AppPaths;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.GgidReportTask;
import unnamed.QqLoginTask;
import unnamed.PasswordLoginTask;
import unnamed.CommonDialog;
import unnamed.Analytics;

/**
 * 用户登录
 */
public class UserLoginActivity extends BaseActivity implements OnClickListener,
		PlatformActionListener {

	private final String tag = UserLoginActivity.class.getSimpleName();

	/**
	 * Created anew for each successful QQ or WeChat SDK callback and given the shared handler, so
	 * its reply comes back through the same message codes as the password task.
	 */
	private QqLoginTask thirdPartyTask;

	// 控件
	private Button loginButton;// 登陆
	private RelativeLayout qqLayout;// qq登录
	private RelativeLayout sinaLayout;// 新浪登录
	private RelativeLayout wechatLayout;// 微信登录
	private EditText usernameInput;// 用户名
	private EditText passwordInput;// 密码
	private Button registButton;// 注册
	private ImageView clearUsernameIcon;// "x"用户名
	private ImageView clearPasswordIcon;// "x"密码
	private ImageView usernameIcon;// "u"用户名
	private ImageView passwordIcon;// "p"密码
	private View usernameLine;// 用户名输入框下线
	private View passwordLine;// 密码输入框下线

	// 参数
	private String username, password, platformName;
	/**
	 * Rebuilt on every login press and given the shared handler.
	 */
	private PasswordLoginTask loginTask;
	/**
	 * Built lazily by showLoading and then reused for every later login attempt.
	 */
	private CommonDialog loadingDialog;
	private ReaderApplication app;
	private BookInfo bookInfo;

	// 返回带来的变量
	private int menuId = 0;// 目录传递
	private int bookId = 0;
	/**
	 * Read from the frompage extra and compared against fixed page keys after a successful login.
	 * When it is null or empty, no key matches and the fallback branch runs.
	 */
	private String fromPage;
	/**
	 * Only whether this is null matters. A non-null value makes a successful login return
	 * RESULT_OK, and makes back return RESULT_CANCELED.
	 */
	private String pushTarget; // 记录是否是透传进来的

	/**
	 * Maps a ShareSDK action code to a readable label used only in the formatted status strings
	 * below. For example, 1 gives ACTION_AUTHORIZING, 9 gives ACTION_SHARE, and any unlisted code
	 * such as 3 gives UNKNOWN.
	 */
	public static String getActionName(int id) {
		switch (id) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 7:
			return "ACTION_TIMELINE";
		case 8:
			return "ACTION_USER_INFOR";
		case 9:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * The Handler binds to the Looper of the thread that builds the activity. Messages posted from
	 * SDK callbacks and tasks are therefore handled on that thread, where touching views is
	 * allowed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every message, so any pending loading dialog closes whatever the outcome.
			dismissLoading();
			// The first switch handles login results from the tasks. Codes 1000 and 1001 share one
			// path and expect an ApiResponse in obj.
			switch (msg.what) {
			case 1000: // 登录成功
			case 1001:
				if (msg.obj != null) {
					ApiResponse bty = (ApiResponse)msg.obj;
					if (bty != null && bty.Success) {// 登录成功
						Logger.debug(tag, "handleMessage fromPage:" + fromPage);
						// These flags are written before the redirect, so the screens returned to
						// can see the logged-in state.
						PrefUtil.putBoolean(UserLoginActivity.this, "activity", "gift", true);
						// 用于控制签到页面去除登录按钮
						PrefUtil.putBoolean(UserLoginActivity.this, "attend", "login", true);
						onLoginSuccess(1);

						// A success whose ErrorMsg is "404" with non-empty Content shows the
						// server text instead of the stock success message.
						if (!StringUtils.isEmpty(bty.ErrorMsg)
								&& "404".equals(bty.ErrorMsg)
								&& !StringUtils.isEmpty(bty.Content)) {

							Toast.makeText(UserLoginActivity.this,
									bty.Content, Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(UserLoginActivity.this,
									R.string.login_success, Toast.LENGTH_SHORT)
									.show();
						}
						dismissLoading();
						// The branches are tested top to bottom and the first match wins. The
						// pushTarget check comes before web and setting, but all three return
						// RESULT_OK, so the result is the same either way.
						if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("order")) {
							// 从选择支付页面来，跳回选择支付页
							Intent intent = new Intent(UserLoginActivity.this,
									OrderActivity.class);
							intent.putExtra("bookInfo", bookInfo);
							intent.putExtra("bookid", bookId);
							intent.putExtra("menuid", menuId);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("read")) {
							// 从阅读活动页面来，跳回阅读活动页
							setResult(1004);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("usercenter")) {
							PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("usercenter_activity")) {
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("reward")) {
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("comment")) {
							//评论页面
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("discuss")) {
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("offlinedown")) {
							// 从离线下载菜单来
							BookInfo offlineBook = new BookInfo();
							offlineBook.BookId = bookId;
							Intent offlineDnldIntent = new Intent(
									UserLoginActivity.this,
									OfflineDnldChapterActvity.class);
							offlineDnldIntent.putExtra("bookInfo", offlineBook);
							offlineDnldIntent.putExtra("menuid", menuId);
							startActivity(offlineDnldIntent);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("menu")) {
							// 从目录界面来
							PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
							// The menu caller receives result code 12202.
							setResult(12202);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("usercard")) {
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("gift")) {
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (pushTarget != null) { // 通过透传进来的
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("web")) {
							// 从webview来
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else if (!StringUtils.isEmpty(fromPage)
								&& fromPage.equals("setting")) {
							// 从设置界面来
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						} else {
							// This is the fallback, used for unknown or empty frompage values. It
							// opens MainActivity instead of returning a result.
							PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
							startActivity(new Intent(UserLoginActivity.this,
									MainActivity.class));
							finish();
							overridePendingTransition(R.anim.alpha_in,
									R.anim.push_right_out);
						}
					} else if (bty != null && !StringUtils.isEmpty(bty.Content)) {
						if (!StringUtils.isEmpty(bty.ErrorMsg)) {
							if (bty.ErrorMsg.equals("402")) {
								// 密码输入框标红
								passwordLine.setBackgroundResource(R.color._ff5959);
							} else if (bty.ErrorMsg.equals("403") || "405".equals(bty.ErrorMsg) || "404".equals(bty.ErrorMsg)) {
								// 用户名输入框标红
								usernameLine.setBackgroundResource(R.color._ff5959);
							}
						}
						Toast.makeText(UserLoginActivity.this, bty.Content,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserLoginActivity.this,
								R.string.login_failed, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(UserLoginActivity.this,
							R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

			// The second switch runs on every message too, handling ShareSDK outcomes 1, 2 and 3
			// posted by onComplete, onError and onCancel.
			switch (msg.what) {
			case 1:// 成功
			{
				Platform plat = (Platform) msg.obj;
				int action = msg.arg1;
				String actionName = getActionName(action);
				String platName = plat.getName();
				// The SDK stores the authorized account. Only its user id is forwarded to the
				// server task.
				String userId = plat.getDb().getUserId();
				String userName = plat.getDb().getUserName();
				String token = plat.getDb().getToken();
				String tokenSecret = plat.getDb().getTokenSecret();
				thirdPartyTask = new QqLoginTask(UserLoginActivity.this,
						handler);
				// Uses the platformName set in onClick before the SDK request, for example "qq" or
				// "weixin", so it must be assigned before authorization starts.
				thirdPartyTask.setLoginInfo(userId, platformName);
				thirdPartyTask.execute(new String[0]);
				String fmt = "%s completed at %s";
				String strMessage = String.format(fmt, platName, actionName);
				break;
			}
			case 2:// 错误
			{
				Platform plat = (Platform) msg.obj;
				int action = msg.arg1;
				String actionName = getActionName(action);
				String fmt = "%s caught error at %s";
				String strMessage = String.format(fmt, plat.getName(),
						actionName);
				break;
			}
			case 3:// 取消
			{
				Platform plat = (Platform) msg.obj;
				int action = msg.arg1;
				String actionName = getActionName(action);
				String fmt = "%s canceled at %s";
				String strMessage = String.format(fmt, plat.getName(),
						actionName);
				break;
			}

			default:
				break;
			}

			// Returning false lets Handler fall through to its own handleMessage after this
			// callback.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		app = (ReaderApplication) getApplication();
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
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
	 * Shows the dialog first, then runs the task with the username and password captured in
	 * onClick. Its result is expected back in the handler as code 1000 or 1001.
	 */
	private void login() {
		showLoading();
		loginTask = new PasswordLoginTask(UserLoginActivity.this, handler);
		loginTask.execute(new String[]{username, password});
	}

	/**
	 * Creates the dialog once and shows the same instance on later calls.
	 */
	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new CommonDialog(this, R.style.readerDialog,
					1, getString(R.string.login_loding));
		}
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Request code 10001 is what onActivityResult checks to recognize the return from this page.
	 */
	private void loginWithSina() {
		Intent intent_webview = new Intent(UserLoginActivity.this,
				WebActivity.class);
		intent_webview.putExtra("pageid", 6);
		startActivityForResult(intent_webview, 10001);
	}

	/**
	 * Routes the SDK result to this activity's listener methods. showUser(null) asks the platform
	 * for the current account's user info, and its outcome arrives through onComplete, onError or
	 * onCancel.
	 */
	private void authorizePlatform(Platform platform) {
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		platform.showUser(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The web page reports success only through a boolean extra named success. A null intent
		// or a missing extra counts as failure.
		if (requestCode == 10001) {// 新浪登录回调
			if (data != null && data.getBooleanExtra("success", false)) {
				AppPaths pref = AppPaths.getInstance(this);
				// Marks the stored state so the Sina login path can be told apart from the others.
				pref.putBoolean("sdk", true);
				Logger.debug(tag, "onActivityResult fromPage:" + fromPage);
				PrefUtil.putBoolean(UserLoginActivity.this, "activity", "gift", true);
				// 用于控制签到页面去除登录按钮
				PrefUtil.putBoolean(UserLoginActivity.this, "attend", "login", true);
				onLoginSuccess(1);

				// Written here before routing, so every branch below, the fallback included,
				// leaves the usercenter login flag set.
				PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);

				// Unlike the handler's branch list, this one has no cases for comment, discuss,
				// offlinedown or usercard. Those callers reach the push check or the MainActivity
				// fallback. Here usercenter_activity finishes without setting a result.
				if (!StringUtils.isEmpty(fromPage) && fromPage.equals("order")) {
					// 从选择支付页面来，跳回选择支付页
					Intent intent = new Intent(this, OrderActivity.class);
					intent.putExtra("bookInfo", bookInfo);// 选择支付界面使用
					intent.putExtra("bookid", bookId);
					intent.putExtra("menuid", menuId);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("read")) {
					// 阅读界面，带回信息
					setResult(1004);
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("usercenter")) {
					Log.i("login", "qq\u767b\u5f55");
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("menu")) {
					PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
					// 目录界面，带回信息
					setResult(12202);
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("usercenter_activity")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("reward")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("gift")) {
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("web")) {
					// 从webview来
					setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (!StringUtils.isEmpty(fromPage)
						&& fromPage.equals("setting")) {
					// 从设置界面来
					setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
				} else if (pushTarget != null) { // 通过透传进来的
					setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				} else {
					PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
					startActivity(new Intent(UserLoginActivity.this,
							MainActivity.class));
					finish();
					overridePendingTransition(R.anim.alpha_in,
							R.anim.push_right_out);
				}
			} else {
				Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Wires all views and listeners, then reads the routing extras used after login.
	 */
	private void initViews() {
		// The title bar's left button reports clicks to onClick.
		TitleBar bar = TitleBar.from(this);
		bar.bindLeftBtn(this);
		bar.setTitleText(R.string.login);

		loginButton = (Button) findViewById(R.id.bt_bogin);
		qqLayout = (RelativeLayout) findViewById(R.id.bt_qq);
		sinaLayout = (RelativeLayout) findViewById(R.id.bt_sina);
		wechatLayout = (RelativeLayout) findViewById(R.id.bt_wechat);
		usernameInput = (EditText) findViewById(R.id.ed_username);
		passwordInput = (EditText) findViewById(R.id.ed_password);
		registButton = (Button) findViewById(R.id.bt_to_regist);

		clearUsernameIcon = (ImageView) findViewById(R.id.iv_u_clear);
		clearPasswordIcon = (ImageView) findViewById(R.id.iv_p_clear);
		usernameIcon = (ImageView) findViewById(R.id.iv_u);
		passwordIcon = (ImageView) findViewById(R.id.iv_p);
		usernameLine = findViewById(R.id.line_u);
		passwordLine = findViewById(R.id.line_p);

		loginButton.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		registButton.setOnClickListener(this);
		clearUsernameIcon.setOnClickListener(this);
		clearPasswordIcon.setOnClickListener(this);

		usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon appears only while the field holds text. For example, typing "a"
				// shows it, and deleting that character hides it again.
				if (usernameInput.length() > 0) {
					clearUsernameIcon.setVisibility(View.VISIBLE);
				} else {
					clearUsernameIcon.setVisibility(View.GONE);
				}
			}
		});

		usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes swap the icon and tint the underline. Losing focus restores the
				// grey line, which also clears the red error colour set by failed validation or a
				// failed login.
				if (hasFocus) {
					usernameIcon
							.setBackgroundResource(R.drawable.login_u_pressed);
					usernameLine.setBackgroundResource(R.color.color_title_bar);
				} else {
					usernameIcon
							.setBackgroundResource(R.drawable.login_u_normal);
					usernameLine.setBackgroundResource(R.color._e5e5e5);

				}
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (passwordInput.length() > 0) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}
			}
		});

		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordIcon.setBackgroundResource(R.drawable.icon_new_password);
					passwordLine.setBackgroundResource(R.color.color_title_bar);
				} else {
					passwordIcon.setBackgroundResource(R.drawable.icon_old_password);
					passwordLine.setBackgroundResource(R.color._e5e5e5);
				}
			}
		});

		//返回带来的参数
		Bundle b = getIntent().getExtras();
		if (b != null) {
			fromPage = b.getString("frompage");
			Log.i("login", "frompage--->" + fromPage);

			// 跳转回目录界面需要传递参数
			bookId = b.getInt("bookid", 0);
			menuId = b.getInt("menuid", 0);
		}

		// Read outside the null check on the extras. It is null when no bookInfo was passed, and
		// would then be forwarded as null to OrderActivity.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		pushTarget = getIntent().getStringExtra("push");
	}

	@Override
	public void onClick(View clickview) {
		switch (clickview.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_bogin:
			// Username is checked before password, so only one error shows per press. For example,
			// username "a" with an empty password gives the password toast, the password shake and
			// a red password line.
			username = usernameInput.getText().toString();
			password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(UserLoginActivity.this, R.string.username_null,
						Toast.LENGTH_SHORT).show();
				Animation shakeNickname = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				usernameInput.setAnimation(shakeNickname);
				usernameInput.startAnimation(shakeNickname);
				usernameLine.setBackgroundResource(R.color._ff5959);
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(UserLoginActivity.this, R.string.password_null,
						Toast.LENGTH_SHORT).show();
				Animation shakeNickname = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				passwordInput.setAnimation(shakeNickname);
				passwordInput.startAnimation(shakeNickname);
				passwordLine.setBackgroundResource(R.color._ff5959);
			} else {
				login();
			}
			break;
		case R.id.bt_qq:
			// The name is stored before the SDK call, because the handler reads it when the
			// success message arrives.
			platformName = "qq";
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			authorizePlatform(qq);
			break;
		case R.id.bt_sina:
			// Sina uses a separate web page instead of ShareSDK. Its result comes through
			// onActivityResult, not through the handler.
			loginWithSina();
			platformName = "sina";
			break;
		case R.id.bt_wechat:
			platformName = "weixin";
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			authorizePlatform(wechat);
			break;
		case R.id.bt_to_regist:
			startActivity(new Intent(UserLoginActivity.this,
					UserRegistActivity.class));
			// The register screen opens on top of this one, and this screen is not finished.
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
			break;
		case R.id.iv_u_clear:
			usernameInput.setText("");
			break;
		case R.id.iv_p_clear:
			passwordInput.setText("");
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the loading dialog is visible, the first back press only closes it and leaves the
		// screen open.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			dismissLoading();
		} else {
			// Leaving the screen sets the usercenter login flag to true, even when no login
			// happened.
			PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
			// Only callers that came in with the push extra get an explicit RESULT_CANCELED.
			if (pushTarget != null) {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	/**
	 * 登录成功
	 * 
	 * @param type
	 *            登录类型
	 */
	private void onLoginSuccess(int type) {
		// Reporting and notifying the application happen only when a non-empty ggid is stored.
		// Both callers pass type 1.
		String ggid = PrefUtil.getString(this, "ggid");
		if (ggid != null && !ggid.equals("")) {
			Log.i("login", "ggid-->" + ggid);
			reportGgid(ggid);
			app.onUserLogin(ggid, type);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			dismissLoading();
		}

		PrefUtil.putBoolean(UserLoginActivity.this, "usercenter", "login", true);
		// Clears the exit flag alongside setting the login flag, so the user-center screen is told
		// the user is logged in again.
		PrefUtil.putBoolean(this, "usercenter", "exit", false);
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);

	}

	public void reportGgid(String ggid) {
		// The callback ignores every result code, so the report runs without feedback or retry.
		GgidReportTask ggidReportTask = new GgidReportTask(UserLoginActivity.this, new Handler(
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 0:

							break;

						default:
							break;
						}
						return false;
					}
				}));
		ggidReportTask.execute(ggid);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// All three SDK callbacks post a message instead of acting directly. The codes are 3 for
		// cancel, 1 for complete and 2 for error, with the action in arg1 and the platform in obj.
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		// The extra user data in arg2 is not forwarded. The handler reads the account details from
		// the platform's stored data instead.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable arg2) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = action;
		msg.obj = platform;
		handler.sendMessage(msg);

	}
}
