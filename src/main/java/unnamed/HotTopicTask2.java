/*
 * Loads the hot topic summary as a TopicInfo. It posts the cached copy first and refreshes from
 * the network when the entry is empty or older than 120 minutes. Both the early cached result and
 * the final result go to the Handler as message 10011, so the receiver can get the same data
 * twice. loadHotTopic runs in doInBackground, and onPostExecute passes its result to
 * deliverHotTopic.
 */
package unnamed;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;

/**
 * 热门话题任务
 */
public class HotTopicTask2 extends BaseTask {

    private Handler handler;

    public HotTopicTask2(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        TopicInfo result = loadHotTopic(Arrays.copyOf(params, params.length, String[].class));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverHotTopic((TopicInfo) result);
    }


    protected TopicInfo loadHotTopic(String... params) {

        CacheManager cache = CacheManager.getInstance();

        // 从缓存中读取数据
        String cacheKey = "index_hot_topic";
        String fromCache = cache.get(cacheKey);
        Gson gson = new GsonBuilder().create();
        TopicInfo fromCacheResult = null;
        if (!StringUtils.isEmpty(fromCache)) {
            // Unlike the network body below, the cached text is parsed outside any try block.
            fromCacheResult = gson.fromJson(fromCache,
                    new TypeToken<TopicInfo>() {
                    }.getType());
            // 从缓存中读取数据完成，更新UI
            if (fromCacheResult != null) {
                handler.obtainMessage(10011,
                        fromCacheResult).sendToTarget();
            }
        }

        // 缓存为空或已过期时从网络获取数据
        int minutes = 120;
        if (StringUtils.isEmpty(fromCache)
                || cache
                        .isExpired(cacheKey, minutes)) {
            TopicInfo fromNetworkInfo = fromCacheResult;
            ApiResponse result = null;
            try {
                Map<String, Object> requestParams = RequestHelper
                        .buildCommonParams();
                result = ApiClient.request(
                        ApiPaths.hotTopicAllUrl, requestParams, true,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure on the network path returns the cached result, which is null when
            // nothing was cached.
            if (result == null) {
                return fromCacheResult;
            }
            String content = result.Content;
            if (StringUtils.isEmpty(content)) {
                return fromCacheResult;
            }

            try {
                java.lang.reflect.Type type = new TypeToken<TopicInfo>() {
                }.getType();
                fromNetworkInfo = new GsonBuilder().create()
                        .fromJson(content, type);
            } catch (Exception e2) {
                e2.printStackTrace();
                return fromCacheResult;
            }
            // The raw body is cached only after it parses without an exception, so a malformed
            // response never replaces the cached text.
            try {
                cache.put(cacheKey,
                        content);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // A successful refresh returns the network result, even when it was parsed to null.
            return fromNetworkInfo;
        }
        return fromCacheResult;

    }

    /**
     * Receivers must read msg.obj as a TopicInfo that may be null.
     */
    protected void deliverHotTopic(TopicInfo result) {
        super.onPostExecute(result);
        handler.obtainMessage(10011, result)
                .sendToTarget();
    }
}
