// Stands in for MobTech ShareSDK's PlatformDb (the signed-in account of a platform): stays empty, no platform ever signs in.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;
    private String token;
    private String tokenSecret;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
