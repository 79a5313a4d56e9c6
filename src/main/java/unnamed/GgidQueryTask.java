/*
 * Sends the stored "ggid" to ApiPaths.messageUnreadCountAltUrl and posts the returned string to a
 * Handler as message code 37. fetchGgid short-circuits when no ggid is stored. sendResult runs the
 * base onPostExecute before posting.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class GgidQueryTask extends BaseTask {

    private Handler handler;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchGgid();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((String) result);
    }

    public GgidQueryTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected String fetchGgid(Void... params) {
        try {
            String ggid = PrefUtil.getString(context, "ggid");
            // With no stored ggid it returns "0" without a network call, so the handler gets "0"
            // rather than null.
            if (ggid == null || "".equals(ggid)) return "0";
            Map<String, Object> args = RequestHelper.buildCommonParams();
            args.put("ggid", ggid);
            ApiResponse response = RequestHelper.requestCached(ApiPaths.messageUnreadCountAltUrl, args, false, null);
            // Content is returned whether or not Success is set; null means no response or an
            // exception.
            if (response == null) return null;
            return response.Content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void sendResult(String content) {
        super.onPostExecute(content);
        handler.obtainMessage(37, content).sendToTarget();
    }
}
