/*
 * Lazy singleton that reads connectivity through NetworkUtils with the application context and
 * maps the network type string to one of three int states.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

/**
 * 阅读页使用的网络状态
 */
public class NetworkUtil {

    /** 无网络 */
    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_MOBILE = 2;

    private static NetworkUtil instance;

    private NetworkUtil() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    public boolean isConnected() {
        return NetworkUtils.isNetworkConnected(ReaderApplication.getInstance());
    }

    /** 网络类型："wifi"、"mobile"，无网络时为null */
    public String getNetworkType() {
        return NetworkUtils.getNetworkType(ReaderApplication.getInstance());
    }

    /** 网络状态：STATE_NONE、STATE_WIFI或STATE_MOBILE */
    public int getNetworkState() {
        String type = getNetworkType();
        if (type == null) {
            return STATE_NONE;
        }
        // Any non-null type other than "wifi" counts as mobile.
        return "wifi".equals(type) ? STATE_WIFI : STATE_MOBILE;
    }
}
