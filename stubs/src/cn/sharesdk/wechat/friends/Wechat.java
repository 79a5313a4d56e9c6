// Stands in for MobTech ShareSDK's Wechat platform (old 2.x API): only its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
