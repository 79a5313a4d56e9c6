/*
 * Sends a gift request for an app and reports the outcome to a Handler as message 50, with a
 * Boolean as obj. sendGift runs on the caller's thread. It builds the common parameters, adds the
 * app id, the URL-encoded amount and the stored "ggid", then posts true or false from the
 * response's Success flag.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GiftTask {

    private static String TAG = "auf";
    private Context context;
    private Handler handler;

    public GiftTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * params[0] is the app id and params[1] the amount; entries that are not passed are left out
     * of the request.
     */
    public Void sendGift(String... params) {

        Map<String, Object> requestParametersMap = RequestHelper.buildCommonParams();
        if (params != null) {
            if (params.length > 0) {
                requestParametersMap.put("app_id", params[0]);
            }
            if (params.length > 1) {

                try {
                    // UTF-8 is a standard charset on every Java platform, so the catch is not
                    // expected to run.
                    requestParametersMap.put("money",
                            URLEncoder.encode(params[1], "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        requestParametersMap.put("ggid",
                PrefUtil.getString(context, "ggid"));

        ApiResponse result = RequestHelper.requestCached(
                ApiPaths.downApplicationAddGiftUrl, requestParametersMap,
                false, null);
        Logger.debug(TAG, "赠送结果 result：" + result);
        // A null response posts nothing, so the handler gets no message 50 at all in that case.
        if (result == null) {
            return null;
        }
        Logger.debug(TAG, "赠送结果：" + result.Success);
        if (result.Success) {
            handler.obtainMessage(50, true).sendToTarget();
        } else {
            handler.obtainMessage(50, false).sendToTarget();
        }
        return null;
    }

}
