/*
 * Runs the launch screen. On first launch it asks the launcher for a home shortcut and records
 * that the first launch is done, then shows a permission dialog whose agree button starts the real
 * work. After agreement it initializes device config, starts a background fetch of the splash ad
 * config, fetches user info, and picks a splash ad provider from the config already cached in
 * preferences. Ad callbacks, the skip view and the resume/pause lifecycle all lead into
 * jumpToMainDelayed. That method uses the readyToJump flag so a jump requested while paused waits
 * for the next onResume before MainActivity is opened.
 */
package com.evrotia.bookv4.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.ApiService;
import unnamed.AppConstants;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.DownloadClient;
import unnamed.FileUtil;
import io.reactivex.schedulers.Schedulers;
import com.alibaba.fastjson.JSON;
import unnamed.LogUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.WeakMessageHandler;
import unnamed.PermissionCallback;
import unnamed.PermissionDialog;
import unnamed.PermissionItem;
import unnamed.PrefUtil;
import unnamed.RequestHelper;
import unnamed.RxSchedulers2;
import unnamed.ApiObserver;
import unnamed.StringUtils;
import unnamed.TimeUtils;
import unnamed.UserInfo;

/**
 * Acts as its own click listener, handler listener and ad callback, so GDTAdUtil reports splash
 * results back through onAdLoad.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener, WeakMessageHandler.MessageListener, AdCallback {

    /**
     * Preferences file "first" holding the isfrist flag; kept as a field so createShortcut can
     * clear the flag after broadcasting.
     */
    private SharedPreferences firstspf;
    private boolean isfrist;
    private ImageView newIntroBgImg;
    /**
     * Skip/enter view; passed to every fetchSplashAD call, hidden for some providers, and its
     * click requests the jump.
     */
    private View goIntoView = null;
    /**
     * Holds the splash loader for whichever provider was chosen, so onDestroy can release it;
     * stays null when the cached config is empty or is failure.
     */
    private GDTAdUtil gdtAdUtil;
    public RelativeLayout adsLayout;
    /**
     * Subscription of the config fetch, disposed in onDestroy so its callback does not reach a
     * destroyed activity.
     */
    private Disposable disposable;
    public boolean isFromLogin = false;
    /**
     * Set only in the jrtt branch; onAdLoad uses it to also hide goIntoView on code -1.
     */
    private boolean isJrttAd;

    /**
     * Reads first-launch state only after the views exist, then shows the permission dialog.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        Analytics.setEnabled(true);
        initViews();
        firstspf = getSharedPreferences("first", MODE_PRIVATE);
        // Default true means a missing preference counts as a first launch; createShortcut writes
        // false afterward.
        isfrist = firstspf.getBoolean("isfrist", true);

        // The assignment stores the flag on the application and passes the same value on, so the
        // shortcut is created only when it is true.
        createShortcut(ReaderApplication.getInstance().isFirstLaunch = isfrist);

        // Network and ad work wait for the dialog's agree callback; until then only a click on the
        // skip view calls jumpToMainDelayed.
        requestPermissions();

        // 被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    private void initViews() {

        newIntroBgImg = (ImageView) findViewById(R.id.iv_welcome);
        adsLayout = (RelativeLayout) findViewById(R.id.ads_rl);

        goIntoView = findViewById(R.id.gointo);
        goIntoView.setOnClickListener(this);
    }

    private void requestPermissions() {
        // Two entries, phone state and external storage, each with the label and icon the dialog
        // shows.
        List<PermissionItem> permissonItems = new ArrayList<>();
        permissonItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, getResources().getString(R.string.check_per_phone), R.drawable.permission_ic_phone));
        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.check_per_file), R.drawable.permission_ic_storage));

        PermissionDialog.with(this)
                .title(getResources().getString(R.string.per_tip1))
                .message(getResources().getString(R.string.per_tip2, getResources().getString(R.string.app_name)))
                .permissions(permissonItems)
                .privacyTip(getResources().getString(R.string.gg_private_tip))
                .callback(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.e("", "onClose");
                    }

                    @Override
                    public void onAgree() {
                        // init runs first; saveDeviceInfo is called only when deviceId is still
                        // empty afterward, so an existing id is kept.
                        AppConfig.getInstance().init();

                        if (StringUtils.isEmpty(AppConfig.deviceId)) {
                            AppConfig.getInstance().saveDeviceInfo();
                        }

                        // loadApiConfig fetches in the background while loadSplashAd reads
                        // preferences right away, so this launch's ad choice comes from whatever
                        // was already stored under api_screen_new.
                        loadApiConfig();
                        loadUserInfo();
                        loadSplashAd();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.e("", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.e("", "onGuarantee");
                    }

                    @Override
                    public void onServiceTerms() {
                        // Opens the service terms page in WebActivity with pageid 10 and an empty
                        // title; onPrivacyPolicy below does the same with another page.
                        Intent intent = new Intent();
                        intent.setClass(WelcomeActivity.this, WebActivity.class);
                        intent.putExtra("pageid", 10);
                        intent.putExtra("url", "http://www.reader.example/webApp/serviceTerms/index.html");
                        intent.putExtra("title", "");
                        startActivity(intent);
                    }

                    @Override
                    public void onPrivacyPolicy() {
                        Intent intent = new Intent();
                        intent.setClass(WelcomeActivity.this, WebActivity.class);
                        intent.putExtra("pageid", 10);
                        intent.putExtra("url", "http://www.reader.example/webApp/serviceTerms/privacyPolicy.html");
                        intent.putExtra("title", "");
                        startActivity(intent);
                    }
                });

    }

    private void loadUserInfo() {
        // applySchedulers is composed in to set the threading for the request and its callbacks.
        DownloadClient.create(ApiService.class).getUserInfo(RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers)
                .subscribe(new ApiObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo info) {
                        saveUserInfo(info);
                    }

                    @Override
                    public void onError(String message) {
                        LogUtil.log(message);
                    }

                    // Stores ggid in three places: preferences (read later by startMainActivity to
                    // name the cache file), the application's userInfo, and the config sessionId.
                    protected void saveUserInfo(UserInfo info) {
                        PrefUtil.putString(WelcomeActivity.this, "ggid", info.ggid);
                        ReaderApplication.getInstance().userInfo = info;
                        AppConfig.getInstance().sessionId = info.ggid;

                        // endtime is optional; when present it is parsed as a minute-precision
                        // time and the resulting long is saved as freeTime in the sign
                        // preferences.
                        if (info.endtime != null) {
                            long endTime = TimeUtils.parseMinuteTime(info.endtime);
                            LogUtil.log(endTime + "," + info.endtime);
                            PrefUtil.putLong(ReaderApplication.getInstance(), "sign", "freeTime", endTime);
                        }
                        LogUtil.log("ggid:" + info.ggid);
                    }
                });
    }

    /**
     * Called from onAgree; every path either starts a fetch whose result returns through onAdLoad
     * or schedules the jump.
     */
    public void loadSplashAd() {
        String jsonStr = PrefUtil.getString(this, "api_screen_new");
        LogUtil.log("jsonStr:" + jsonStr);
        // An empty or missing cached value skips ads entirely and goes to the delayed jump.
        if (TextUtils.isEmpty(jsonStr)) {
            jumpToMainDelayed();
        } else {
            final ApiReBean apiReBean = JSON.parseObject(jsonStr, ApiReBean.class);

            // failure and any unknown type jump straight to main. Each provider branch builds a
            // GDTAdUtil over adsLayout, falls back to the jump when ad() is false, and otherwise
            // passes info_id and slot_id before fetching with its own type constant.
            switch (apiReBean.type) {
                case "failure":
                    jumpToMainDelayed();
                    break;
                case "gdp":
                    gdtAdUtil = new GDTAdUtil(this, adsLayout);
                    if(gdtAdUtil.ad()) {
                        gdtAdUtil.setFeedBackParam(apiReBean.info_id,apiReBean.slot_id);
                        gdtAdUtil.fetchSplashAD(goIntoView, WelcomeActivity.this, GDTAdUtil.GDT_TYPE);
                    } else {
                        jumpToMainDelayed();
                    }
                    break;
                case "bd":
                    gdtAdUtil = new GDTAdUtil(this, adsLayout);
                    if(gdtAdUtil.ad()) {
                        gdtAdUtil.setFeedBackParam(apiReBean.info_id,apiReBean.slot_id);
                        gdtAdUtil.fetchSplashAD(goIntoView, WelcomeActivity.this, GDTAdUtil.BD_TYPE);
                    } else {
                        jumpToMainDelayed();
                    }
                    break;
                case "jrtt":
                    // The flag is set before ad() is checked, so it stays true even when this
                    // branch falls back to the jump.
                    isJrttAd = true;
                    gdtAdUtil = new GDTAdUtil(this, adsLayout);
                    if(gdtAdUtil.ad()) {
                        gdtAdUtil.setFeedBackParam(apiReBean.info_id,apiReBean.slot_id);
                        gdtAdUtil.fetchSplashAD(goIntoView, WelcomeActivity.this, GDTAdUtil.JRTT_TYPE);
                    } else {
                        jumpToMainDelayed();
                    }
                    break;
                case "hx":
                    gdtAdUtil = new GDTAdUtil(this, adsLayout);
                    if(gdtAdUtil.ad()) {
                        // For hx, mt and wm the skip view is hidden before the fetch; jrtt hides
                        // it later in onAdLoad, while gdp and bd leave it visible.
                        if (goIntoView.getVisibility() == View.VISIBLE) {
                            goIntoView.setVisibility(View.GONE);
                        }

                        gdtAdUtil.setFeedBackParam(apiReBean.info_id,apiReBean.slot_id);
                        gdtAdUtil.fetchSplashAD(goIntoView, WelcomeActivity.this, GDTAdUtil.HX_TYPE);
                    } else {
                        jumpToMainDelayed();
                    }
                    break;
                case "mt":
                    gdtAdUtil = new GDTAdUtil(this, adsLayout);
                    if(gdtAdUtil.ad()) {
                        if (goIntoView.getVisibility() == View.VISIBLE) {
                            goIntoView.setVisibility(View.GONE);
                        }

                        gdtAdUtil.setFeedBackParam(apiReBean.info_id,apiReBean.slot_id);
                        gdtAdUtil.fetchSplashAD(goIntoView, WelcomeActivity.this, GDTAdUtil.MT_TYPE);
                    } else {
                        jumpToMainDelayed();
                    }
                    break;
                case "wm":
                    gdtAdUtil = new GDTAdUtil(this, adsLayout);
                    if(gdtAdUtil.ad()) {
                       if (goIntoView.getVisibility() == View.VISIBLE) {
                            goIntoView.setVisibility(View.GONE);
                        }

                        gdtAdUtil.setFeedBackParam(apiReBean.info_id,apiReBean.slot_id);
                        gdtAdUtil.fetchSplashAD(goIntoView, WelcomeActivity.this, GDTAdUtil.WM_TYPE);
                    } else {
                        jumpToMainDelayed();
                    }
                    break;
                default:
                    jumpToMainDelayed();
                    break;
            }
        }
        // Registered after every branch, including the ones that jump immediately.
        newIntroBgImg.setOnClickListener(this);
    }

    private void loadApiConfig() {
        // The result is delivered on the main thread; the reference is kept for disposal in
        // onDestroy.
        disposable = AdUtils.loadApi(ApiReBean.class, "api_screen_new")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiReBean>() {
                    @Override
                    public void accept(ApiReBean apiReBean) {
                        handleApi(apiReBean);
                    }

                    public void handleApi(ApiReBean bean) {
                        if (bean == null) {
                            return;
                        }

                        if (bean.type.equals("failure")) {
                            return;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        LogUtil.log("accept 2>>" + throwable.getMessage());

                    }
                });
    }

    /**
     * Two-step gate shared with onResume and onPause. Example: the user opens an ad, onPause sets
     * readyToJump false, the ad reports code 1 and this call only sets the flag true; on return
     * onResume sees true and calls here again, which now schedules the jump.
     */
    private void jumpToMainDelayed() {
        if (readyToJump) {
            // Clearing pending messages keeps at most one scheduled start from this method; a
            // second call within the 2000 ms restarts the delay instead of opening MainActivity
            // twice.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMainActivity(null);
                }
            }, 2000);
        } else {
            readyToJump = true;
        }
    }

    private void startMainActivity(String push) {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        // push is put as an extra even when null, as in the only call here.
        intent.putExtra("push", push);

        // The cache file name is cacheDir + ggid (or tourist when none is saved) + "_" +
        // cacheSuffix; for ggid 42 the name ends in 42_ followed by cacheSuffix.
        String path = FileUtil.readFile(AppConstants.cacheDir +  (PrefUtil.getString(this,"ggid") == null ? "tourist" : PrefUtil.getString(this,"ggid")) + "_" + AppConstants.cacheSuffix);
        if (!StringUtils.isEmpty(path)) {
            if (!StringUtils.isEmpty(path)) {
                if (!"{}\n".equals(path)) {

                }
            }
        }

        startActivity(intent);
        // finish removes the welcome screen so going back from MainActivity does not return here;
        // the fade animation is set after both calls.
        finish();
        overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch flags.
        setIntent(intent);
    }

    /**
     * Starts false; onResume sets it true, onPause clears it, and jumpToMainDelayed both reads and
     * sets it.
     */
    boolean readyToJump = false;

    /**
     * Only postDelayed and removeCallbacksAndMessages are called on it here.
     */
    WeakMessageHandler handler = new WeakMessageHandler(this);
    boolean splashShown = false;

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onResume(this);

        // The first onResume after launch finds false and only arms the flag; a later resume after
        // a jump was requested while paused triggers it.
        if (readyToJump) {
            jumpToMainDelayed();
        }

        readyToJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);

        // Clearing here means a jump requested while paused only arms the flag and waits for the
        // next onResume.
        readyToJump = false;
    }

    @Override
    protected void onDestroy() {
        // The ad loader is released before super.onDestroy; the handler is cleared so a pending
        // 2000 ms start cannot open MainActivity after this screen is gone.
        if (gdtAdUtil != null) {
            gdtAdUtil.onDestroy();
            gdtAdUtil = null;
            Log.e("Welcome", "onDestroy....");
        }

        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if (disposable != null && !disposable.isDisposed()) {
            Log.e("Welcome", "disposable....");
            disposable.dispose();
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut(boolean isFrist) {
        // Runs only when isfrist was true; the request goes out as a broadcast, so nothing here
        // confirms the launcher created the shortcut.
        if (isFrist) {
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            // 需要现实的名称
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            // 快捷图片
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), R.drawable.ic_launcher);
            shortcutintent
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 点击快捷图片，运行的程序主入口
            Intent intent = new Intent(getApplicationContext(),
                    WelcomeActivity.class);
            // MAIN with the LAUNCHER category makes the shortcut open this screen the same way the
            // app icon does.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // 发送广播
            sendBroadcast(shortcutintent);
            // commit writes synchronously, so the flag is already false when onCreate continues
            // and the next launch skips this block.
            final SharedPreferences.Editor editor = firstspf.edit();
            editor.putBoolean("isfrist", false);
            editor.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the gointo view leads to a jump; other clicked views fall through.
        if(v.getId() == R.id.gointo) {
            jumpToMainDelayed();
        }
    }


    /**
     * Native, reward and view callbacks are left empty; the splash flow reacts only through
     * onAdLoad.
     */
    @Override
    public void lonLoadTTNativtView(View adContainer, List<View> cReadView, List<View> nReadView, TTNativeAd ttNativeAd) {

    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd rewardVideoAd) {

    }

    @Override
    public void onLoadView(View view) {
    }

    @Override
    public void onAdLoad(int code, final String mess) {
        // -1 is the only code that changes views: it hides the background image, and also the skip
        // view when the provider is jrtt. Codes 1 to 4 all request the jump; any other code is
        // ignored.
        switch (code) {
            case -1:
                if(isJrttAd) {
                    goIntoView.setVisibility(View.GONE);
                }
                newIntroBgImg.setVisibility(View.GONE);
                break;
            case 1:
                jumpToMainDelayed();
                break;
            case 2:
                jumpToMainDelayed();
                break;
            case 3:
                jumpToMainDelayed();
                break;
            case 4:
                jumpToMainDelayed();
                break;
            default:
                break;
        }
    }

}
