/*
 * Drives the user-center panel of MainActivity. It inflates the layout and fills it with the
 * signed-in account's name, balances, avatar, unread-message count, sidebar links and claimable
 * activity gifts, and it routes taps to the login, task, recharge, message, setting and other
 * screens. Network work runs in task objects and two raw threads, which report back through
 * Handler messages: the shared field handler dispatches by message code, while gift and user-info
 * requests use their own handlers. Account state lives in the ReaderApplication object and in
 * preference stores, so other screens and this fragment see the same values. Broadcasts with fixed
 * action strings let other parts of the app trigger reloads here. isExit, set on logout, makes
 * getUserInfo and refreshUI return early.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.DailyTaskActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.RecommendActivity;
import com.evrotia.bookv4.ui.SettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.io.File;
import java.util.List;

import unnamed.RewardInfo;
import unnamed.BookInfo;
import unnamed.UserInfo;
import unnamed.ShelfItem;
import unnamed.RecommendItem;
import unnamed.ApiResponse;
import unnamed.VersionInfo;
import unnamed.CacheManager;
import unnamed.AppPaths;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.GgidReportTask;
import unnamed.GiftClaimTask;
import unnamed.GiftRecordStore;
import unnamed.BookInfoLoader;
import unnamed.UserInfoTask;
import unnamed.GiftTask;
import unnamed.GgidQueryTask;
import unnamed.ShelfListTask;
import unnamed.UploadImageTask;
import unnamed.PriceFormatUtil;
import unnamed.CommonDialog;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Implements OnClickListener so that one onClick switch serves every view given this fragment as
 * listener, with the view id choosing the branch.
 */
public class FragmentUserCenter extends Fragment implements View.OnClickListener {
    /**
     * 用户中心根视图
     */
    private View userCenterView;
    /**
     * Set in onAttach and cleared in onDetach; most methods dereference it, so they assume the
     * fragment is attached.
     */
    private MainActivity activity;
    /**
     * Obtained in initUI; its userInfo, unreadCountText and related fields are the shared account
     * state that this fragment reads and writes.
     */
    private ReaderApplication readerApplication;
    /**
     * True from the moment getUserInfo starts a request until refreshUI runs; showLoadingDialog
     * shows the spinner only while it is true.
     */
    public boolean loading = false;

    private RelativeLayout layoutNotice;
    private TextView unReadCount;
    /**
     * Book id sent with the version check, chosen in newVersion from the version_type string
     * resource.
     */
    private int bookId;
    private ImageView bg_user;
    private int bgHeight;
    private CommonDialog readerDialog;

    // 用户异步功能类
    private UserInfoTask bookUserUtil;
    /**
     * Gift list from the latest 1003 reply of GgidReportTask; giftIndex indexes into it, so it
     * must not be replaced between a tap in the gift dialog and the claim result.
     */
    private List<RewardInfo> activityGiftList;
    /**
     * Account id read from preferences under key ggid; it is also part of the per-account avatar
     * preference key ggid + "avtar".
     */
    private String ggid;
    /**
     * 到应用每日签到礼品的页面
     */
    public static final int GET_ATTEND_MONEY = 1000;

    private int pid = 0;
    /**
     * Set to true by refreshGiftList when an activity gift has is_start "1"; setIndexNewTip reads
     * it together with isNew.
     */
    public boolean isGiftFlag = false;
    public boolean isNew = false;// 判断是否有新版本
    /**
     * Holds the marker "cacheRefresh" after a successful 10004 reply and is cleared again when the
     * next 1001 reply arrives, so only one fetch carries it.
     */
    private String cacheRefresh = "";// 刷新用户数据

    private TextView userNameTv;
    public TextView guliTv;
    public TextView doudouTv;
    private TextView vipIcon;
    private ImageView userIcon;
    public static final String TYPE_USER_VIEW = "userCenterView";
    private LinearLayout attendBt;
    private LinearLayout consumerBt;// 任务中心
    private LinearLayout rechargeBt;
    private RelativeLayout gift_layout;
    private ImageView giftBt;

    private Context context;// 上下文对象
    private String m_ver;
    private RelativeLayout modifyNameDef;
    private ProgressBar loadingPb;
    public static final int RESULT_ATTEND_MONEY = 1000;

    public static final int BING_PHONE = 33;// 绑定手机请求码
    /**
     * Camera and gallery request codes; their values also match the option indexes that the avatar
     * dialog reports, 10001 and 10002.
     */
    public static final int GET_USER_CAMERA = 10001;
    public static final int GET_USER_GALLERY = 10002;

    /**
     * Written by setHasExit, which also stores it in preference usercenter/exit, and set by the
     * logout branch; while it is true, getUserInfo and refreshUI return at once.
     */
    private boolean isExit;// 是否退出
    private boolean hasSuccess;
    /**
     * One receiver instance is registered for all actions in onCreate, so the single
     * unregisterReceiver call in onDestroy removes every registration.
     */
    private UserCenterReceiver receiver;

