/*
 * Loads a "hot" recommendation, made of one featured BookInfo and a list of liked books, for a
 * user or a guest, and posts it to a Handler as message 1001. The constructor captures app and
 * device details from AppConfig, including whether the network is available. loadHotGuessLike
 * posts any cached value first, then sends a request signed with those details. It caches any
 * response that parses, and falls back to the cache when the request gives nothing usable.
 * parseGuessLike turns stored JSON into a GuessInfo and stops early when the isNew flag is 1.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取猜你喜欢任务
 */
public class HotGuessLikeTask extends BaseTask {

    private Context context;
    private Gson gson = new GsonBuilder().create();
    private Handler handler;
    private CacheManager cache = CacheManager.getInstance();

    private AppConfig appConfig;
    private int versionCode;
    private String channel;
    private int sourceId;
    private String deviceId;
    private String deviceModel;
    private String deviceBrand;
    /**
     * Read once in the constructor, so a task run later uses the network state from the moment it
     * was built.
     */
    private boolean useNetwork;

    public HotGuessLikeTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        appConfig = AppConfig.getInstance();
        versionCode = appConfig.getPackageInfo2().versionCode;
        channel = appConfig.getChannel();
        deviceId = AppConfig.deviceId;
        deviceModel = appConfig.getDeviceModel();
        sourceId = AppConfig.sourceType;
        deviceBrand = appConfig.getDeviceBrand();
        useNetwork = appConfig.isNetworkAvailable();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every element of params must be a String, because Arrays.copyOf into String[] throws
        // ArrayStoreException otherwise.
        GuessInfo result = loadHotGuessLike(java.util.Arrays.copyOf(params, params.length, String[].class));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverGuessLike((GuessInfo) result);
    }

    protected void deliverGuessLike(GuessInfo result) {
        super.onPostExecute(result);
        // Receivers get message 1001 up to three times in one run: the cached post, the offline
        // post, then this final one.
        handler.obtainMessage(1001, result)
                .sendToTarget();
    }

    protected GuessInfo loadHotGuessLike(String... params) {

        String cacheKey;
        if (params != null && params.length > 0 && !StringUtils.isEmpty(params[0])) {

            // Example: params[0] "42" gives the key "boutique_guess_like_42"; a missing or empty
            // first entry uses the key ending in "tourist".
            cacheKey = "boutique_guess_like_" + params[0];
        } else {
            cacheKey = "boutique_guess_like_"
                    + "tourist";
        }

        String cacheValue = cache.get(cacheKey);
        GuessInfo result = null;
        // Posting the cached value right away lets the UI show it before the request ends.
        if (!StringUtils.isEmpty(cacheValue)) {
            result = parseGuessLike(cacheValue);
            handler.obtainMessage(1001, result)
                    .sendToTarget();
        }
        // This branch posts the cached value again (null when nothing is cached) but does not
        // return, so the request below is still attempted.
        if (!useNetwork) {
            result = parseGuessLike(cacheValue);
            handler.obtainMessage(1001, result)
                    .sendToTarget();
        }

        // 请求签名：渠道、来源、设备号、机型拼接后取 MD5
        Md5Util md5Transform = new Md5Util();
        // The fixed suffix is appended after the model before hashing; changing the order or the
        // suffix changes the hash sent as the pass parameter.
        String toMd5 = channel + sourceId + deviceId + deviceModel + "3gbook";
        String passwd = md5Transform.md5(toMd5);

        // The map is filled by hand here rather than from RequestHelper.buildCommonParams, so it
        // carries only the values put below.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put(ApiPaths.paramPass, passwd);
        maps.put(ApiPaths.paramPid, sourceId);
        maps.put(ApiPaths.paramMid, channel);
        maps.put(ApiPaths.paramImei, deviceId);
        maps.put(ApiPaths.paramVersionCode, versionCode);

        try {
            // params[1] is the book id. If it is missing, or the model or brand is null, the
            // exception is caught, and the parameters after the failing line are left out.
            maps.put("bookid", params[1]);
            maps.put(ApiPaths.paramMVer,
                    URLEncoder.encode(deviceModel, "utf-8"));
            maps.put(ApiPaths.paramSVer,
                    URLEncoder.encode(deviceBrand, "utf-8"));
            maps.put("ggid",
                    PrefUtil.getString(context, "ggid"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiResponse response = null;
        try {
            response = ApiClient.request(ApiPaths.guessYouLikeUrl,
                    maps, true, false);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        // A null response, including the case where request threw ApiException, returns the parsed
        // cache.
        if (response == null) {
            return loadFromCache(cacheKey);
        }
        if (response.Success && response.Content != null
                && !response.Content.equals("")) {
            try {
                result = parseGuessLike(response.Content);
                // Any response that parses replaces the cache, even when its hot or like fields
                // are empty; only a null parse falls back to the cache.
                if (result != null) {
                    try {
                        cache.put(cacheKey, response.Content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (result == null || result.hot == null
                        || result.like == null || result.like.isEmpty()) {
                    Log.i("guess", "报错依然执行错误");
                    return parseGuessLike(cache.get(cacheKey));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return loadFromCache(cacheKey);
        }
        return result;
    }

    private GuessInfo loadFromCache(String cacheKey) {
        GuessInfo result = parseGuessLike(cache.get(cacheKey));
        return result;
    }

    /**
     * "isNew" is read first and is required: a missing key throws, and the method returns null.
     * When isNew is 1, the GuessInfo carries only that flag. Otherwise "hot" is parsed as one
     * BookInfo and "like" as a list, and a missing key or a parse error makes the whole result
     * null.
     */
    private GuessInfo parseGuessLike(String cacheValue) {
        if (cacheValue != null && !cacheValue.equals("")) {
            try {
                JSONObject content = new JSONObject(cacheValue);
                GuessInfo guessInfo = new GuessInfo();

                java.lang.reflect.Type type;
                guessInfo.isNew = content.getInt("isNew");
                if (guessInfo.isNew == 1) {
                    return guessInfo;
                }

                type = new TypeToken<BookInfo>() {
                }.getType();

                String hot = content.getString("hot").toString();
                guessInfo.hot = gson
                        .fromJson(hot, type);

                type = new TypeToken<List<BookInfo>>() {
                }.getType();

                String like = content.getString("like").toString();
                guessInfo.like = gson.fromJson(like, type);

                return guessInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
