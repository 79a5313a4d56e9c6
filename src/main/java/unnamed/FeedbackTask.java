/*
 * Submits a text message to ApiPaths.addMessageUrl and posts the server's reply content to a
 * Handler as message code 34. doInBackground copies its Object params into a String[].
 * submitFeedback expects the message text first and a "desggid" value second, and sends them with
 * the ggid given to the constructor. It returns Content only on a successful response.
 */
package unnamed;

import java.util.Arrays;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FeedbackTask extends BaseTask {

    private Handler handler;
    private String ggid;

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        return submitFeedback(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((String) result);
    }

    public FeedbackTask(String ggid, Handler handler) {
        this.handler = handler;
        this.ggid = ggid;
    }

    protected String submitFeedback(String... params) {
        // With fewer than two arguments no request is made and the result is null.
        if ((params == null) || (params.length < 2)) return null;

        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put("ggid", ggid);
        try {
            // The text is URL-encoded as UTF-8 before it goes into the parameter map.
            args.put("content", URLEncoder.encode(params[0], "utf-8"));
            args.put("desggid", params[1]);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        ApiResponse response = RequestHelper.requestCachedWithFlag(ApiPaths.addMessageUrl, args, false, null, true);
        if (response == null) return null;

        // A response with Success false yields null, the same as no response at all.
        if (response.Success) {
            return response.Content;
        }

        return null;
    }

    protected void sendResult(String content) {
        super.onPostExecute(content);
        handler.obtainMessage(34, content).sendToTarget();
    }
}
