/*
 * Loads "guess you like" book recommendations, based on browsing history and on collections, for a
 * user or a guest, and posts them to a Handler as message 18. loadGuessLike builds a cache key
 * from params[0]. It answers straight from the cache when a value exists and forceRefresh is
 * false. Otherwise it may post the cached value first, then requests fresh data with params[1] as
 * the book id. A response with at least one non-empty list is stored back under the same key;
 * failures fall back to whatever the cache holds. parseGuessLike turns the stored JSON into a
 * GuessInfo holding two BookInfo lists.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取猜你喜欢任务
 */
public class GuessLikeTask extends BaseTask {

    private static final String TAG = "aud";

    private Context context;

    private Gson gson = new GsonBuilder().create();

    private Handler handler;

    /**
     * When true and a cached value exists, that value is still posted at once, but a network
     * request always follows.
     */
    private boolean forceRefresh = false;

    private CacheManager cache = CacheManager.getInstance();

    public GuessLikeTask(Context context, Handler handler, boolean forceRefresh) {
        this.context = context;
        this.forceRefresh = forceRefresh;
        this.handler = handler;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Every element of params must be a String, because Arrays.copyOf into String[] throws
        // ArrayStoreException otherwise.
        GuessInfo result = loadGuessLike(java.util.Arrays.copyOf(params, params.length, String[].class));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverGuessLike((GuessInfo) result);
    }

    protected void deliverGuessLike(GuessInfo result) {
        // On the refresh path the handler can see message 18 twice: once from loadGuessLike with
        // the cached data, then here with the final result.
        super.onPostExecute(result);
        handler.obtainMessage(18, result)
                .sendToTarget();
    }

    public GuessInfo loadGuessLike(String... params) {
        Logger.debug(TAG, "doInBackground");

        String cacheKey;
        // Example: params[0] "42" gives the key "boutique_guess_like_3_2_42". Null params, no
        // params or an empty first entry use the key ending in "tourist".
        if (params != null && params.length > 0 && !StringUtils.isEmpty(params[0])) {
            cacheKey = "boutique_guess_like_3_2_" + params[0];
        } else {
            cacheKey = "boutique_guess_like_3_2_" + "tourist";
        }

        String cacheValue = cache.get(cacheKey);
        GuessInfo result = null;
        // 有缓存且不强制刷新时直接用缓存
        if (StringUtils.isEmpty(cacheValue) || forceRefresh) {
            // Posting the cached result early lets the screen show it before the request finishes.
            if (!StringUtils.isEmpty(cacheValue)) {
                result = parseGuessLike(cacheValue);
                handler.obtainMessage(18, result)
                        .sendToTarget();
            }
            Map<String, Object> maps = RequestHelper.buildCommonParams();
            try {
                // With fewer than two params, or null params, the exception is caught and printed,
                // and neither "bookid" nor "ggid" is added.
                maps.put("bookid", params[1]);
                maps.put("ggid",
                        PrefUtil.getString(context, "ggid"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ApiResponse response = null;
            try {
                response = ApiClient.request(ApiPaths.guessYouLikeNewUrl,
                        maps, true, false);
            } catch (ApiException e) {
                e.printStackTrace();
            }
            // A null response, which includes the case where request threw ApiException, falls
            // back to parsing the cached JSON.
            if (response == null) {
                return loadFromCache(cacheKey);
            } else if (response.Success && response.Content != null
                    && !response.Content.equals("")) {
                try {
                    result = parseGuessLike(response.Content);

                    // A parse failure, or a result whose two lists are both null or empty, counts
                    // as no data: the cached value is returned and nothing is written to the
                    // cache.
                    if (result == null || ((result.record_like == null || result.record_like
                            .isEmpty()) && (result.collect_like == null || result.collect_like
                            .isEmpty()))) {
                        Log.i("guess", "报错依然执行错误");
                        return parseGuessLike(cache.get(cacheKey));
                    }

                    // Only a response with at least one non-empty list gets here, so empty
                    // recommendations never overwrite the cache.
                    if (result != null) {
                        try {
                            cache.put(cacheKey, response.Content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return loadFromCache(cacheKey);
            }
        } else {
            return parseGuessLike(cacheValue);
        }
        // Reached only on the network path after a successful, non-empty response; the value is
        // the freshly parsed result.
        return result;
    }

    private GuessInfo loadFromCache(String cacheKey) {
        GuessInfo result = parseGuessLike(cache.get(cacheKey));
        return result;
    }

    /**
     * Returns null for a null or empty string or for invalid JSON. Otherwise it returns a
     * GuessInfo whose record_like comes from "history" and collect_like from "collect". Each list
     * is left unset when its key is missing, holds the marker "no_data", or fails to parse.
     */
    private GuessInfo parseGuessLike(String cacheValue) {

        if (cacheValue != null && !cacheValue.equals("")) {
            try {
                JSONObject content = new JSONObject(cacheValue);
                GuessInfo guessInfo = new GuessInfo();
                java.lang.reflect.Type type;
                /*======================== 浏览记录猜你喜欢 ========================*/
                type = new TypeToken<List<BookInfo>>() {
                }.getType();

                if (content.has("history")) {
                    try {
                        // The value is either the "no_data" marker or JSON text that Gson turns
                        // into a BookInfo list; errors here leave only record_like unset.
                        String he = content.getString("history").toString();
                        if (!"no_data".equals(he)) {
                            guessInfo.record_like = gson
                                    .fromJson(he, type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                /*======================== 收藏记录猜你喜欢 ========================*/
                type = new TypeToken<List<BookInfo>>() {
                }.getType();

                if (content.has("collect")) {
                    try {
                        String he = content.getString("collect").toString();
                        if (!"no_data".equals(he)) {
                            guessInfo.collect_like = gson
                                    .fromJson(he, type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return guessInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
