/*
 * Loads a book's fan ranking in the background, parses it into RankItem entries and posts them to
 * the handler as message 1002. The request uses a per-book cache key, and with useCache true a
 * failed request can be answered from content cached under that key. After a successful parse the
 * content is written back under the same key, so a later failure can fall back to it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 加载书籍的粉丝榜(打赏最多的读者)
 */
public class RelatedBookLoadTask extends BaseTask {

    private Context context;

    private Handler handler;

    private int bookId;

    private Gson gson = new GsonBuilder().create();

    public RelatedBookLoadTask(Context context, Handler handler, int bookId) {
        this.context = context;
        this.handler = handler;
        this.bookId = bookId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFanRank();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast matches what loadFanRank returns; deliverResult runs the base onPostExecute and
        // then posts message 1002, even for a null list.
        deliverResult((List<RankItem>) result);
    }

    protected List<RankItem> loadFanRank() {
        // e.g. book 42 uses the key fan_rank_42.
        String cacheKey = "fan_rank_" + bookId;
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        params.put("bookid", bookId);

        ApiResponse response = RequestHelper.requestCached(ApiPaths.fanRankUrl, params, true, cacheKey);
        // Empty content is treated like a failure, so an empty body is neither parsed nor cached.
        if (response == null || !response.Success || StringUtils.isEmpty(response.Content)) {
            return null;
        }
        List<RankItem> rankList = null;
        try {
            Type type = new TypeToken<List<RankItem>>() {
            }.getType();
            rankList = gson.fromJson(response.Content, type);
            // The content is stored only after fromJson succeeds, so unparsable text never enters
            // the cache; content that itself came from the cache is written back unchanged.
            CacheManager.getInstance().put(cacheKey, response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rankList;
    }

    protected void deliverResult(List<RankItem> rankList) {
        super.onPostExecute(rankList);
        handler.obtainMessage(1002, rankList).sendToTarget();
    }
}
