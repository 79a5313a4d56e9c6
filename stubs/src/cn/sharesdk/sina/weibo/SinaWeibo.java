// Stands in for MobTech ShareSDK's SinaWeibo platform (old 2.x API): only its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
