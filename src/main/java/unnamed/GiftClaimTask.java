/*
 * Claims one gift and reports the outcome through the handler. doInBackground adds ggid and the
 * gift id (as "id") to the common parameters and calls the gift endpoint. onPostExecute then sends
 * 1004 on success, or 1005 with arg1 taken from the response's ErrorMsg.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * 领取活动礼包: 成功发送 1004(true); 失败发送 1005(false), arg1 为失败原因(0 无此礼包, 1 已领取过, -1 网络错误)
 */
public class GiftClaimTask extends BaseTask<Void, Void, ApiResponse> {

    private Context context;
    private Handler handler;
    private String ggid;
    private String giftId;

    public GiftClaimTask(Context context, Handler handler, String ggid, String giftId) {
        this.context = context;
        this.handler = handler;
        this.ggid = ggid;
        this.giftId = giftId;
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, ggid);
        args.put("id", giftId);
        return RequestHelper.requestCached(ApiPaths.getGiftUrl, args, false, null);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        super.onPostExecute(response);
        if (response != null && response.Success) {
            handler.obtainMessage(1004, true).sendToTarget();
            return;
        }
        Message msg = handler.obtainMessage(1005, false);
        // Stays -1 when the response is null or ErrorMsg does not parse as an int, a null ErrorMsg
        // included; an ErrorMsg of "1" gives arg1 = 1.
        msg.arg1 = -1;
        if (response != null) {
            try {
                msg.arg1 = Integer.parseInt(response.ErrorMsg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        msg.sendToTarget();
    }
}