    public boolean isModifyName = false;
    /**
     * When true, refreshUI reloads the avatar image; avatar taps and the change_icon broadcast set
     * it.
     */
    public boolean isNeedUpdateIcon = true;
    private Drawable dayIv, nightIv;
    private TextView bt_setting, bt_day_night;
    private LinearLayout bt_plugin, settingBt;
    private LinearLayout layout_auto;
    /**
     * Mirrors the nightstyle preference, so the toggle knows the current mode without reading the
     * preference again.
     */
    private boolean isDayNight;
    private LinearLayout aboutBt;
    /**
     * When positive, the next onResume reads app_guli_new and requests a reward; onResume resets
     * it to 0 first, so the request runs once.
     */
    private int hasUpdateGuli;
    private String curVersionName;
    private int curVersionCode;
    private List<RecommendItem> recommends;
    private LinearLayout bt_recommend;
    private TextView bt_feed_back;
    private ImageView iv_notice;
    private static final String TAG = "FragmentUserCenter";
    private CommonDialog updateVersionDialog;
    private CommonDialog giftListDialog;
    /**
     * Position in activityGiftList of the gift being claimed; giftObtain sets it before the claim
     * starts and refreshGiftUI reads it.
     */
    private int giftIndex;
    private CommonDialog imageDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to MainActivity; attaching it to any other activity throws
        // ClassCastException.
        this.activity = (MainActivity) activity;
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bookUserUtil != null) {
            bookUserUtil = null;
        }
        unregistBroad();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("userCenter");
        // hasUpdateGuli is a one-shot trigger: resetting it before the request keeps a second
        // onResume from repeating it.
        if (hasUpdateGuli > 0) {
            hasUpdateGuli = 0;
            String flag = PrefUtil.getString(activity, "app_guli_new");
            Logger.debug(TAG, "onResume   getGuliForDownApp:" + flag);
            if (!TextUtils.isEmpty(flag)) {
                // The preference holds an app id and an amount separated by a comma; for example
                // "77,30" calls getGuliForDownApp("77", "30"), and a value without a comma passes
                // "" as the amount.
                String[] split = flag.split(",");
                getGuliForDownApp(split.length > 0 ? split[0] : "", split.length > 1 ? split[1] : "");
            }
        }

        // One-shot flag; clearing it before reloading means each time it is set gives exactly one
        // reload of user info, unread count and gift list.
        if (PrefUtil.getBoolean(activity, "usercenter", "login")) {
            PrefUtil.putBoolean(activity, "usercenter", "login", false);
            getUserInfo();
            getUnReadCount();
            getActivityList();
        }

        // Clearing the flag after hiding the badge makes it act once for each time it is set.
        if (PrefUtil.getBoolean(activity, "message", "tip1")) { // 消息中心已经读完
            setMessageGone();
            PrefUtil.putBoolean(activity, "message", "tip1", false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here because onAttach runs before onCreate; 35 dp is converted
        // to pixels for the current screen density.
        bgHeight = PriceFormatUtil.dpToPx(activity, 35);
        // The receivers are registered in onCreate and removed in onDestroy, so broadcasts arrive
        // for the whole created lifetime of the fragment, not just while it is visible.
        registBroad("clear_window");
        registBroad("message_gone");
        registBroad("get_user_info");
        registBroad("refresh_ui");
        registBroad("change_icon");
        registBroad("register");
        registBroad("set_gift_gone");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("userCenter");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be assigned before initUI, because initView looks up every child view on
        // it.
        userCenterView = inflater.inflate(R.layout.fragment_user_center, container, false);
        initUI();
        // Starts the loads only after the views exist, because their results write into those
        // views.
        requestData();
        return userCenterView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Keeps the in-memory flag and the usercenter/exit preference in step.
     */
    public void setHasExit(boolean isExit) {
        this.isExit = isExit;
        PrefUtil.putBoolean(activity, "usercenter", "exit", this.isExit);
    }

    public boolean getHasExit() {
        return this.isExit;
    }

    /**
     * 初始化
     */
    private void initUI() {
        // The application object is fetched before initView, so later handlers can reach userInfo
        // through it.
        readerApplication = (ReaderApplication) activity.getApplication();
        initView();
    }

    /**
     * Staggers the first loads: the version check runs after 50 ms, user info after 500 ms and the
     * gift list after 3 s, while the two tasks start at once. Every delayed post goes through
     * handler, so removeCallbacksAndMessages in onDestroyView cancels the ones still waiting.
     */
    private void requestData() {
        // 获取用户信息
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getUserInfo();
            }
        }, 500);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                newVersion();
            }
        }, 50);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getActivityList();
            }
        }, 3 * 1000);
        // Both tasks report through the shared handler, whose message-code switch processes their
        // replies.
        new GgidQueryTask(activity, handler).execute(new Void[0]);// 获取未读消息
        new ShelfListTask(activity, handler).execute(new Void[0]);// 获取客户端边栏信息
    }

    /**
     * 获取未读消息数量
     */
    public void getUnReadCount() {
        // Starts the same task as requestData; the shared handler processes the reply.
        new GgidQueryTask(activity, handler).execute(new Void[0]);// 获取未读消息
    }

    /**
     * 修改头像
     */
    public void setAvatar() {
        // The avatar path is stored per account under ggid + "avtar". An empty or stale path gives
        // a file that does not exist, so nothing is uploaded, but the UI is still refreshed.
        String dir = AppPaths.getInstance(activity).getString2(ggid + "avtar", "");
        File file = new File(dir);
        if (file.exists()) {
            new UploadImageTask(activity, handler, ggid, file).execute(new Void[0]);
        }
        refreshUI();
    }

    /**
     * 检查最新版本
     */
    private void newVersion() {
        // 当前版本号(String)
        try {
            // Version name and code are read from the installed package; if the lookup fails, they
            // keep their earlier values (null and 0 on first use).
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            curVersionName = info.versionName;
            curVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        AppConfig appConfig = AppConfig.getInstance();
        m_ver = appConfig.getChannel();

        pid = AppConfig.sourceType;
        bookId = 0;
        // The version_type string resource selects the book id. "all_book" uses 10000000,
        // "collection_book" parses the collection id, and any other value reads the book info from
        // assets, keeping 0 if none is found.
        if (("all_book").equals(activity.getResources().getString(R.string.version_type))) {
            bookId = 10000000;
        } else if (("collection_book").equals(activity.getResources().getString(R.string.version_type))) {
            bookId = Integer.parseInt(new BookInfoLoader().getCollectionBook(activity).collection_book_id);
        } else {
            BookInfo bookInfo = new BookInfoLoader().readBookInfoFromAssets(activity);
            if (bookInfo != null) {
                bookId = bookInfo.BookId;
            }
        }
        // Skipped once a newer version has been recorded in the static
        // ReaderApplication.hasNewVersion, so the check and its dialog are not repeated in this
        // process.
        if (!ReaderApplication.hasNewVersion) {
            new Thread() {

                @Override
                public void run() {
                    // The message is created before the try, so a message is sent even when the
                    // fetch throws; in that case what stays 0, the handler has no case 0, and the
                    // failure is dropped.
                    Message msg = new Message();
                    try {
                        // Waits one second on this background thread before the network request,
                        // so the UI thread is not blocked.
                        Thread.sleep(1 * 1000);
                        // The rdreadspecialeffects preference defaults to "0" and is passed
                        // through unchanged to the version request.
                        String rdEffects = AppPaths.getInstance(activity).getString2("rdreadspecialeffects", "0");
                        VersionInfo versionInfo = VersionInfo.get(bookId, m_ver, pid, curVersionName, curVersionCode, rdEffects);
                        msg.what = 1;
                        msg.obj = versionInfo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent from the background thread to handler, which processes it on the thread
                    // of its own looper.
                    handler.sendMessage(msg);
                };
            }.start();
        }
    }

    private void addView(List<ShelfItem> items) {
        // A null list adds nothing. Each item becomes one inflated row, appended to layout_auto
        // after any rows already there.
        if (items != null) {
            int length = items.size();
            for (int i = 0; i < length; i++) {
                final ShelfItem category = items.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.view_slide_category, null);
                ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
                TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                tv_text.setText(category.title);
                // Glide loads the item image asynchronously; the slide placeholder shows while
                // loading and on error.
                Glide.with(context).load(category.img).apply(new RequestOptions()
                        .placeholder(R.drawable.icon_slide_normal)
                        .error(R.drawable.icon_slide_normal))
                        .into(iv_img);
                // The listener captures this row's item, so each row opens the web page for its
                // own link and title.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(context, "sidebar_activity");
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("pageid", 10);
                        intent.putExtra("url", category.link);
                        intent.putExtra("title", category.title);
                        startActivity(intent);
                    }
                });
                layout_auto.addView(view);
            }
        }
    }

    /**
     * 设置新版本提示显示或隐藏
     */
    private void setIndexNewTip() {
        // The main screen's tip is shown when either a newer version or a claimable gift is known,
        // and hidden otherwise.
        if (isNew || isGiftFlag) {
            activity.setNewTipVisible(true);
        } else {
            activity.setNewTipVisible(false);
        }
    }

    /**
     * 初始化界面控制
     */
    private void initView() {
        // Every lookup here needs userCenterView to be inflated first.
        giftBt = (ImageView) userCenterView.findViewById(R.id.bt_gift);
        gift_layout = (RelativeLayout) userCenterView.findViewById(R.id.gift_layout);
        attendBt = (LinearLayout) userCenterView.findViewById(R.id.bt_user_attendence);
        consumerBt = (LinearLayout) userCenterView.findViewById(R.id.bt_consumer);
        rechargeBt = (LinearLayout) userCenterView.findViewById(R.id.bt_recharge);
        userNameTv = (TextView) userCenterView.findViewById(R.id.tv_username);
        modifyNameDef = (RelativeLayout) userCenterView.findViewById(R.id.modify_name_def);
        guliTv = (TextView) userCenterView.findViewById(R.id.tv_guli);
        doudouTv = (TextView) userCenterView.findViewById(R.id.tv_doudou);
        unReadCount = (TextView) userCenterView.findViewById(R.id.user_unread_count);
        layoutNotice = (RelativeLayout) userCenterView.findViewById(R.id.layout_notice);
        userIcon = (ImageView) userCenterView.findViewById(R.id.user_icon_iv);
        vipIcon = (TextView) userCenterView.findViewById(R.id.iv_vip);
        loadingPb = (ProgressBar) userCenterView.findViewById(R.id.pb_usercenter_loading);
        iv_notice = (ImageView) userCenterView.findViewById(R.id.iv_notice);
        bt_recommend = (LinearLayout) userCenterView.findViewById(R.id.bt_recommend);
        bt_feed_back = (TextView) userCenterView.findViewById(R.id.bt_feed_back);
        bt_setting = (TextView) userCenterView.findViewById(R.id.bt_setting);
        bt_day_night = (TextView) userCenterView.findViewById(R.id.bt_day_night);
        layout_auto = (LinearLayout) userCenterView.findViewById(R.id.layout_auto);
        // 夜间模式
        dayIv = getResources().getDrawable(R.drawable.icon_user_slide_day);
        // setCompoundDrawables draws with the drawable's bounds, so the bounds are set to the
        // minimum size; without them the icons would be drawn at zero size.
        dayIv.setBounds(0, 0, dayIv.getMinimumWidth(), dayIv.getMinimumHeight());
        nightIv = getResources().getDrawable(R.drawable.icon_user_slide_night);
        nightIv.setBounds(0, 0, nightIv.getMinimumWidth(), nightIv.getMinimumHeight());
        // The button names the mode it switches to: in day mode it offers night with the night
        // icon, and the reverse.
        isDayNight = AppPaths.getInstance(activity).getBoolean2("nightstyle", false);
        if (!isDayNight) {
            bt_day_night.setText("夜间");
            bt_day_night.setCompoundDrawables(nightIv, null, null, null);
        } else {
            bt_day_night.setText("日间");
            bt_day_night.setCompoundDrawables(dayIv, null, null, null);
        }

        PrefUtil.getBoolean(activity, "useCenter", "guide");

        userNameTv.setOnClickListener(this);
        gift_layout.setOnClickListener(this);
        attendBt.setOnClickListener(this);
        consumerBt.setOnClickListener(this);
        rechargeBt.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        iv_notice.setOnClickListener(this);
        bt_recommend.setOnClickListener(this);
        bt_feed_back.setOnClickListener(this);
        bt_setting.setOnClickListener(this);
        bt_day_night.setOnClickListener(this);
    }

    /**
     * 更换头像
     */
    public void btnUploadPicture(View v) {
        // The rest of this method writes to external storage, so it runs only when the SD card
        // check passes; otherwise a toast is shown.
        if (PhotoUtil.isSDCardReady()) {
            try {
                // Refreshes ggid from preferences; a failure is only logged, and the previous
                // value is kept.
                ggid = PrefUtil.getString(getActivity(), "ggid");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mkdir creates one level at a time, so the three directories are created parent
            // first; in any other order the inner mkdir calls would fail.
            String path = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }

            String path2 = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user";
            File f2 = new File(path2);
            if (!f2.exists()) {
                f2.mkdir();
            }

            String path3 = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images";
            File f3 = new File(path3);
            if (!f3.exists()) {
                f3.mkdir();
            }

            CommonDialog.OnDialogClickListener imageListener = new CommonDialog.OnDialogClickListener() {

                @Override
                public void onDialogClick(int index) {
                    // A fresh timestamped file name is built on each choice and saved under avtarO
                    // before either the camera or the gallery starts; the camera writes its photo
                    // to that same file.
                    String dir = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images/"
                            + System.currentTimeMillis() + ".jpg";
                    AppPaths.getInstance(activity).putString("avtarO", dir);
                    // 10001 is the camera option: the dialog closes and, if the device has a
                    // camera, the capture intent writes its output to dir through a FileProvider
                    // URI.
                    if (index == 10001) {
                        imageDialog.dismiss();
                        if (context.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA)) {
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    context, context.getPackageName() + ".fileprovider", new File(dir)));
                            // Started through the activity, so the result comes back to the
                            // activity's onActivityResult with GET_USER_CAMERA, not to this
                            // fragment.
                            activity.startActivityForResult(intentFromCapture, GET_USER_CAMERA);
                        } else {
                            Toast.makeText(context, context.getResources().getString(
                                    R.string.selectcameraapp_none), Toast.LENGTH_LONG).show();
                        }
                    } else if (index == 10002) {
                        // 10002 opens any app that can return an image; the result comes back to
                        // the activity with GET_USER_GALLERY.
                        Logger.debug(TAG, "DIALOG  GET_USER_GALLERY");
                        imageDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction("android.intent.action.GET_CONTENT");
                        activity.startActivityForResult(intent, GET_USER_GALLERY);
                    }
                }
            };

            // Each call replaces imageDialog with a new dialog, and the listener above dismisses
            // it through this field.
            imageDialog = new CommonDialog(context, R.style.select_dialog, 6, context
                    .getResources().getString(R.string.dialog_change_avtar_title), R.drawable.dialog_tip_icon, "",
                    imageListener);
            imageDialog.setCanceledOnTouchOutside(true);
            imageDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.selectsdkapp_none), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public View getView() {
        // Returns the root inflated in onCreateView, so it is null before onCreateView has run.
        return userCenterView;
    }

    /**
     * 领取活动礼包
     */
    private void obtainActvityGift(int pos) {

        // pos is the gift's id as parsed by giftObtain, not its list position; giftIndex must
        // already point at the same entry, because refreshGiftUI reads it.
        try {
            ggid = PrefUtil.getString(getActivity(), "ggid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an account id, no claim is attempted and the login screen opens instead.
        if (ggid != null && !TextUtils.isEmpty(ggid)) {
            loadingPb.setVisibility(View.VISIBLE);

            try {
                // The claim reports through its own handler: 1004 with true means success, and
                // 1005 with false means failure, with the reason in arg1.
                new GiftClaimTask(activity, new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 1004:
                                        // 获取到活动礼品
                                        if (msg.obj != null && (Boolean) msg.obj) {
                                            refreshGiftUI(true, 0);
                                            // After a success, the gift list is loaded again, so
                                            // the dialog is rebuilt from a fresh GgidReportTask
                                            // reply.
                                            getActivityList();
                                        }
                                        break;
                                    case 1005:
                                        // 获取活动失败
                                        if (msg.obj != null && (!(Boolean) msg.obj)) {
                                            Log.i("activity", "没有领取成功");
                                            refreshGiftUI(false, msg.arg1);
                                        }
                                        break;
                                }
                                return false;
                            }
                        }), ggid, String.valueOf(pos)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.putExtra("frompage", "usercenter");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    /**
     * 显示用户礼品领取信息
     *
     * @param i 领取失败原因： 0无此活动 1已领取
     */
    private void refreshGiftUI(boolean flag, int i) {

        loadingPb.setVisibility(View.GONE);
        // flag is the claim result; on success, each non-empty part of the reward is appended to
        // the dialog text.
        if (flag) {
            String dialogMsg = activityGiftList.get(giftIndex).title + "\n"
                    + activity.getResources().getString(R.string.activity_gift_get_success) + "\n";

            // doudou and guli count only when they are non-null, non-empty and not "0". Their
            // values are added to the in-memory userInfo, so refreshUI shows the new totals
            // without a refetch; for example, doudou "20" on a balance of 100 gives 120.
            if (activityGiftList.get(giftIndex).doudou != null && !activityGiftList.get(giftIndex).doudou.equals("")
                    && !activityGiftList.get(giftIndex).doudou.equals("0")) {
                dialogMsg += activity.getResources().getString(R.string.activity_gift_doudou) + activityGiftList.get(giftIndex).doudou + " ";
                readerApplication.userInfo.doudou += Integer.parseInt(activityGiftList.get(giftIndex).doudou);
            }

            if (activityGiftList.get(giftIndex).guli != null && !activityGiftList.get(giftIndex).guli.equals("")
                    && !activityGiftList.get(giftIndex).guli.equals("0")) {
                dialogMsg += activity.getResources().getString(R.string.activity_gift_guli) + activityGiftList.get(giftIndex).guli + " ";
                readerApplication.userInfo.gift_money += Integer.parseInt(activityGiftList.get(giftIndex).guli);
            }

            // Empiric points and books are only listed in the text; no local total changes for
            // them.
            if (activityGiftList.get(giftIndex).empiric != null && !activityGiftList.get(giftIndex).empiric.equals("")
                    && !activityGiftList.get(giftIndex).empiric.equals("0")) {
                dialogMsg += activity.getResources().getString(R.string.activity_gift_empiric) + activityGiftList.get(giftIndex).empiric;
            }
            if (activityGiftList.get(giftIndex).books != null && !activityGiftList.get(giftIndex).books.equals("")) {
                dialogMsg += activity.getResources().getString(R.string.activity_gift_book) + activityGiftList.get(giftIndex).books;
            }

            // The dialog is shown first, then refreshUI redraws the balances.
            showDilog(dialogMsg);
            refreshUI();
        } else {
            // Reason 0 (no such activity) and reason 1 (already claimed) both store the gift for
            // this account with GiftRecordStore; any other reason only hides the spinner.
            if (i == 0) {
                // 无此活动
                GiftRecordStore.saveRecord(activityGiftList.get(giftIndex), ggid);
                showDilog(activity.getResources().getString(R.string.activity_none));
            } else if (i == 1) {
                showDilog(activity.getResources().getString(R.string.activity_gift_had_obtained));
                GiftRecordStore.saveRecord(activityGiftList.get(giftIndex), ggid);
            }
        }
    }

    /**
     * 刷新活动礼品入口的显示
     */
    private void refreshGiftList() {
        // A null or empty list hides the gift button and clears isGiftFlag.
        if (activityGiftList == null || activityGiftList.isEmpty()) {
            setBgHeight(false);
            giftBt.setVisibility(View.GONE);
            isGiftFlag = false;
        } else {
            // 有新的可领取的活动内容
            giftBt.setVisibility(View.VISIBLE);
            setBgHeight(true);
            // This loop only ever sets isGiftFlag to true, so with a non-empty list the flag keeps
            // its earlier value when no item has is_start "1".
            for (RewardInfo info : activityGiftList) {
                if (("1").equals(info.is_start) && ("1").equals(info.is_start)) {
                    isGiftFlag = true;
                }
            }
        }
    }

    public void setGiftGone() {
        // Tolerates being called before initView, when giftBt is still null.
        if (giftBt != null && giftBt.getVisibility() == View.VISIBLE) {
            giftBt.setVisibility(View.GONE);
        }
    }

    /**
     * 获取活动礼品信息
     */
    public void getActivityList() {
        // Reads ggid into a local that shadows the field, so this call leaves the field unchanged.
        String ggid = PrefUtil.getString(getActivity(), "ggid");
        if (ggid != null && !ggid.equals("")) {
            // The task's 1003 reply carries the gift list, which replaces activityGiftList and
            // then updates the gift button.
            new GgidReportTask(activity, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1003) {
                        activityGiftList = (List<RewardInfo>) msg.obj;
                        refreshGiftList();
                    }
                    return false;
                }
            })).execute(new String[]{ggid});
        } else {
            // Without an account, the gift entry and the main-screen tip are still shown.
            giftBt.setVisibility(View.VISIBLE);
            setBgHeight(true);
            if (activity != null) {
                activity.setNewTipVisible(true);
            }
        }
    }

    public void setBindPhone(boolean bindPhone) {
    }

    public void setLogining() {
        if (activity != null) {
            // The text is set only while attached, because the string comes from the activity's
            // resources.
            userNameTv.setText(activity.getResources().getString(R.string.logining));
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // After logout, nothing is fetched until isExit is cleared.
        if (isExit) {
            return;
        }
        ggid = PrefUtil.getString(getActivity(), "ggid");
        Logger.debug(TAG, "cacheRefresh:" + cacheRefresh + ";ggid:" + ggid);
        if (ggid != null && !ggid.equals("")) {
            loadingPb.setVisibility(View.VISIBLE);
            loading = true;
            // Cancels the earlier task before starting a new one, so the field holds only the
            // latest request.
            if (bookUserUtil != null) {
                bookUserUtil.cancel(true);
            }

            bookUserUtil = new UserInfoTask(activity, new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            // A 1001 reply with a UserInfo replaces the shared userInfo.
                            // isBindMobile 1 or 0 sets mobileBound and hasSuccess to match, and
                            // any other value leaves both as they were.
                            if (msg.what == 1001) {
                                if (msg.obj != null) {
                                    // Clearing cacheRefresh here makes the marker apply to one
                                    // fetch only.
                                    cacheRefresh = "";
                                    readerApplication.userInfo = (UserInfo) msg.obj;

                                    if (readerApplication.userInfo.isBindMobile == 1) {
                                        readerApplication.mobileBound = true;
                                        hasSuccess = true;
                                    } else if (readerApplication.userInfo.isBindMobile == 0) {
                                        readerApplication.mobileBound = false;
                                        hasSuccess = false;
                                    }
                                    refreshUI();
                                }
                            }
                            return false;
                        }

                    }), false);
            // The task receives the account id and the current cacheRefresh marker, which is empty
            // unless a 10004 success has just set it.
            bookUserUtil.execute(new String[]{ggid, cacheRefresh});
        } else {
            if (activity != null) {
                // With no account, the header falls back to the tourist label, empty balances and
                // the default avatar.
                userNameTv.setText(activity.getResources().getString(R.string.user_tourist));
            }
            vipIcon.setVisibility(View.GONE);
            guliTv.setText("");
            doudouTv.setText("");
            userIcon.setImageResource(R.drawable.user_head);
        }
    }

    private void showDilog(String title) {
        // Cancels any message dialog still open, so only one is on screen at a time.
        if (readerDialog != null) {
            readerDialog.cancel();
        }
        readerDialog = new CommonDialog(activity, R.style.readerDialog, 2, context
                .getResources().getString(R.string.book_gif_pop_title), title);
        readerDialog.show();
    }

    public void refreshUI() {
        // While logged out, the display stays as the logout branch left it.
        if (isExit) {
            return;
        }
        Logger.debug(TAG, "刷新用户信息");
        // Clears loading, so showLoadingDialog does nothing until another fetch starts.
        loading = false;
        if (readerApplication.userInfo != null) {
            String user_tourist = context.getResources().getString(R.string.user_book_friend);
            // A nick name that is empty or equal to the account id is replaced by the book-friend
            // prefix plus the id; for example, nick "" with id "8812" shows the prefix followed by
            // 8812.
            if (TextUtils.isEmpty(readerApplication.userInfo.site_nick_name)
                    || readerApplication.userInfo.site_nick_name.equals(readerApplication.userInfo.ggid)) {
                userNameTv.setText(user_tourist + readerApplication.userInfo.ggid);
            } else {
                userNameTv.setText(readerApplication.userInfo.site_nick_name);
            }

            // + "" turns the numeric balances into text; passing an int straight to setText would
            // be read as a string resource id.
            guliTv.setText(readerApplication.userInfo.charge_money + "");
            doudouTv.setText(readerApplication.userInfo.gift_money + "");

            // 显示图像
            String dir = AppPaths.getInstance(activity).getString2(ggid + "avtar", "");
            // An expired cached avatar file is deleted, and its preference key is removed.
            if (CacheManager.getInstance().isExpired(dir, 1440)) {
                File file = new File(dir);
                if (file.exists()) {
                    file.delete();
                }
                AppPaths.getInstance(activity).remove(ggid + "avtar");
            }
            // If the local file is fresh and exists, the circle-cropped local image is used;
            // otherwise face_pic is loaded, or the default head is shown when face_pic is empty.
            if (isNeedUpdateIcon) {
                if (!CacheManager.getInstance().isExpired(dir, 1440)) {
                    if (new File(dir).exists()) {
                        Glide.with(context).load(dir).apply(new RequestOptions()
                                .placeholder(R.drawable.user_head)
                                .error(R.drawable.user_head)
                                .transform(new GlideCircleTransform())).into(userIcon);
                    }
                } else {
                    if (readerApplication.userInfo.face_pic.equals("")) {
                        userIcon.setImageResource(R.drawable.user_head);
                    } else {
                        Glide.with(context).load(readerApplication.userInfo.face_pic).apply(new RequestOptions().placeholder(R.drawable.user_head)
                                .error(R.drawable.user_head)
                                .transform(new GlideCircleTransform()))
                                .into(userIcon);
                    }
                }
            }

            if (readerApplication.userInfo.level > 0) {
                vipIcon.setText(context.getResources().getString(R.string.VIP) + readerApplication.userInfo.level);
                vipIcon.setVisibility(View.GONE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            // The badge is shown when unreadCountText is neither "" nor "0"; hiding it is left to
            // setMessageGone and the 37 reply.
            if (!(readerApplication.unreadCountText.equals("") || readerApplication.unreadCountText.equals("0"))) {
                unReadCount.setText(readerApplication.unreadCountText);
                layoutNotice.setVisibility(View.VISIBLE);
                setBgHeight(true);
            } else {
                setBgHeight(false);
            }
        } else {
            userNameTv.setText(activity.getResources().getString(R.string.user_tourist));
            vipIcon.setVisibility(View.GONE);
            guliTv.setText("");
            doudouTv.setText("");
            userIcon.setImageResource(R.drawable.user_head);
        }
        // 隐藏进度
        cancelLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case is keyed by view id. The account features check for a userInfo with a
        // non-empty ggid first and open UserLoginActivity instead when it is missing.
        switch (v.getId()) {
            // A tap on the name opens login only when no user is loaded or after logout; for a
            // logged-in user it does nothing.
            case R.id.tv_username:
                // 检查是否已经登录
                if (readerApplication.userInfo == null || isExit) {
                    intent = new Intent(activity, UserLoginActivity.class);
                    intent.putExtra("frompage", "usercenter");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;

            case R.id.gift_layout:
                if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                        || readerApplication.userInfo.ggid.equals("")) {
                    Analytics.onEvent(activity, "login_left");
                    activity.startActivity(new Intent(context, UserLoginActivity.class));
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    return;
                }
                // The gift list dialog opens only after a gift list has arrived; the row a user
                // picks goes to giftObtain.
                if (activityGiftList != null) {
                    giftListDialog = new CommonDialog(context, R.style.select_dialog, 9,
                            context.getResources().getString(R.string.gift_list_tip), activityGiftList,
                            giftObtain);
                    giftListDialog.setCanceledOnTouchOutside(true);
                    giftListDialog.show();
                }
                break;
            case R.id.bt_user_attendence:
                // 检查是否已经登录
                if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                        || readerApplication.userInfo.ggid.equals("")) {
                    Analytics.onEvent(activity, "login_left");
                    intent = new Intent(activity, UserLoginActivity.class);
                    intent.putExtra("frompage", "usercenter");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    return;
                }
                Analytics.onEvent(activity, "sign_in_sidebar");
                // Started through the activity, so the attendance result with GET_ATTEND_MONEY
                // reaches the activity's onActivityResult.
                activity.startActivityForResult(
                        new Intent(context, UserAttendanceActivity.class), GET_ATTEND_MONEY);
                break;
            case R.id.bt_consumer:
                if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                        || readerApplication.userInfo.ggid.equals("")) {
                    Analytics.onEvent(activity, "login_left");
                    intent = new Intent(activity, UserLoginActivity.class);
                    intent.putExtra("frompage", "usercenter");
                    activity.startActivity(intent);
                    return;
                }
                Analytics.onEvent(activity, "into_task");
                activity.startActivity(new Intent(context, DailyTaskActivity.class));
                break;
            case R.id.bt_recharge:
                Analytics.onEvent(activity, "recharge", "sidebar_recharge");
                intent = new Intent(context, WebActivity.class);
                Bundle b = new Bundle();
                b.putInt("pageid", 4);
                b.putString("from", "user_center");
                intent.putExtras(b);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.iv_vip:
                // 会员默认标签
                CommonDialog mCommonDialog = new CommonDialog(context, R.style.select_dialog, 8,
                        context.getResources().getString(R.string.dialog_title_tip), "");
                mCommonDialog.setCanceledOnTouchOutside(true);
                mCommonDialog.show();
                break;
            case R.id.iv_guli_tip:
                // 谷粒提示
                mCommonDialog = new CommonDialog(context, R.style.select_dialog, 7,
                        context.getResources().getString(R.string.dialog_title_tip), 1);
                mCommonDialog.setCanceledOnTouchOutside(true);
                mCommonDialog.show();
                break;
            case R.id.user_icon_iv:
                // 检查是否已经登录
                if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                        || readerApplication.userInfo.ggid.equals("") || isExit) {
                    intent = new Intent(activity, UserLoginActivity.class);
                    intent.putExtra("frompage", "usercenter");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                } else {
                    // Forces the next refreshUI to reload the avatar, then opens the picture
                    // chooser.
                    isNeedUpdateIcon = true;
                    btnUploadPicture(userIcon);
                }
                break;
            // Logout cancels the user-info task and removes ggid; the in-memory account state and
            // the header are reset only if deleting the user_info cache reports success.
            case R.id.lo_exit:
                if (bookUserUtil != null) {
                    bookUserUtil.cancel(true);
                }
                PrefUtil.remove(activity, "ggid");
                boolean flag = CacheManager.getInstance().deleteCache("user_info");
                AppPaths.getInstance(activity).putBoolean("sdk", false);
                if (flag) {
                    // Marks the other user-center fragment for reinitialisation when the book
                    // store holds one.
                    if (activity.getBookStore().getFragmentUserCerterNew() != null) {
                        activity.getBookStore().getFragmentUserCerterNew().setInit(true);
                    }
                    isExit = true;
                    readerApplication.userInfo = null;
                    // "0" is the value that the unread checks treat as no messages.
                    readerApplication.unreadCountText = "0";
                    setMessageGone();
                    userNameTv.setText(activity.getResources().getString(R.string.user_tourist));
                    vipIcon.setVisibility(View.GONE);
                    guliTv.setText("");
                    doudouTv.setText("");
                    userIcon.setImageResource(R.drawable.user_head);
                    activity.getBookself().getCollection(false); // 退出登录后，重新显示书架书籍

                }
                break;
            case R.id.iv_notice:
                // 消息中心的点击事件
                System.out.println("iv_notice");
                intent = new Intent(activity, MessageActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bind_phone:
                // 绑定手机
                intent = new Intent(activity, BindPhoneActivity.class);
                activity.startActivityForResult(intent, BING_PHONE);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_plugin:
                // 我的插件
                intent = new Intent(activity, PlugListActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_about:
                // 关于
                activity.startActivity(new Intent(context, AboutActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_day_night:
                // 日夜模式
                boolean dayNight = isDayNight;
                Analytics.onEvent(activity, "daynight_mode", "sidebar");
                AppPaths.getInstance(activity).putBoolean("nightstyle", !dayNight);
                // The branch tests the mode before the tap: day becomes night, and the button then
                // offers day, and the reverse.
                if (!dayNight) {
                    bt_day_night.setText("日间");
                    bt_day_night.setCompoundDrawables(dayIv, null, null, null);
                    AppPaths.getInstance(activity).putBoolean("nightstyle", true);
                } else {
                    bt_day_night.setText("夜间");
                    bt_day_night.setCompoundDrawables(nightIv, null, null, null);
                    AppPaths.getInstance(activity).putBoolean("nightstyle", false);
                }

                // Flipped after the branch, so the field matches the preference just written.
                isDayNight = !isDayNight;
                break;
            case R.id.bt_setting:
                Analytics.onEvent(activity, "setting");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.bt_feed_back:
                // 意见反馈
                Analytics.onEvent(activity, "suggestion_feedback");
                startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
                break;
            case R.id.bt_recommend:
                // 免费拿谷粒
                Analytics.onEvent(activity, "free_grain");
                intent = new Intent(context, RecommendActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }

    /**
     * 重置消息中心提醒显示
     */
    public void setMessageGone() {
        // Only hides the badge; unreadCountText is left as it is.
        layoutNotice.setVisibility(View.GONE);
    }

    /**
     * 下载完应用后，给予谷粒
     */
    private void getGuliForDownApp(String url, final String money) {
        // The handler's case 50 reloads user info when it receives true.
        final String appid = url;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The reward request runs off the main thread, and its result returns through
                // handler.
                new GiftTask(activity, handler).sendGift(appid, money);
            }
        }).start();
    }

    public void setModifyGone() {
        modifyNameDef.setVisibility(View.VISIBLE);
        isModifyName = false;
    }

    /**
     * 显示加载进度条
     */
    public void showLoadingDialog() {
        // Shows the spinner only while a getUserInfo fetch is in flight.
        if (loading) {
            loadingPb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭加载进度条
     */
    public void cancelLoadingDialog() {
        // Hides the spinner whatever the value of loading; refreshUI calls this as its last step.
        loadingPb.setVisibility(View.GONE);

    }

    /**
     * Created during field initialisation with the constructor that takes no looper, so it binds
     * to the thread that constructs the fragment, normally the main thread. Messages sent from
     * background threads are therefore processed on a thread where views may be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.what == 1) {
                        VersionInfo versionInfo = (VersionInfo) msg.obj;
                        if (versionInfo != null) {
                            // A newer build is one with a higher version code, for example 41
                            // installed against 42 offered; an equal or lower code does nothing.
                            if (curVersionCode < versionInfo.getVersionCode()) {
                                // 有新版本
                                Logger.debug(TAG, "版本更新");
                                isNew = true;
                                // Static fields record the update, so newVersion skips later
                                // checks and the URL stays available for the dialog button.
                                ReaderApplication.hasNewVersion = true;
                                ReaderApplication.newVersionUrl = versionInfo.getDownloadUrl();
                                ReaderApplication.newVersionLog = versionInfo.getUpdateLog();
                                ReaderApplication.newVersionCode = versionInfo.getVersionCode();
                                CommonDialog.OnDialogClickListener onclick = new CommonDialog.OnDialogClickListener() {

                                    @Override
                                    public void onDialogClick(int index) {
                                        // Index 10001 is the confirm button: it closes the dialog
                                        // and opens the download URL.
                                        if (index == 10001) {
                                            updateVersionDialog.dismiss();
                                            AppConfig.openUrl(ReaderApplication.newVersionUrl);
                                        }
                                    }
                                };

                                updateVersionDialog = new CommonDialog(context, R.style.select_dialog,
                                        4, context.getResources()
                                        .getString(R.string.new_version_tips), ReaderApplication.newVersionLog,
                                        context.getResources().getString(R.string.update_v),
                                        context.getResources().getString(R.string.cancle), onclick);
                                updateVersionDialog.show();
                                updateVersionDialog.setTextSize(R.id.tv_dialog3_content, 15f);
                            }
                        }
                    }
                    break;
                // 获取未读消息数量
                case 37:
                    // An unread count that is null, "" or "0" hides the badge and stores "0"; any
                    // other text is stored and shown.
                    if (msg.obj != null) {
                        String unReadMessageCount = (String) msg.obj;
                        if (!("".equals(unReadMessageCount)) && !("0").equals(unReadMessageCount)) {
                            // The count is also stored in readerApplication, so refreshUI can
                            // restore the badge from it later.
                            readerApplication.unreadCountText = unReadMessageCount;
                            unReadCount.setText(unReadMessageCount);
                            layoutNotice.setVisibility(View.VISIBLE);
                            readerApplication.hasUnread = true;
                        } else {
                            readerApplication.unreadCountText = "0";
                            layoutNotice.setVisibility(View.GONE);
                            readerApplication.hasUnread = false;
                        }
                    } else {
                        readerApplication.unreadCountText = "0";
                        layoutNotice.setVisibility(View.GONE);
                        readerApplication.hasUnread = false;
                    }
                    break;
                case 50:
                    Logger.debug(TAG, "推荐app 返谷粒:" + msg.obj);
                    if (msg.obj != null) {
                        // A true reward result reloads user info, so the new balance appears.
                        if ((Boolean) msg.obj) {
                            getUserInfo();
                        }
                    }
                    break;
                case 10004:
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        // The response message is shown either way; a success also marks the next
                        // fetch with cacheRefresh before reloading user info.
                        if (response.Success) {
                            Toast.makeText(context, response.ErrorMsg, Toast.LENGTH_LONG)
                                    .show();
                            cacheRefresh = "cacheRefresh";
                            getUserInfo();
                        } else {
                            Toast.makeText(context, response.ErrorMsg, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
                case 289:
                    if (msg.obj != null) {
                        // The sidebar items become rows in layout_auto.
                        List<ShelfItem> list = (List<ShelfItem>) msg.obj;
                        addView(list);
                    }
                    break;

            }
            return false;
        }
    });

    /**
     * 为对话框设置按键事件监听
     */
    CommonDialog.OnDialogClickListener giftObtain = new CommonDialog.OnDialogClickListener() {

        @Override
        public void onDialogClick(int index) {
            // index is the position of the tapped row. It is stored before the claim so that
            // refreshGiftUI describes the same gift, and the row's id string is parsed as the
            // claim id.
            giftIndex = index;
            obtainActvityGift(Integer.parseInt(activityGiftList.get(index).id));
            giftListDialog.dismiss();
        }
    };

    /**
     * Receives the actions registered in onCreate and maps each one to a UI update or a reload on
     * this fragment.
     */
    class UserCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("clear_window")) {
                // clear_window carries the night flag, defaulting to true; it is stored and then
                // shown on the toggle.
                boolean flag = intent.getBooleanExtra("flag", true);
                AppPaths.getInstance(activity).putBoolean("nightstyle", flag);
                isDayNight = flag;

                if (!isDayNight) {
                    bt_day_night.setText("夜间");
                    bt_day_night.setCompoundDrawables(nightIv, null, null, null);
                } else {
                    bt_day_night.setText("日间");
                    bt_day_night.setCompoundDrawables(dayIv, null, null, null);
                }
            } else if (action.equals("message_gone")) {
                setMessageGone();
            } else if (action.equals("get_user_info")) {
                getUserInfo();
            } else if (action.equals("refresh_ui")) {
                refreshUI();
            } else if (action.equals("change_icon")) {
                // change_icon only marks the avatar for reload; the reload happens on the next
                // refreshUI.
                isNeedUpdateIcon = true;
            } else if (action.equals("register")) {
                // register reloads both the gift list and the user info.
                getActivityList();
                getUserInfo();
            } else if (action.equals("set_gift_gone")) {
                setGiftGone();
            }
        }
    }

    private void setBgHeight(boolean isMsg) {
    }

    /**
     * 注册广播
     */
    public void registBroad(String action) {
        // 所有动作共用一个接收器，以便注销时一并注销
        if (receiver == null) {
            // Reusing one instance lets unregistBroad remove every action with a single call.
            receiver = new UserCenterReceiver();
        }
        IntentFilter filter = new IntentFilter(action);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 销毁广播
     */
    public void unregistBroad() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call must be paired with the registrations made in onCreate.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending message and posted runnable, including the delayed loads from
        // requestData, so none of them runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
