/*
 * Fetches the user's order-money figure off the calling thread and hands it to a Handler.
 * doInBackground calls fetchInBackground, which calls fetchConsumerCount; that method sends a
 * request with the stored "ggid" and caches the reply content under "consumer_count".
 * onPostExecute then passes the string to deliverCount, which posts it as message 1000.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

/**
 * 
 * 消费记录加载线程
 *
 */
public class ConsumerCountTask extends BaseTask {
    private CacheManager cache = CacheManager.getInstance();
    private Context context;
    private Handler handler;

    public ConsumerCountTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverCount((String) result);
    }

    private String fetchConsumerCount() {
        Map<String, Object> options = RequestHelper.buildCommonParams();
        options.put("ggid", PrefUtil.getString(context, "ggid"));

        ApiResponse response = RequestHelper.requestCached(ApiPaths.userOrderMoneyUrl,
                                                      options, true,
                                                      "consumer_count");
        // A null response skips the cache write and returns null, so message 1000 then carries a
        // null count.
        if (response == null) {
            return null;
        }
        try {
            // A failed cache write is only logged, and the fetched content is still returned.
            cache.put("consumer_count",response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.Content;
    }

    protected void deliverCount(String count) {
        super.onPostExecute(count);
        handler.obtainMessage(1000, count).sendToTarget();
    }

    protected String fetchInBackground(Void ...param) {
        return fetchConsumerCount();
    }
}
