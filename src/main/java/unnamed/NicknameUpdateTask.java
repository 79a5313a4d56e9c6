/*
 * Sends a nickname change for a user id in the background and posts the server response, or null,
 * to the handler as message 10001 when the task ends. doInBackground turns the arguments into
 * strings. runUpdate uses the first as the ggid and the second as the new nickname, and
 * updateNickname builds and sends the request.
 */
package unnamed;

import java.util.Arrays;

import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NicknameUpdateTask extends BaseTask {
    private Handler handler;

    @Override
    protected Object doInBackground(Object[] params) {
        return runUpdate(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public NicknameUpdateTask(Context context,Handler handler) {
        super();
        this.handler = handler;
    }

    protected void sendResult(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(10001, result).sendToTarget();
    }

    protected ApiResponse runUpdate(String... params){
        // Needs at least two arguments; fewer throw ArrayIndexOutOfBoundsException.
        return updateNickname(params[0].toString(), params[1].toString());
    }

    /**
     * 更新用户昵称
     */
    private ApiResponse updateNickname(String ggid, String nickName) {
        Map<String, Object> reqParams = RequestHelper.buildCommonParams();
        reqParams.put("ggid", ggid);
        try {
            // The nickname goes into the parameters URL-encoded as UTF-8; if encoding threw, the
            // key would be left out.
            reqParams.put("newNickName", URLEncoder.encode(nickName, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        ApiResponse rs = RequestHelper.requestCached(ApiPaths.updateNickNameUrl, reqParams, true, null);
        if (rs == null) {
            return null;
        } else {
            return rs;
        }
    }
}
