/*
 * Uses raw BaseTask types, so params arrive as Objects. The request and the delivery are split
 * into protected methods, which doInBackground and onPostExecute call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 投推荐票：execute(书籍id, 票数)，用掉用户的推荐票。
 * 结果 10001 (ApiResponse)：ErrorMsg 为 no_commend（票不足）、recommend_true（成功，Content 的 commend_num 为投出的票数）或 recommend_error
 */
public class CommendTask extends BaseTask {

    private Context context;
    private Handler handler;

    public CommendTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Both params must be Integer, or the casts throw ClassCastException.
        return commend((Integer) params[0], (Integer) params[1]);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

    protected ApiResponse commend(int bookId, int number) {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        // ggid is read from preferences at call time.
        map.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        map.put(ApiPaths.paramBookId, bookId);
        map.put("num", number);
        return RequestHelper.requestCachedWithFlag(ApiPaths.commendUrl, map, false, null, true);
    }

    protected void deliverResult(ApiResponse result) {
        // super.onPostExecute is called here instead of in onPostExecute. Whatever the request
        // returned, null included, is sent as the message obj.
        super.onPostExecute(result);
        handler.obtainMessage(10001, result).sendToTarget();
    }
}
