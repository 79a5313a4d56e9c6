// Stands in for the Tencent GDT (优量汇) ad SDK's UnifiedBannerView: an empty banner; loadAD answers onNoAD, on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    /** GDT's error code for "no ad filled". */
    private static final int NO_AD = 5004;

    private final String posId;
    private UnifiedBannerADListener listener;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void loadAD() {
        AdError error = new AdError(NO_AD, "no ad for app " + GDTADManager.getInstance().getAppId() + ", position " + posId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAD(error);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
