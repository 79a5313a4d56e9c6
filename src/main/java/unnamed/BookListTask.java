/*
 * Fetches a list of books for the user whose id is stored under the "ggid" preference and hands
 * the parsed list to a Handler. doInBackground runs loadBooks off the main thread. onPostExecute
 * then passes the result to deliverResult, which posts message 305 with the list as obj.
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
 * 书籍列表任务
 */
public class BookListTask extends BaseTask {

    private Context context;

    private Handler handler;

    private Gson gson = new GsonBuilder().create();

    public BookListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected void deliverResult(List<BookInfo> result) {
        super.onPostExecute(result);
        // Receivers must read msg.obj as a List<BookInfo> that may be null when the request or the
        // parsing failed.
        handler.obtainMessage(305, result).sendToTarget();
    }

    /**
     * 请求书籍列表
     */
    protected List<BookInfo> loadBooks(Void... params) {
        List<BookInfo> result = null;

        Map<String, Object> requestParametersMap = RequestHelper.buildCommonParams();
        requestParametersMap.put(ApiPaths.paramGgid,
                PrefUtil.getString(context, "ggid"));

        ApiResponse response = RequestHelper.requestCached(ApiPaths.addSignBookUrl,
                requestParametersMap, false, null);

        // A null response skips parsing, so the handler receives null.
        if (response != null) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // Parse errors are printed and swallowed, so a malformed body also ends as a null
                // result.
                result = gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<BookInfo> result = loadBooks();
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List<BookInfo>) result);
    }
}
