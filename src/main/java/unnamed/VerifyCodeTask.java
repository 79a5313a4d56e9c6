/*
 * Requests an SMS verification code for the mobile number given as the first argument, with the
 * code type fixed at construction. The response, possibly null, is posted as message 21. With no
 * arguments the mobile parameter is sent as an empty string.
 */
package unnamed;

import java.util.Arrays;

import android.os.Handler;

import java.util.Map;

public class VerifyCodeTask extends BaseTask {
    private Handler handler;
    private String type;

    @Override
    protected Object doInBackground(Object[] params) {
        return requestVerifyCode(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public VerifyCodeTask(Handler handler, String type) {
        super();
        this.handler = handler;
        this.type = type;
    }

    protected ApiResponse requestVerifyCode(String... params) {
        String mobile = "";
        if (params != null && params.length > 0)
            mobile = params[0];
        Map<String, Object> reqParams = RequestHelper.buildCommonParams();
        reqParams.put("mobile", mobile);
        reqParams.put("type", type);
        ApiResponse rs = RequestHelper.requestCached(ApiPaths.sendCodeSmsUrl, reqParams, false, null);
        return rs;
    }

    protected void sendResult(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(21, result).sendToTarget();
    }
}
