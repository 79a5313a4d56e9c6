/*
 * Performs a login keyed by an open id and a login type, stores the returned ggid and posts the
 * ApiResponse to a Handler as message code 1001. setLoginInfo must be called before the task runs,
 * because loginInBackground ignores its arguments and login reads only the two fields. On any
 * non-null response, Content is written to the "ggid" preference and the "sdk" flag is set to
 * true.
 */
package unnamed;

import java.util.Arrays;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

@Deprecated
public class QqLoginTask extends BaseTask {

    private CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;
    private String openId;
    private String loginType;

    @Override
    protected Object doInBackground(Object[] params) {
        return loginInBackground(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public QqLoginTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Fills the two fields that login sends as "open_id" and "sdklogintype".
     */
    public void setLoginInfo(String openId, String sdklogintype) {
        this.openId = openId;
        this.loginType = sdklogintype;
    }

    private ApiResponse login() {
        // Returns null without a request only when both fields are null; if just one is set, the
        // request goes out with the other as null.
        if (openId == null && loginType == null) return null;
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put("open_id", openId);
        params.put("sdklogintype", loginType);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.qqLoginUrl, params, false, "ggid");
        if (response == null) return null;

        // Written whenever a response exists, regardless of Success or empty Content.
        PrefUtil.putString(context, "ggid", response.Content);
        AppPaths.getInstance(context).putBoolean("sdk", true);
        Log.i("qqlogin", "ggid-->" + response.Content);
        return response;
    }

    protected ApiResponse loginInBackground(String... urls) {
        return login();
    }

    protected void sendResult(ApiResponse response) {
        super.onPostExecute(response);
        handler.obtainMessage(1001, response).sendToTarget();
    }
}
