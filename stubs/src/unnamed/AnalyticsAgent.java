// Stands in for UMeng's common SDK configuration (com.umeng.commonsdk.UMConfigure): analytics record nothing, so there is nothing to set up.
package unnamed;

import android.content.Context;

public class AnalyticsAgent {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
