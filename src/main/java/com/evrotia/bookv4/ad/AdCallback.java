package com.evrotia.bookv4.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

/**
 * 广告加载结果回调(开屏、横幅、激励视频、原生广告)
 */
public interface AdCallback {

    /**
     * 广告加载/展示状态
     *
     * @param code    -1 开屏已加载(或横幅无广告), 0 横幅已收到, 1 广告结束/视频播放完成, 2 超时, 3 无广告
     * @param message 反馈参数或错误信息
     */
    void onAdLoad(int code, String message);

    /**
     * 穿山甲激励视频已加载
     */
    void onLoadTTReward(TTRewardVideoAd ad);

    /**
     * 穿山甲原生广告的视图已填好内容
     */
    void lonLoadTTNativtView(View adView, List<View> clickViews, List<View> creativeViews, TTNativeAd ad);

    /**
     * 广告视图已生成
     */
    void onLoadView(View view);
}
