/*
 * Reads the app's channel string from a meta-data entry in the manifest.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：取自清单的 meta-data UMENG_CHANNEL
 */
public class ChannelUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /** 清单中没有渠道号时为null */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is required, otherwise metaData would be null. A missing entry or an
            // unknown package gives null, and a non-string value is returned as its string form.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(CHANNEL_KEY)) {
                return null;
            }
            return String.valueOf(info.metaData.get(CHANNEL_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
