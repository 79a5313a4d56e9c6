/*
 * Process-wide setup and shared state for the reader app. onCreate stores the static instance
 * first, because initStatisticsSdk and getAppResources read it. It then starts the ad SDKs,
 * statistics, the HTTP and download clients and analytics, and fills the static caches that other
 * code reads through this class. getDeviceInfo is called partly for its side effects: it records
 * the screen size and builds the cover layout params. A statistics upload runs once at startup and
 * then on an eight-hour Rx interval.
 */
package com.evrotia.bookv4.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import androidx.multidex.MultiDex;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.ad.TTAdManagerHolder;
import com.evrotia.bookv4.service.AppService;
import com.qq.e.comm.managers.GDTADManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.evrotia.bookv4.ad.AdUtils;
import unnamed.ApiPaths;
import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.CacheManager;
import unnamed.AsyncTaskManager;
import unnamed.BookHistoryTask;
import unnamed.DomainInfo;
import unnamed.DownloadClient;
import unnamed.DownloadManager;
import unnamed.DownloadThread;
import unnamed.EventStore;
import unnamed.HttpLogLevel;
import unnamed.HttpLogInterceptor;
import unnamed.OkHttpClientBuilder;
import unnamed.PrefUtil;
import unnamed.PushConfig;
import io.reactivex.functions.Consumer;
import unnamed.SizeInfo;
import unnamed.StatisticsManager;
import unnamed.StringUtils;
import unnamed.LogUtil;
import unnamed.UserInfo;
import unnamed.ChannelUtil;
import unnamed.Analytics;
import unnamed.AnalyticsAgent;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class ReaderApplication extends Application {

	/**
	 * Both color arrays have six entries, so any index valid in one is valid in the other.
	 */
	public static int[] themeBackgroundColors = new int[]{Color.rgb(236, 236, 236), Color.rgb(253, 232, 231),
			Color.rgb(251, 248, 219), Color.rgb(207, 225, 200),
			Color.rgb(33, 53, 46), Color.rgb(12, 12, 12)};
	public static int[] themeTextColors = new int[]{Color.rgb(51, 51, 51), Color.rgb(72, 45, 45),
			Color.rgb(85, 67, 53), Color.rgb(29, 48, 30),
			Color.rgb(70, 107, 100), Color.rgb(67, 63, 63)};
	/**
	 * Filled in onCreate with keys 201 to 204.
	 */
	public static SparseArray<Integer> notesColors = new SparseArray<>();
	/**
	 * Null until onCreate assigns it, so the static getters return null before then.
	 */
	private static ReaderApplication instance;
	public static int readerCount;
	public static int uploadCount;
	public static boolean isAdEnabled;
	public String userId = "0";
	public UserInfo userInfo;
	public boolean isFirstLaunch;//是否是第一次启动
	public boolean isNetworkAvailable;
	public static List<DomainInfo> sections;
	public static long startTime;//程序启动时间
	/**
	 * getRequestTasks returns this map itself, so callers add to and remove from this very map.
	 */
	private HashMap<Integer, DownloadThread> requestTasks = new HashMap<>();
	public AdUtils adManager;
	public static BookHistoryTask dataManager;
	public static boolean isDebug;//是否是测试包
	private CacheManager cacheManager;
	public static SizeInfo picConfig;
	/**
	 * Twelve string resource ids; index 0 holds month_1 and index 11 holds month_12.
	 */
	public int[] monthNames = {R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4, R.string.month_5, R.string.month_6,
			R.string.month_7, R.string.month_8, R.string.month_9, R.string.month_10, R.string.month_11, R.string.month_12,};
	//渠道ID,用于统计
	public String channelId;
	public static String userCode = "";
	public static String sourceId = "";
	private RelativeLayout.LayoutParams coverLayoutParams;
	public static IWXAPI wxApi;
	//检查到的新版本
	public static boolean hasNewVersion;
	public static String newVersionUrl;
	public static String newVersionLog;
	public static int newVersionCode;
	//未读消息数
	public String unreadCountText = "";
	public boolean hasUnread;
	//书城小红点
	public boolean tipShown;
	public boolean tipEnabled;
	public boolean tipRead;
	//是否绑定了手机号
	public boolean mobileBound;

	/**
	 * Each call saves the event and then starts AppService again.
	 */
	public void recordEvent(String eventId, int typeId) {
		EventStore.save(eventId, typeId);
		startService(new Intent(getApplicationContext(), AppService.class));
	}

	/**
	 * 用户登录成功
	 *
	 * @param loginType 登录方式
	 */
	public void onUserLogin(String ggid, int loginType) {
		// userId and the AppConfig session id are both set to the same ggid.
		userId = ggid;
		AppConfig.getInstance().sessionId = ggid;
	}

	public HashMap<Integer, DownloadThread> getRequestTasks() {
		return requestTasks;
	}

	public static IWXAPI getWxApi() {
		return wxApi;
	}

	/**
	 * 获取应用的Resources
	 */
	public static Resources getAppResources() {
		// Depends on instance having been set in onCreate.
		Resources r = instance.getResources();
		return r;
	}

	public boolean isTranscodingPluginInstalled() {
		PackageManager pManager = getPackageManager();
		// Lists all packages with the GET_UNINSTALLED_PACKAGES flag and checks each name in turn,
		// returning on the first match.
		List<PackageInfo> paklist = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pak : paklist) {
			if ("com.evrotia.transcodingplugin".equals(pak.packageName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAppInstalled(String packageName) {
		PackageManager pManager = getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// A null or empty package list counts as not installed.
		if (paklist == null || paklist.isEmpty()) {
			return false;
		}
		for (PackageInfo pak : paklist) {
			if (packageName.equals(pak.packageName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPackageInstalled(String packageName) {
		PackageManager pManager = getPackageManager();
		try {
			// Looks up one package directly; NameNotFoundException is what signals that it is
			// absent.
			pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede initStatisticsSdk, which reads instance rather than this.
		instance = this;
		String appId = GDTAdUtil.APP_ID;//阅读的appId
		GDTADManager.getInstance().initWith(this, appId);
		TTAdManagerHolder.doInit(this);
		initStatisticsSdk();
		initNetwork();
		initAnalytics();
		dataManager = new BookHistoryTask();
		picConfig = new SizeInfo();
		// Falls back to "210_280.jpg" when the preference is unset.
		picConfig.size = PrefUtil.getStringWithDefault(this, "bigPicSize", "210_280.jpg", true);
		startTime = System.currentTimeMillis();
		cacheManager = CacheManager.getInstance();
		// Besides logging the metrics, this call stores the screen size in AppPaths and builds
		// coverLayoutParams.
		Log.i("fb", "3g-->" + getDeviceInfo(this));
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		//初始化推送配置信息
		initPushConfig();
		getApplicationContext();
		// Keys 201 to 204 each map to one notes color resource.
		notesColors.put(201, getResources().getColor(R.color.notes_color1));
		notesColors.put(202, getResources().getColor(R.color.notes_color2));
		notesColors.put(203, getResources().getColor(R.color.notes_color3));
		notesColors.put(204, getResources().getColor(R.color.notes_color4));
		// One upload at launch; scheduleUploadAlarm adds the later ones.
		uploadStatistics();//上传统计
		scheduleUploadAlarm();
	}

	private void initAnalytics() {
		channelId = ChannelUtil.getChannel(getApplicationContext());
		if (StringUtils.isEmpty(channelId)) {
			// An empty channel becomes "200", and that value is also what uploadStatistics sends.
			channelId = "200";
		}
		AnalyticsAgent.init(this, "YOUR_ANALYTICS_APP_KEY", channelId, 1, "");
		Analytics.setCollectMode(Analytics.CollectMode.AUTO);
	}

	public static ReaderApplication getInstance() {
		return instance;
	}

	public static ReaderApplication getApplicationInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	private void initStatisticsSdk() {
		String prifex = instance.getPackageName();
		// The package name fills the first two arguments, and for a package p the third is p +
		// ".staticsdkprovider".
		StatisticsManager.init(prifex, prifex, prifex + ".staticsdkprovider");
		StatisticsManager.getInstance(instance)
				.setEnabled(true);
	}

	private void initNetwork() {
		// Connect, read and write timeouts are all 20, with retry on connection failure and one
		// logging interceptor at BASIC level.
		OkHttpClient mOkHttpClient = new OkHttpClientBuilder.Builder(this)
				.connectTimeout(20L)
				.readTimeout(20L)
				.writeTimeout(20L)
				.retryOnConnectionFailure(true)
				.addInterceptors(new Interceptor[]{
						new HttpLogInterceptor.Builder()
								.setLevel(HttpLogLevel.BASIC)
								.setLogPriority(4)
								.build()
				})
				.build();
		// The shared DownloadClient gets this client and ApiPaths.baseUrl, so requests through it
		// inherit these settings.
		DownloadClient.getInstance()
				.init(this)
				.config()
				.setBaseUrl(ApiPaths.baseUrl)
				.setOkHttpClient(mOkHttpClient);
	}

	private AsyncTaskManager settingsManager;

	public AsyncTaskManager getSettingsManager() {
		// Created on first call; the check is not synchronized.
		if (settingsManager == null) {
			settingsManager = new AsyncTaskManager();
		}
		return settingsManager;
	}

	private void initPushConfig() {
		PushConfig pushConfig = new PushConfig();
		// At most 9 tasks, each retried up to 3 times.
		pushConfig.setMaxTaskCount(9);
		pushConfig.setMaxRetryCount(3);
		DownloadManager.getInstance().init(getApplicationContext(), pushConfig);
	}

	public void scheduleUploadAlarm() {
		// interval emits its first tick after eight hours, not at once, and ticks arrive on the io
		// scheduler. The returned Disposable is not kept, so each call adds another timer that
		// lasts as long as the process.
		Observable.interval(8L, TimeUnit.HOURS)
				.observeOn(Schedulers.io())
				.subscribe(new Consumer() {
					@Override
					public void accept(Object o) {
						// The Consumer is raw, so the tick value arrives as Object and is cast to
						// Long.
						onTick((Long) o);
					}

					public void onTick(Long number) {
						Log.e("StatisticsManager", "startUpload19Alarm");
						uploadStatistics();
					}
				}, new Consumer() {
					@Override
					public void accept(Object o) {
						onError((Throwable) o);
					}

					public void onError(Throwable throwable) {
						// An error ends the interval stream, so after one error no more uploads
						// are scheduled, and only the message is logged.
						LogUtil.log(throwable.getMessage());
					}
				});
	}

	public void uploadStatistics() {
		Log.e("StatisticsManager", "upload19Statistics");
		// Sends channelId as set by initAnalytics; onCreate runs initAnalytics before both upload
		// paths.
		StatisticsManager.getInstance(instance)
				.upload("448", channelId, false, false, null, AppConfig.initialized, null);
	}


	private String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float scaledDensity = dm.scaledDensity;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		int densityDpi = dm.densityDpi;
		AppPaths.getInstance(context).setScreenWidth(dm.widthPixels);
		AppPaths.getInstance(context).setScreenHeight(dm.heightPixels);
		//封面宽度为四分之一，高宽比为4:3
		int width1 = AppPaths.getInstance(context).getScreenWidth() / 4;
		// Integer division runs before the multiply: width 1080 gives 270, then 90, then 360, and
		// width 1079 gives 269, then 89, then 356.
		int height1 = width1 / 3 * 4;
		coverLayoutParams = new RelativeLayout.LayoutParams(width1, height1);

		// The returned text is only logged in onCreate.
		String str = "Density=" + density + ", Width=" + width + ", Height=" + height + ", ScaledDensity=" + scaledDensity + ", xdpi=" + xdpi + ", ydpi=" + ydpi + ", DensityDpi=" + densityDpi;
		return str;
	}
}
