/*
 * Background task that asks the server for the recharge record count and posts the raw response
 * content to the handler as message 1000. The ggid is read from the default preferences file. The
 * request runs without cache fallback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 充值记录总数加载线程: 1000 记录数文字
 */
public class RechargeCountTask extends BaseTask<Void, Void, String> {
    private Context context;
    private Handler handler;

    public RechargeCountTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> options = RequestHelper.buildCommonParams();
        options.put("ggid", PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.rechargeCountUrl, options, false, null);
        // A failed request returns null, which still reaches the handler; for a non-null response,
        // Content is passed through without checking Success.
        if (response == null) {
            return null;
        }
        return response.Content;
    }

    @Override
    protected void onPostExecute(String count) {
        super.onPostExecute(count);
        handler.obtainMessage(1000, count).sendToTarget();
    }
}
