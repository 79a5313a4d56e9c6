package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads books related to one book id and sends them to the handler as message 3. A cache entry
 * that has not expired is returned directly. An expired one is sent at once as message 3 before
 * the network request, so the handler can get message 3 twice for one run. The network result is
 * saved under "book_related_list_<bookId>" only when it has at least one book.
 */
public class RelatedBooksTask extends BaseTask {
    private Gson gson = new GsonBuilder().create();
    private Handler handler;
    private int bookId;
    private CacheManager cache = CacheManager.getInstance();
    public RelatedBooksTask(Context context, Handler handler, int bookId) {
        this.bookId = bookId;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRelatedBooks();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    /**
     * 这里没有直接从网络取值，要根据情况
     * */
    protected List<BookInfo> fetchRelatedBooks(Void... params) {
        String cacheKey = "book_related_list_"+bookId;
        String content = cache.get(cacheKey);
        List<BookInfo> relatedBooks = new ArrayList<>();
        if(!StringUtils.isEmpty(content)){
            try{
                Type type = new TypeToken<List<BookInfo>>(){}.getType();
                relatedBooks =  gson.fromJson(content, type);

                // isExpired is checked after parsing, so an unparsable cache entry skips both the
                // early return and the early message.
                boolean cur = cache.isExpired(cacheKey, 120);

                if(!cur){//读取缓存的情况
                    return relatedBooks;
                }else//加载网络的情况
                    handler.obtainMessage(3,relatedBooks).sendToTarget();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        Map<String, Object> commonParams = RequestHelper.buildCommonParams();
        commonParams.put("bookid", bookId);
        // The cache key is also passed to requestCached along with the request.
        ApiResponse resp = RequestHelper.requestCached(
                ApiPaths.relatedBookUrl, commonParams, true, cacheKey);
        // A failed request delivers null, even if a stale list was already sent.
        if(resp == null){
            return null;
        }
        try{
            Type type = new TypeToken<List<BookInfo>>(){}.getType();
            // If parsing throws, relatedBooks keeps whatever came from the cache, or the initial
            // empty list.
            relatedBooks = gson.fromJson(resp.Content, type);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Empty or null results are not cached, so the next run tries the network again.
            if(relatedBooks != null && !relatedBooks.isEmpty()){
                cache.put(cacheKey, resp.Content);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return relatedBooks;
    }

    protected void deliverResult(List<BookInfo> relatedBooks) {
        super.onPostExecute(relatedBooks);
        handler.obtainMessage(3,
                relatedBooks).sendToTarget();// 发送
    }
}
