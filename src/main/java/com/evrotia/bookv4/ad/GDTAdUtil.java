/*
 * Shows splash and banner ads from two ad SDKs inside a caller-supplied container: the com.qq.e
 * one, which this class calls GDT, and the ByteDance openadsdk, which it calls TT or JRTT. An
 * integer type code picks which SDK branch runs. The Activity and container are held through weak
 * references set by the two-argument constructor or setViewGroup. Every load outcome goes to one
 * AdCallback as a numeric code through onAdLoad, while StatsReporter records requests, shows,
 * clicks and failures. Callers set the callback first, then load, and later hide or release the
 * banner with onDismiss, doCloseBanner or onDestroy.
 */
package com.evrotia.bookv4.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evrotia.bookv4.common.ReaderApplication;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;

import unnamed.StatsReporter;

/**
 * 广点通的ad.
 */

public class GDTAdUtil implements View.OnClickListener {
    private static String TAG = GDTAdUtil.class.getCanonicalName();
    /**
     * 这个是广点通的  闪屏位id
     */
    public static String SPLASH_ID = "YOUR_GDT_SPLASH_ID";

    public static String READ_CONTENT_ID = "YOUR_GDT_READ_CONTENT_ID";
    public static String APP_ID = "YOUR_GDT_APP_ID";

    public static String BANNER_SEARCH_ID = "YOUR_BANNER_SEARCH_ID";
    public static String BANNER_BD_READ_ID = "YOUR_BANNER_BD_READ_ID";
    public static String BANNER_BD_BOOKSHELF_ID = "YOUR_BANNER_BD_BOOKSHELF_ID";
    public static String BANNER_BOOKDETAIL_ID = "YOUR_BANNER_BOOKDETAIL_ID";
    public static String BANNER_CLASS_ID = "YOUR_BANNER_CLASS_ID"; //类型页的id
    public static String SPLASH_TT_ID = "YOUR_TT_SPLASH_ID";

    /**
     * These codes select the branch in fetchSplashAD and loadBanner. HT_TYPE is only matched by
     * loadBanner, where it takes the GDT banner path. CSJ_TYPE is matched by neither method, so
     * passing it does nothing and no callback fires.
     */
    public static int GDT_TYPE = 0;
    public static int JRTT_TYPE = 1;
    public static int BD_TYPE = 2;
    public static int HX_TYPE = 3;
    public static int HT_TYPE = 4;
    public static int WM_TYPE = 5;
    public static int MT_TYPE = 6;
    public static int CSJ_TYPE = 7;


    /**
     * Weak references keep this helper from holding a finished Activity or its views in memory.
     * Each loader calls get() and skips its work when the Activity has been collected.
     */
    private WeakReference<Activity> weakReference;
    private WeakReference<ViewGroup> groupWeakReference;

    /**
     * Outcome codes passed to onAdLoad: 1 means a splash ended (dismissed, skipped or timed out)
     * and carries feedBackParam. -1 means a TT splash was loaded, or that a GDT banner got no ad.
     * 0 means a banner was received. 2 means a TT timeout, and 3 means a load error with its
     * message.
     */
    private AdCallback adCallback;


    private SplashAD splashAD;


    /**
     * Replaces only the container reference. A banner already added to the previous container
     * stays there.
     */
    public void setViewGroup(ViewGroup parent) {
        groupWeakReference = new WeakReference<>(parent);
    }

    private String feedBackParam;

    /**
     * Builds a query-style string for the splash-end callbacks, for example feedbackInfo "abc" and
     * slot_id "42" give "info_id=abc&slot_id=42". Until this is called, those callbacks pass null.
     */
    public void setFeedBackParam(String feedbackInfo, String slot_id) {
        feedBackParam = new StringBuffer().append("info_id=").append(feedbackInfo)
                .append("&slot_id=").append(slot_id).toString();
    }

    /**
     * Delegates SDK setup to TTAdManagerHolder, the same holder loadSpalashTT later asks for an ad
     * loader.
     */
    public static void init(Context context) {
        TTAdManagerHolder.doInit(context);
    }

    public GDTAdUtil(Activity activity, ViewGroup parent) {
        weakReference = new WeakReference<>(activity);
        groupWeakReference = new WeakReference<>(parent);
    }

    public GDTAdUtil() {
    }


    /**
     * 是否显示广告
     */
    public boolean ad() {
        // Always returns true, so any caller that gates on this always shows ads.
        return true;
    }

    public void fetchSplashAD(View skipContainer, AdCallback gdtCallback, int type) {
        // The callback is stored before the loader runs, because the anonymous listeners created
        // there read adCallback when the SDK calls back.
        this.adCallback = gdtCallback;
        if (type == GDT_TYPE) {
            loadSplashGDT(skipContainer);
            // The request is reported with the slot id right after the load starts, whether or not
            // an ad comes back.
            StatsReporter.reportEvent(ReaderApplication.getInstance(), "gdp", "ad_requst", 2, SPLASH_ID);
        } else if (type == JRTT_TYPE) {
            loadSpalashTT();
            StatsReporter.reportEvent(ReaderApplication.getInstance(), "jrtt", "ad_requst", 2, SPLASH_TT_ID);
        } else if (type == BD_TYPE) {
            loadSplashBD();
        } else if (type == HX_TYPE) {
            loadSplashHX(skipContainer);
        } else if (type == WM_TYPE) {
            loadSplashWM();
        } else if (type == MT_TYPE) {
            loadSplashMT();
        }
    }

