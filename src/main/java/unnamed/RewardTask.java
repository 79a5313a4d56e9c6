/*
 * Sends a reward of amount for bookId on behalf of ggid and reports the outcome to a Handler.
 * reward builds the request and returns the raw response. deliverResult sends message 1004 when
 * the server refused with no_money, and otherwise message 1003 carrying a Boolean.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 打赏作者：从用户的谷粒中付出 amount 打赏给书籍 bookId。
 * 结果：1003 (Boolean 是否成功)，1004 余额不足
 */
public class RewardTask extends BaseTask {

    private Handler handler;
    private int bookId;
    private int amount;
    private String ggid;

    public RewardTask(Context context, Handler handler, int bookId, int amount, String ggid) {
        this.handler = handler;
        this.bookId = bookId;
        this.amount = amount;
        this.ggid = ggid;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return reward();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

    protected ApiResponse reward() {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put(ApiPaths.paramGgid, ggid);
        map.put(ApiPaths.paramBookId, bookId);
        map.put("money", amount);
        return RequestHelper.requestCachedWithFlag(ApiPaths.rewardUrl, map, false, null, true);
    }

    protected void deliverResult(ApiResponse result) {
        super.onPostExecute(result);
        // A null response, or any other error text, falls to 1003 with false. For example,
        // ErrorMsg timeout gives 1003 with false, and no_money gives 1004.
        if (result != null && !result.Success && "no_money".equals(result.ErrorMsg)) {
            handler.obtainMessage(1004).sendToTarget();
        } else {
            handler.obtainMessage(1003, result != null && result.Success).sendToTarget();
        }
    }
}
