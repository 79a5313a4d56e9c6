// Stands in for MobTech ShareSDK's QQ platform (old 2.x API): only its name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
