/*
 * Requests the download-recommend list with the common parameters plus "delcache" set to "1",
 * parses it into BookItem2 objects, and posts the result to the handler as message 1001.
 * fetchChapters performs the request and the parse, and showChapters forwards the outcome.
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

public class ChapterListTask extends BaseTask<Void, Void, List<BookItem2>> {

    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    /**
     * Only the handler is kept, since the request in fetchChapters needs no context.
     */
    public ChapterListTask(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected List<BookItem2> doInBackground(Void... movies) {
        return fetchChapters(movies);
    }

    @Override
    protected void onPostExecute(List<BookItem2> result) {
        showChapters(result);
    }

    protected List<BookItem2> fetchChapters(Void... movies) {
        List<BookItem2> result = null;
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put("delcache", "1");
        ApiResponse response = RequestHelper.requestCached(ApiPaths.downRecommendUrl, params, false, null);
        if (response == null) {
            return null;
        }
        Type type = new TypeToken<List<BookItem2>>() {}.getType();
        // A parse failure is printed and leaves result null, the same value returned when no
        // response arrived.
        try {
            result = gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showChapters(List<BookItem2> result) {
        super.onPostExecute(result);
        handler.obtainMessage(1001, result)
                .sendToTarget();
    }
}
