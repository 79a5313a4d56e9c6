/*
 * Fetches the recommended book list in the background. doInBackground calls fetchRecommendations,
 * which requests the list through RequestHelper.requestCached. A response is parsed and its raw
 * content saved under the "recomment" key, and with no response the method falls back to that
 * saved copy. onPostExecute then sends the list, or null, to the handler as message 39.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RecommendTask extends BaseTask {

    private Gson gson = new GsonBuilder().create();
    private Handler handler;
    private Context context;
    /**
     * Static, so every task instance shares the same cache instance.
     */
    private static CacheManager cache = CacheManager.getInstance();

    public RecommendTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        return fetchRecommendations();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    // 获取推荐
    protected List<BookInfo> fetchRecommendations(Void... params) {
        Map<String, Object> commonParams = RequestHelper.buildCommonParams();
        List<BookInfo> items = null;
        commonParams.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse resp = RequestHelper.requestCached(ApiPaths.bookselfListUrl, commonParams, false, null);
        if (resp != null) {
            try{
                Type type_RecommentBook = new TypeToken<List<BookInfo>>() {
                }.getType();
                // If parsing throws, items stays null and the response is not saved.
                items = gson.fromJson(resp.Content, type_RecommentBook);
                cache.put("recomment", resp.Content);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Used only when there was no response at all; an empty or missing entry leaves the
            // result null.
            String content = cache.get("recomment");
            if(!StringUtils.isEmpty(content)){
                Type type_RecommentBook = new TypeToken<List<BookInfo>>(){}.getType();
                items = gson.fromJson(content, type_RecommentBook);
            }
        }
        return items;
    }

    protected void deliverResult(List<BookInfo> result) {
        super.onPostExecute(result);
        handler.obtainMessage(39, result).sendToTarget();// 发送
    }
}
