// Stands in for the Pangle (穿山甲) ad SDK's TTAdManager: hands out the TTAdNative loaders (held by the app's TTAdManagerHolder).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
