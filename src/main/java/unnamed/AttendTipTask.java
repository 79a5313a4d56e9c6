/*
 * Fetches the sign-in tip text for the stored ggid off the main thread and hands it to the Handler
 * as message 1013. The request may use the cache under the key attend_tip. A successful reply is
 * written back to CacheManager under that same key.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

/**
 * 加载签到/福利提示文字
 */
public class AttendTipTask extends BaseTask<Void, Void, String> {

    private Context context;
    private Handler handler;

    public AttendTipTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.signTipUrl, args, true, "attend_tip");
        // On a null or failed response the task returns null, so the Handler still gets message
        // 1013, but with a null object.
        if (response == null || !response.Success) {
            return null;
        }
        try {
            CacheManager.getInstance().put("attend_tip", response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.Content;
    }

    @Override
    protected void onPostExecute(String tip) {
        super.onPostExecute(tip);
        handler.obtainMessage(1013, tip).sendToTarget();
    }
}
