/*
 * Fetches one page of MessageItem entries from ApiPaths.messageListUrl and posts it to a Handler
 * as message code 35. doInBackground converts its arguments to Integer[]. fetchPagedList sends the
 * first as "pn" and the second as "ps" along with the stored "ggid". It then rewrites one literal
 * substring in the JSON text and parses the result into List<MessageItem>.
 */
package unnamed;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class PagedListTask extends BaseTask {

    private Handler handler;
    private Context context;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        // Arguments must be Integers; anything else makes Arrays.copyOf throw ArrayStoreException.
        return fetchPagedList(Arrays.copyOf(params, params.length, Integer[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<MessageItem>) result);
    }

    public PagedListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<MessageItem> fetchPagedList(Integer... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put("ggid", PrefUtil.getString(context, "ggid"));
        // At least two arguments are required; with fewer, this indexing throws
        // ArrayIndexOutOfBoundsException outside the try block.
        args.put("pn", params[0]);
        args.put("ps", params[1]);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.messageListUrl, args, false, null);

        if (response == null) return null;
        try {
            String json = response.Content;
            // The replacement runs on the raw JSON text, so it reaches keys and values alike; a
            // null Content throws here, lands in the catch and yields null.
            json = json.replace("书虫", "快看");
            Type listType = new TypeToken<List<MessageItem>>() {
            }.getType();
            return gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void sendResult(List<MessageItem> list) {
        super.onPostExecute(list);
        handler.obtainMessage(35, list).sendToTarget();
    }
}
