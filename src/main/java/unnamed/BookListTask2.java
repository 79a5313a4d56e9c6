/*
 * Fetches the chapter list for one numeric bookId from ApiPaths.menuUpdateListUrl, stores it
 * through BookCache and posts it to a Handler as message code 4385. fetchBookList builds the
 * common parameters with the stored "ggid" and "bookid" and parses Content into List<ChapterItem>.
 * It saves that list before returning it. onPostExecute casts the result back, and sendResult runs
 * the base onPostExecute before posting.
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

public class BookListTask2 extends BaseTask {

    private Handler handler;
    private Context context;
    private int bookId;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchBookList();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<ChapterItem>) result);
    }

    public BookListTask2(Context context, int bookId, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.bookId = bookId;
    }

    protected List<ChapterItem> fetchBookList(Void... params) {
        List<ChapterItem> list = null;
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        // bookId goes into the map as a boxed Integer, not a string, since the map holds Objects.
        args.put("bookid", bookId);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.menuUpdateListUrl, args, false, null);
        if (response != null) {
            try {
                Type listType = new TypeToken<List<ChapterItem>>() {
                }.getType();
                String json = response.Content;
                list = gson.fromJson(json, listType);
                // Runs only after fromJson returns; if parsing throws, the cache is left untouched
                // and null is returned.
                BookCache.getInstance(context).save(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    protected void sendResult(List<ChapterItem> list) {
        super.onPostExecute(list);
        handler.obtainMessage(4385, list).sendToTarget();
    }
}
