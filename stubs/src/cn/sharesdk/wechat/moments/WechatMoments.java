// Stands in for MobTech ShareSDK's WechatMoments platform (old 2.x API): only its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