    private void loadSplashGDT(View skipContainer) {
        // If the Activity is gone, nothing is requested and the callback is never invoked.
        Activity activity = weakReference.get();
        if (activity != null) {
            splashAD = new SplashAD(activity, skipContainer, SPLASH_ID, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    Log.e("GDT", "onADDismissed");
                    if (adCallback != null) {
                        // Dismissal means the splash has finished, so the caller gets code 1 and
                        // the feedback string.
                        adCallback.onAdLoad(1, feedBackParam);
                    }
                }

                @Override
                public void onADPresent() {
                    Log.e("GDT", "onADPresent");
                    StatsReporter.reportEvent(activity, "gdp", "f000", 2, SPLASH_ID);
                }

                @Override
                public void onADClicked() {
                    StatsReporter.reportEvent(activity, "gdp", "a000", 2, SPLASH_ID);
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADExposure() {
                    Log.e("GDT", "onADExposure");

                }

                @Override
                public void onADLoaded(long expireTimestamp) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    // A failed fetch is logged to stats with "-1", and the caller receives code 3
                    // along with the SDK's error message.
                    StatsReporter.reportEvent(activity, "gdp", "ad_requst_re", 2, SPLASH_ID, "-1");

                    Log.e("GDT", "onNoAD");
                    Log.e("StartActivity", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                            adError.getErrorCode(),
                            adError.getErrorMsg()));
                    if (adCallback != null) {
                        adCallback.onAdLoad(3, adError.getErrorMsg());
                    }
                }
            }, 0);

            // fetchAndShowIn both requests the ad and places it in the container taken from the
            // weak reference.
            splashAD.fetchAndShowIn(groupWeakReference.get());
        }
    }

    private void loadSpalashTT() {
        Activity activity = weakReference.get();
        if (activity != null) {
            // Asks for a 1080x1920 splash image and allows deep-link ads for the TT slot id.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(SPLASH_TT_ID)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // The final argument, 2000, is the load timeout in milliseconds; when it runs out,
            // onTimeout fires instead of onSplashAdLoad.
            TTAdManagerHolder.getInstance().createAdNative(activity).loadSplashAd
                    (adSlot, new TTAdNative
                            .
                                    SplashAdListener() {
                        @Override
                        @MainThread
                        public void onError(int i, String s) {
                            StatsReporter.reportEvent(activity, "jrtt", "ad_requst_re", 1, SPLASH_TT_ID, "-1");
                            Log.e("GDT", "code:" + i + ",m:" + s);
                            if (adCallback != null) {
                                adCallback.onAdLoad(3, s);
                            }
                        }

                        @Override
                        @MainThread
                        public void onTimeout() {
                            // A timeout is recorded in stats with "-2" to tell it apart from an
                            // error, which uses "-1", and the caller gets code 2 with no message.
                            StatsReporter.reportEvent(activity, "jrtt", "ad_requst_re", 1, SPLASH_TT_ID, "-2");
                            Log.e("GDT", "onTimeout:");
                            if (adCallback != null) {
                                adCallback.onAdLoad(2, null);
                            }
                        }

                        @Override
                        @MainThread
                        public void onSplashAdLoad(TTSplashAd
                                                           AD) {
                            Log.e("GDT", "onSplashAdLoad:");
                            // A null ad returns without any callback, so the caller receives no
                            // outcome for this request.
                            if (AD == null) {
                                return;
                            }
                            Log.e("GDT", "onSplashAdLoad111:");
                            // Code -1 is sent before the view is attached, and it is sent even
                            // when the container has already been collected.
                            if (adCallback != null) {
                                adCallback.onAdLoad(-1, feedBackParam);
                            }
                            //获取SplashView
                            ViewGroup splashAdContainer = groupWeakReference.get();
                            if (splashAdContainer != null) {
                                View view = AD.getSplashView();
                                // Clearing the container first ensures the splash view is its only
                                // child.
                                splashAdContainer.removeAllViews();
                                //把SplashView 添加到ViewGroup中
                                splashAdContainer.addView(view);
                                AD.setSplashInteractionListener(new TTSplashAd
                                        .AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int i) {
                                        StatsReporter.reportEvent(activity, "jrtt", "a000", 2, SPLASH_TT_ID);

                                    }

                                    @Override
                                    public void onAdShow(View view, int i) {
                                        StatsReporter.reportEvent(activity, "jrtt", "f000", 2, SPLASH_TT_ID);

                                    }

                                    @Override
                                    public void onAdSkip() {
                                        // Skipping and running out of time both send code 1, the
                                        // same as GDT dismissal, so the caller ends the splash the
                                        // same way for either SDK.
                                        if (adCallback != null) {
                                            adCallback.onAdLoad(1, feedBackParam);
                                        }

                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        if (adCallback != null) {
                                            adCallback.onAdLoad(1, feedBackParam);
                                        }
                                    }
                                });
                            }
                        }
                    }, 2000);
        }
    }

    private void loadSplashMT() {

    }


    private void loadSplashWM() {
    }

    private void loadSplashHX(View skipContainer) {
    }

    private void loadSplashBD() {
    }

    /**
     * The id argument is the banner slot id; it is passed to the SDK and used in stats reporting.
     * When enableAd is false, nothing is loaded and no callback fires.
     */
    public void loadBanner(boolean enableAd, int type, String bookdeatilid) {
        if (!enableAd) {
            return;
        }

        if (type == GDT_TYPE) {
            loadBannerGDT(bookdeatilid);
        } else if (type == JRTT_TYPE) {
            loadBannerTT(bookdeatilid);
        } else if (type == BD_TYPE) {
            loadBannerBD(bookdeatilid);
        } else if (type == HT_TYPE) {
            loadBannerGDT(bookdeatilid);
        } else if (type == WM_TYPE) {
            loadBannerWM(bookdeatilid);
        } else if (type == MT_TYPE) {
            loadBannerMT();
        }
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    private void loadBannerBD(String bookdeatilid) {
    }

    private void loadBannerMT() {

    }

    private void loadBannerWM(String bookdeatilid) {
    }

    private void loadBannerHT(String bookdeatilid) {
    }

    /**
     * A non-null value means a GDT banner exists and has been added to the container.
     * loadBannerGDT, onDismiss, onDestroy and doCloseBanner all share it.
     */
    public UnifiedBannerView bv;

    private void loadBannerGDT(String bookdeatilid) {
        // The banner view is created and added only once. Later calls reuse bv and just load it
        // again, so the same view is not added to the container twice.
        if (bv == null) {
            Activity activity = weakReference.get();
            if (activity != null) {
                StatsReporter.reportEvent(activity, "gdp", "ad_requst", 1, bookdeatilid);
                bv = new UnifiedBannerView(activity, bookdeatilid,
                        new UnifiedBannerADListener() {
                            @Override
                            public void onNoAD(AdError adError) {
                                Log.e("GDT", "msg:" + adError.getErrorMsg() + ",code:" + adError.getErrorCode());
                                StatsReporter.reportEvent(activity, "gdp", "ad_requst_re", 1, bookdeatilid, "-1");
                                if (adCallback != null) {
                                    // A missing banner reports -1 with no message.
                                    adCallback.onAdLoad(-1, null);
                                }
                            }

                            @Override
                            public void onADReceive() {
                                Log.e("GDT", "ONBannerReceive");
                                StatsReporter.reportEvent(activity, "gdp", "f000", 1, bookdeatilid);
                                if (adCallback != null) {
                                    // A received banner reports 0, so the caller can show the area
                                    // that holds it.
                                    adCallback.onAdLoad(0, null);
                                }
                            }

                            @Override
                            public void onADExposure() {

                            }

                            @Override
                            public void onADClosed() {

                            }

                            @Override
                            public void onADClicked() {
                                StatsReporter.reportEvent(activity, "gdp", "a000", 1, bookdeatilid);
                            }

                            @Override
                            public void onADLeftApplication() {

                            }

                            @Override
                            public void onADOpenOverlay() {

                            }

                            @Override
                            public void onADCloseOverlay() {

                            }
                        });
                // 30 is handed to the SDK as the banner's automatic refresh interval.
                bv.setRefresh(30);
                groupWeakReference.get().addView(bv);
            }
        }
        // 页面已回收时没有可加载的 banner
        if (bv == null) {
            return;
        }
        // Each call reloads the banner. It also makes the view visible again if onDismiss had
        // hidden it.
        bv.loadAD();
        bv.setVisibility(View.VISIBLE);
    }

    private void loadBannerTT(String bookdeatilid) {
    }

    /**
     * Only hides the banner. bv is kept, so a later loadBanner can show it again without
     * rebuilding it.
     */
    public void onDismiss() {
        if (bv != null) {
            bv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Destroys the banner and clears both weak references, so later loads find no Activity and
     * create nothing new.
     */
    public void onDestroy() {
        if (bv != null) {
            bv.destroy();
        }
        if (weakReference != null) {
            weakReference.clear();
        }
        if (groupWeakReference != null) {
            groupWeakReference.clear();
        }
    }

    public void doCloseBanner() {
        if (bv != null) {
            // Setting bv to null makes the next loadBanner build a new view and add it to the
            // container again.
            bv.destroy();
            bv = null;
        }
    }

    public void doRefreshBanner() {
    }

    @Override
    public void onClick(View v) {
    }
}
