/*
 * Keeps app-wide device and build identity in static fields, with helpers for network checks,
 * device details and small UI actions. saveDeviceInfo takes deviceId from the Android ID and
 * builds unionId from an MD5 of it plus the compact current date, then stores both in the "init"
 * preferences under "ggid" and "union_id". init reads those back and refreshes version and channel
 * values. Context comes from the application instance, except in the static helpers that take one.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.net.URLEncoder;
import java.util.Date;

public class AppConfig {
    /**
     * Null until init loads it from preferences or saveDeviceInfo reads it from the Android ID.
     */
    public static String deviceId;
    /**
     * Set by saveDeviceInfo to md5(url-encoded deviceId) + "_" + compact date, so saving on
     * another day gives a different value.
     */
    public static String unionId;
    public static int channelId;
    public static int sourceType;

    /**
     * 用户目录
     */
    public static String userDir = AppPaths.freeBookDir + "user/";
    public static int versionCode;
    public static String versionName;
    public static boolean initialized = false;
    /** 启动后书城默认显示精选页 */
    public static boolean startOnBoutique;
    private static AppConfig instance;

    public String sessionId;

    static {
        sourceType = 1;

    }

    private AppConfig() {
    }

    /**
     * Created on first call and reused afterwards; the instance only carries sessionId, since all
     * other state is static.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Restores what saveDeviceInfo stored, using the same "init" file and keys, and rereads
     * version and channel on every call.
     */
    public void init() {

        deviceId = PrefUtil.getString(ReaderApplication
                .getApplicationInstance(), "init", "ggid");
        unionId = PrefUtil.getString(ReaderApplication
                .getApplicationInstance(), "init", "union_id");
        AppConfig.versionCode = getPackageInfo2().versionCode;
        AppConfig.versionName = getPackageInfo2().versionName;
        AppConfig.channelId = getChannelId();
    }

    public void saveDeviceInfo() {
        try {
            // The flag is set before any step that can throw, so it stays true even when the catch
            // below swallows a failure and later fields keep their old values.
            AppConfig.initialized = true;
            AppConfig.versionCode = getPackageInfo2().versionCode;
            AppConfig.versionName = getPackageInfo2().versionName;

            AppConfig.deviceId = getAndroidId();
            AppConfig.channelId = getChannelId();

            // 设备唯一ID
            String macAddr = new Md5Util().md5(URLEncoder.encode(deviceId, "utf-8"));
            // Appends an underscore and today's compact date to the hash.
            macAddr += "_" + TimeUtils.formatCompactDate(new Date());
            AppConfig.unionId = macAddr;
            LogUtil.log("auto==> imei:" + AppConfig.deviceId + " union:"
                    + AppConfig.unionId);

            // 保存ggid
            PrefUtil.putString(ReaderApplication.getApplicationInstance(),
                    "init", "ggid", deviceId);
            // 保存union_id
            PrefUtil.putString(ReaderApplication.getApplicationInstance(),
                    "init", "union_id", unionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        Context context = ReaderApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        // Both checks must pass: a network that is still connecting is not in state CONNECTED, so
        // it counts as unavailable.
        return netinfo != null && netinfo.isConnectedOrConnecting()
                && netinfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        return netinfo != null && netinfo.isConnectedOrConnecting()
                && netinfo.getState() == NetworkInfo.State.CONNECTED;
    }

    // 获得包名
    public String getPackageName2(Context context) {
        return context.getPackageName();
    }

    // 获取deviceId
    public String getDeviceIdOrFallback(int time) {
        ContentResolver sysCon = ReaderApplication.getInstance()
                .getContentResolver();

        String deviceId = Secure.getString(sysCon, "android_id");
        // A missing or empty Android ID falls back to OS release + model + time; for example
        // release "9", model "M" and time 2 give "9M2".
        if (deviceId == null || deviceId.equals("")) {
            deviceId = android.os.Build.VERSION.RELEASE
                    + android.os.Build.MODEL + time;
        }
        if (StringUtils.isEmpty(deviceId)) {
            return "";
        }

        return deviceId;
    }

    // 获取androidId
    public String getAndroidId() {
        ContentResolver cr = ReaderApplication.getApplicationInstance().getContentResolver();
        return Secure.getString(cr, Secure.ANDROID_ID);
    }

    // 获取手机的型号
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    // 获取手机的品牌
    public String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    // 获取系统的版本号
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取当前应用的版本号
    public PackageInfo getPackageInfo2() {
        PackageInfo info = null;
        try {
            info = ReaderApplication.getInstance().getPackageManager()
                    .getPackageInfo(
                            ReaderApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);

        }
        // Never returns null: if the lookup fails, a blank PackageInfo is returned whose
        // versionCode is 0 and versionName is null.
        if (info == null) {
            info = new PackageInfo();
        }

        return info;
    }

    // 获取渠道号
    public int getChannelId() {
        // Throws NumberFormatException if the application's channelId is not a decimal int;
        // saveDeviceInfo catches this, init does not.
        int result = Integer.parseInt(ReaderApplication.getInstance().channelId);
        return result;
    }

    // 获取渠道代码
    public String getChannel() {
        return ReaderApplication.getInstance().channelId;
    }

    // 数据加载失败时提示
    public void onLoadFailed() {
        Context context = ReaderApplication.getInstance();
        // Shows one message when isNetworkAvailable is true and another when it is false.
        Toast.makeText(context, isNetworkAvailable() ? R.string.error_03_str : R.string.error_04_str,
                Toast.LENGTH_SHORT).show();
    }

    // 判断是否有SD卡
    public static boolean isSdCardMounted(Context context) {
        String sdCardState = android.os.Environment.getExternalStorageState();
        if (sdCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            // The toast is shown as part of the check, so callers only get false back.
            Toast.makeText(context, R.string.download_no_sd,
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public static void openUrl(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            ReaderApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app able to handle the URI, is only logged.
            e.printStackTrace();
        }
    }
}
