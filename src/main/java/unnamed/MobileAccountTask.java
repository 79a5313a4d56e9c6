/*
 * Posts mobile, code and an optional login_pwd to the given url in the background, then sends the
 * ApiResponse to the handler as message 22.
 */
package unnamed;

import android.os.Handler;

import java.util.Map;

/**
 * 手机号注册、绑定手机号的异步任务：把手机号、短信验证码（注册时还有密码）提交到 url
 */
public class MobileAccountTask extends BaseTask<String, Void, ApiResponse> {
    private Handler handler;
    private String url;

    /**
     * @param url ApiPaths.registerUrl 或 ApiPaths.bindPhoneUrl
     */
    public MobileAccountTask(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    /**
     * @param params 手机号、验证码，注册时还有密码
     */
    @Override
    protected ApiResponse doInBackground(String... params) {
        Map<String, Object> reqParams = RequestHelper.buildCommonParams();
        reqParams.put("mobile", params[0]);
        reqParams.put("code", params[1]);
        // A third argument is sent as login_pwd only when present, so a call with just phone and
        // code sends no password.
        if (params.length > 2) {
            reqParams.put("login_pwd", params[2]);
        }
        return RequestHelper.requestCached(url, reqParams, false, null);
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        super.onPostExecute(result);
        // The result is sent even when null, so the handler must cope with a failed request.
        handler.obtainMessage(22, result).sendToTarget();
    }
}
