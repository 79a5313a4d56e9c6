/*
 * Signs in for one date. doInBackground sends params[0] as the date, along with the stored ggid,
 * without caching. onPostExecute sends message 1001 with the response, which may be null, when a
 * Handler was given.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 签到日历上签到某一天(今天签到或补签以前的日子)
 */
public class SignTask extends BaseTask<String, Void, ApiResponse> {

    private Context context;
    private Handler handler;

    public SignTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected ApiResponse doInBackground(String... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        // Exactly one date string is required; an empty params array throws here.
        args.put("date", params[0]);
        return RequestHelper.requestCached(ApiPaths.signDateUrl, args, false, null);
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        super.onPostExecute(result);
        if (handler != null) {
            handler.obtainMessage(1001, result).sendToTarget();
        }
    }
}
