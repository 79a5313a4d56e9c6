/*
 * Fetches a list of RecommendItem entries from ApiPaths.pastMonthUrl for the stored "ggid" and
 * posts it to a Handler as message code 321. fetchRecommend adds only ggid to the common
 * parameters and parses Content as a JSON array. It leaves the result null when there is no
 * response or parsing throws. onPostExecute casts the result unchecked, and sendResult runs the
 * base onPostExecute before posting.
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

public class RecommendListTask extends BaseTask {

    private static CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRecommend();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<RecommendItem>) result);
    }

    public RecommendListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<RecommendItem> fetchRecommend(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.pastMonthUrl, args, false, null);

        // Null unless a response arrived and parsed; the handler must accept a null obj.
        List<RecommendItem> list = null;
        if (response != null) {
            try {
                // The TypeToken preserves the RecommendItem element type so Gson builds
                // RecommendItem objects rather than generic maps.
                Type listType = new TypeToken<List<RecommendItem>>() {
                }.getType();
                list = gson.fromJson(response.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    protected void sendResult(List<RecommendItem> list) {
        super.onPostExecute(list);
        handler.obtainMessage(321, list).sendToTarget();
    }

}
