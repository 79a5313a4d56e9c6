/*
 * Builds the recommended book list for a channel during construction. It returns a cached copy
 * while fresh, otherwise fetches ApiPaths.recommendDataUrl, and posts the outcome to the Handler.
 * The constructor gathers AppConfig values, calls loadRecommendList and delivers right away, so
 * the request runs on the thread that creates the object.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RecommendLoader {
    private CacheManager cache = CacheManager.getInstance();
    private Gson jsonParser = new GsonBuilder().create();

    private String deviceToken;
    private String channelId;
    private int packageType;
    private String versionName;
    /**
     * Taken from appInfo.isNetworkAvailable(). When it is false, the loader skips the network and
     * always delivers null.
     */
    private boolean loggedIn;
    private AppConfig appInfo;
    private Handler handler;
    private int channelType;
    private int versionCode;
    private String sessionId;

    public RecommendLoader(Context context, Handler handler, int channelType) {
        this.handler = handler;
        this.channelType = channelType;
        appInfo = AppConfig.getInstance();

        this.versionCode = appInfo.getPackageInfo2().versionCode;
        this.channelId = appInfo.getChannel();
        this.sessionId = appInfo.sessionId;
        this.deviceToken = AppConfig.unionId;
        this.packageType = AppConfig.sourceType;
        this.versionName = appInfo.getPackageInfo2().versionName;
        this.loggedIn = appInfo.isNetworkAvailable();

        List<BookInfo> recommendList = loadRecommendList();

        // Exactly one what 1013 message results from each construction, sometimes after a what
        // 10023 message.
        deliverList(recommendList);
    }

    private List<BookInfo> loadRecommendList() {
        String cacheKey = null;
        // Types 1 to 4 select dedicated keys. Anything else, for example 0 or 5, uses
        // "channel_recommend_data", and the original number is still passed as "actiontype".
        switch (channelType) {
            case 1:
                cacheKey = "channel_boy_recommend_data";
                break;
            case 2:
                cacheKey = "channel_girl_recommend_data";
                break;
            case 3:
                cacheKey = "channel_all_recommend_data";

                break;
            case 4:
                cacheKey = "channel_public_recommend_data";
                break;
            default:
                cacheKey = "channel_recommend_data";
                break;
        }
        String cachedResponse = cache.get(cacheKey);
        List<BookInfo> list = null;
        if (!StringUtils.isEmpty(cachedResponse)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {}.getType();
                list = jsonParser.fromJson(cachedResponse, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!loggedIn) {
            // Emitted as what 10023 with no object only when the cache is empty and the flag is
            // false. A null list delivery comes next.
            handler.obtainMessage(10023, null).sendToTarget();
        }

        if (!loggedIn) {
            // Any list recovered from the cache above is dropped in this case too.
            return null; // 注意这里返回的是空
        }
        // If isExpired with 30 says the entry is still fresh, the cached list is returned. That
        // list is null if the cache held nothing that parsed.
        if (!cache.isExpired(cacheKey, 30)) {// 如果没有过期而且不是第一次进来，那么直接返回缓存的内容
            return list;
        }

        Map<String, Object> options = RequestHelper.buildCommonParams();
        options.put("actiontype", channelType);

        ApiResponse response = null;
        ApiException exception = null;
        try {
            // A thrown ApiException leaves response null, which leads to the cached list being
            // returned.
            response = ApiClient.request(ApiPaths.recommendDataUrl, options, true, false);
        } catch (ApiException e) {
            exception = e;
            exception.printStackTrace();
        }

        if (response == null) {
            return list;
        }
        if (response.Success && response.Content != null && !response.Content.equals("")) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {}.getType();// 定义一个type将要被解析的对象类型，用于告诉gson要解析成什么类型的java对象
                // A parse failure leaves list at its cached value, while the new body is still
                // written to the cache below.
                list = jsonParser.fromJson(response.Content, type); // 调用gson的方法进行解析
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                cache.put(cacheKey, response.Content);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return list;
        }
        if (!response.Success) {
            System.out.println("首页男生-->" + response.ErrorMsg);
        }
        // Covers an unsuccessful response and an empty body. Both return the cached list and leave
        // the cache as it was.
        return list;
    }

    private void deliverList(List<BookInfo> list) {
        handler.obtainMessage(1013, list).sendToTarget();
    }

}
