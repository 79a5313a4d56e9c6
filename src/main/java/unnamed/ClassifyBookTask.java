/*
 * Loads one page of books filtered by the given type ids, status, order and word-sum values. When
 * the server gives no response, it falls back to a locally cached copy of the last good response
 * for the same filters and page. The constructor fixes every filter, the background step builds
 * the request and the cache key from them, and the post-execute step posts the list to the
 * Handler.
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

/**
 * 分类之后的图书列表，对应接口：书城TAB下面栏目数据接口
 */
public class ClassifyBookTask extends BaseTask {
    private static CacheManager cache = CacheManager.getInstance();
    private Gson jsonParser = new GsonBuilder().create();

    private Context context;
    private Handler handler;

    private String ftypeId;
    private String stypeId;
    private String bookStatus;
    private String order;
    private String wordSum;
    /**
     * Sent as "ps"; the constructor takes the page number before the page size, so the argument
     * order matters.
     */
    private int pageSize;
    private int pageNumber;

    public ClassifyBookTask(Context context, Handler handler, String ftypeId, String stypeId, String bookStatus, String order, String wordSum,
            int pageNumber, int pageSize) {
        this.context = context;
        this.handler = handler;

        this.ftypeId = ftypeId;
        this.stypeId = stypeId;
        this.bookStatus = bookStatus;
        this.order = order;
        this.wordSum = wordSum;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadClassifyBooks();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverList((List<BookInfo>) result);
    }

    protected List<BookInfo> loadClassifyBooks(Void ...param) {
        Map<String,Object> options = RequestHelper.buildCommonParams();
        options.put(ApiPaths.paramGgid, PrefUtil.getString(context,"ggid"));
        options.put("ftype_id",ftypeId);
        options.put("stype_id",stypeId);
        options.put("book_status",bookStatus);
        options.put("order",order);
        options.put("wordsum",wordSum);
        options.put("ps",pageSize);
        options.put("pn",pageNumber);

        // The key lists page size before page number. For example, ftypeId "3", stypeId "12",
        // bookStatus "1", order "2", wordSum "0", size 20 and page 1 give
        // "classify_book_store_3_12_1_2_0_20_1". A null filter appears as the text "null".
        String cacheKey = "classify_book_store_"+ftypeId+"_"+stypeId+"_"+bookStatus+"_"+order+"_"+wordSum+"_"+pageSize+"_"+pageNumber;
        List<BookInfo> list = null;
        ApiResponse response = RequestHelper.requestCached(ApiPaths.bookStoreUrl,options,false,null);
        if(response!=null) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {}.getType();
                list = jsonParser.fromJson(response.Content, type);
                // Runs only after a successful parse, because a Gson exception jumps past it. A
                // body that fails to parse leaves the old cache entry in place, and the method
                // returns null.
                cache.put(cacheKey,response.Content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String cachedResponse = cache.get(cacheKey);
            if (!StringUtils.isEmpty(cachedResponse)) {
                Type type = new TypeToken<List<BookInfo>>() {}.getType();
                // This parse sits outside any try, so a malformed cached entry throws out of the
                // method instead of yielding null.
                list = jsonParser.fromJson(cachedResponse, type);
            }
        }
        return list;
    }

    protected void deliverList(List<BookInfo> list) {
        super.onPostExecute(list);
        // Posts what 25 with the list, which is null when neither the server nor the cache gave a
        // usable body.
        handler.obtainMessage(25, list).sendToTarget();
    }
}
