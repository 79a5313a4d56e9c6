// Stands in for UMeng analytics (com.umeng.analytics.MobclickAgent): page and event statistics; records nothing.
package unnamed;

import android.content.Context;

/**
 * Every method is empty, unlike UMeng's MobclickAgent, which records each call.
 */
public class Analytics {

    public enum CollectMode {
        AUTO
    }

    public static void setEnabled(boolean enabled) {
    }

    public static void setCollectMode(CollectMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
