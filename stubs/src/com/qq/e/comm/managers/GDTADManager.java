// Stands in for the Tencent GDT (优量汇) ad SDK's GDTADManager: keeps the app id; the SDK's ads all report "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        this.appId = appId;
    }

    /** Used by the stand-in ads in their "no ad" message. */
    public String getAppId() {
        return appId;
    }
}
