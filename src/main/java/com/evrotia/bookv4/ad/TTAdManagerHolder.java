/*
 * Keeps a single static TTAdManager. doInit must run before getInstance, which throws
 * IllegalStateException until then, and later doInit calls keep the first instance.
 */
package com.evrotia.bookv4.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * 穿山甲广告 SDK 的初始化与 TTAdManager 持有者
 */
public class TTAdManagerHolder {

    private static TTAdManager adManager;

    public static void doInit(Context context) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
    }

    public static TTAdManager getInstance() {
        if (adManager == null) {
            throw new IllegalStateException("TTAdManagerHolder.doInit() has not been called");
        }
        return adManager;
    }
}
