/*
 * Logs in with a name and password and posts the ApiResponse to a Handler as message code 1000.
 * loginInBackground passes the first two String arguments to login as login_name and login_pwd.
 * login sends them to ApiPaths.loginNewUrl with the key "ggid". On success with non-empty Content,
 * it stores Content as the "ggid" preference and sets the "sdk" flag to false.
 */
package unnamed;

import java.util.Arrays;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class PasswordLoginTask extends BaseTask {

    private CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return loginInBackground(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public PasswordLoginTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private ApiResponse login(final String userName, final String pass) {
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put("login_name", userName);
        params.put("login_pwd", pass);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.loginNewUrl, params, false, "ggid");
        if (response == null) return null;

        // A failed or empty response leaves the stored ggid unchanged but is still returned and
        // posted to the handler.
        if (response.Success && !StringUtils.isEmpty(response.Content)) {
            PrefUtil.putString(context, "ggid", response.Content);
            AppPaths.getInstance(context).putBoolean("sdk", false);
        }
        return response;
    }

    protected ApiResponse loginInBackground(String... urls) {
        // Needs at least two arguments; with fewer, the index access throws before any request is
        // made.
        return login(urls[0].toString(), urls[1].toString());
    }

    protected void sendResult(ApiResponse response) {
        super.onPostExecute(response);
        handler.obtainMessage(1000, response).sendToTarget();
    }
}
