/*
 * Fetches one page of ranked books in the background and hands the parsed list to the handler.
 * doInBackground builds the common parameters plus ggid, sort key, page index and page size. It
 * then requests the rank URL without cache fallback and parses the content as a list of BookInfo.
 * onPostExecute posts message 537 with that list, which is null on any failure.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 榜单书籍列表任务：按榜单的排序关键字分页获取书籍
 */
public class RankListTask extends BaseTask {

    private Context context;
    private Handler handler;
    private String sortKey;
    private int pageIndex;
    private int pageSize;
    private Gson gson = new GsonBuilder().create();

    public RankListTask(Context context, Handler handler, String sortKey, int pageIndex, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.sortKey = sortKey;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRankBooks();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Message 537 is sent even when result is null, so the receiver must treat null as a
        // failed or unparsable load.
        handler.obtainMessage(537, result).sendToTarget();
    }

    protected List<BookInfo> loadRankBooks() {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        args.put("sort", sortKey);
        args.put("pn", pageIndex);
        args.put("ps", pageSize);

        // Cache fallback is off (false, null), so a network failure yields null here rather than
        // stored content.
        ApiResponse response = RequestHelper.requestCached(ApiPaths.newRankUrl, args, false, null);
        // An unsuccessful response is dropped without reading its content.
        if (response == null || !response.Success) {
            return null;
        }
        List<BookInfo> list = null;
        try {
            // The anonymous TypeToken subclass captures the generic List<BookInfo> type that Gson
            // needs; a plain class literal would lose the element type.
            Type listType = new TypeToken<List<BookInfo>>() {
            }.getType();
            list = gson.fromJson(response.Content, listType);
        } catch (Exception e) {
            // A parse error leaves list null, which then reaches the handler the same way as a
            // network failure.
            e.printStackTrace();
        }
        return list;
    }
}
