/*
 * Asks ConnectivityManager for the active network to report whether a connection exists and
 * whether it is Wi-Fi or mobile. Both public methods go through getActiveNetworkInfo2.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络的辅助类
 */
public class NetworkUtils {

    /**
     * 获取网络链接类型
     */
    @SuppressLint("DefaultLocale")
    public static String getNetworkType(Context context) {
        // Stays null when there is no active network or it is not connected.
        String netType = null;

        NetworkInfo info = getActiveNetworkInfo2(context);
        if (info != null && info.isConnected()) {
            // Any connected type whose name is not WIFI, in any letter case, is reported as
            // "mobile".
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                netType = "wifi";
                Log.i("NetWord", "wifi.....................");
            } else {
                // 获取当前手机网络的类型 例如 cmnet / cmwap / cmtc / uniwap
                String.valueOf(info.getExtraInfo()).toLowerCase();
                Log.i("NetWord", "mobile.....................");
                netType = "mobile";
            }
        }
        return netType;
    }

    /**
     * 判断当前网络是否已经连接
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo info2 = getActiveNetworkInfo2(context);
            // Any exception while querying is reported as not connected, and is not thrown to the
            // caller.
            return info2 != null && info2.isConnected();
        } catch (Exception e) {
            System.out.println("判断联网时出错！！！");
            return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info2 = connectivityManager.getActiveNetworkInfo();
        return info2;
    }
}
