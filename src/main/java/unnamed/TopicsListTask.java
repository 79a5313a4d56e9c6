/*
 * Loads one page of a user's topics as a TopicInfo list. It is cached under a key built from the
 * user id, page number and page size, and refreshed from the network when the entry is empty or
 * older than 120 minutes. A cached page is posted at once as message 10012 with both args 0. The
 * final post, also 10012, sets arg1 to 10013 and passes the list only when the network supplied a
 * non-empty page; otherwise arg1 is 10014 and obj is null. hasNewData carries that outcome from
 * loadTopics to deliverTopics.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class TopicsListTask extends BaseTask {

    private int pageNum;
    private int pageSize;
    /**
     * Filled from the uid constructor argument and sent as "ggid".
     */
    private String ggid;
    private Handler handler;
    /**
     * Set on the worker thread in loadTopics, read in deliverTopics, and reset there after each
     * delivery.
     */
    private boolean hasNewData = false;

    public TopicsListTask(Context context, Handler handler, String uid,
            int pageNum, int pageSize) {
        this.handler = handler;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        ggid = uid;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<TopicInfo> result = loadTopics(params);
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverTopics((List<TopicInfo>) result);
    }

    protected List<TopicInfo> loadTopics(Object... params) {
        // Example: ggid "u1", page 2, size 20 give "index_topics_list_u1_2_20"; a null ggid
        // becomes the text "null" in the key.
        String cacheKey = "index_topics_list_" + ggid + "_"
                + pageNum + "_" + pageSize;
        CacheManager cache = CacheManager.getInstance();
        Gson gson = new Gson();

        String fromCache = "";
        List<TopicInfo> fromCacheResult = null;
        try {
            fromCache = cache.get(cacheKey);
            if (!StringUtils.isEmpty(fromCache)) {
                fromCacheResult = gson.fromJson(fromCache,
                        new TypeToken<List<TopicInfo>>() {
                        }.getType());
                // 从缓存中读取数据完成，更新UI
                if (fromCacheResult != null) {
                    handler.obtainMessage(
                            10012,
                            0, 0, fromCacheResult)
                            .sendToTarget();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 缓存为空或已过期时从网络获取数据
        int minutes = 120;
        if (StringUtils.isEmpty(fromCache)
                || cache.isExpired(cacheKey, minutes)) {
            ApiResponse result = null;
            try {
                Map<String, Object> requestParams = RequestHelper.buildCommonParams();
                requestParams.put("ggid", ggid);
                requestParams.put("pn", pageNum);
                requestParams.put("ps", pageSize);
                result = ApiClient.request(
                        ApiPaths.userTopicListUrl, requestParams, true,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This returns null, while a parse failure below returns the cached list;
            // deliverTopics sends null either way, since hasNewData stays false.
            if (result == null) {
                return null;
            }
            String content = result.Content;
            if (StringUtils.isEmpty(content)) {
                return null;
            }

            try {
                java.lang.reflect.Type type = new TypeToken<List<TopicInfo>>() {
                }.getType();
                fromCacheResult = new GsonBuilder().create()
                        .fromJson(content, type);
                // An empty page is neither cached nor marked as new, but it still becomes the
                // returned list.
                if (fromCacheResult != null
                        && !fromCacheResult.isEmpty()) {
                    hasNewData = true;
                    cache.put(
                            cacheKey, content);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return fromCacheResult;
    }

    protected void deliverTopics(List<TopicInfo> result) {
        super.onPostExecute(result);
        // Example: a fresh non-empty page 3 posts arg1 10013, arg2 3 and the list. A cache-only or
        // failed run for page 3 posts arg1 10014, arg2 3 and null.
        handler.obtainMessage(10012,
                hasNewData == true ? 10013
                        : 10014, pageNum,
                hasNewData == true ? result : null).sendToTarget();
        // Resetting here keeps a reused instance from reporting new data on a later run that found
        // none.
        hasNewData = false;
    }

}
