/*
 * Sends the user id and ggid given to the constructor to the support-topic endpoint in the
 * background and reports the outcome to the handler. Success posts 1003, a failure whose ErrorMsg
 * is "is_hit" posts 1004, and any other failure or a null response posts 1005. The arguments
 * passed to execute are not used.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class UserRequestTask extends BaseTask {
    private Handler handler;
    private String userId;
    private String ggid;

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public UserRequestTask(Context context, Handler handler, String userId, String ggid) {
        super();
        this.handler = handler;
        this.userId = userId;
        this.ggid = ggid;
    }

    protected ApiResponse sendRequest(Void... p) {
        Map<String, Object> reqParams = RequestHelper.buildCommonParams();
        reqParams.put("ggid", ggid);
        reqParams.put("uid", userId);
        ApiResponse rs = RequestHelper.requestCached(ApiPaths.supportTopicUrl, reqParams, true, null);
        return rs;
    }

    protected void sendResult(ApiResponse result) {
        super.onPostExecute(result);
        if (result == null) {
            handler.obtainMessage(1005, result).sendToTarget();
        } else if (result.Success) {
            handler.obtainMessage(1003, result).sendToTarget();
        } else {
            if (!result.Success) {
                // Matches "is_hit" exactly and case-sensitively; every other error message falls
                // through to 1005.
                if (result.ErrorMsg.equals("is_hit")) {
                    handler.obtainMessage(1004, result).sendToTarget();
                } else {
                    handler.obtainMessage(1005, result).sendToTarget();
                }
            }
        }
    }

}
