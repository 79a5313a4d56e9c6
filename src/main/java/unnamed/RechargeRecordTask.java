/*
 * Loads one page of recharge history in the background using the common parameters plus page
 * number, page size and ggid. From the worker thread, the total count is posted as message 2002
 * when ErrorMsg is non-empty. onPostExecute then posts the parsed list, or null, as message 2001.
 * When 2002 is sent, it is queued ahead of the 2001 message for the same request.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 充值记录加载线程(分页): 2001 记录列表, 2002 总记录数
 */
public class RechargeRecordTask extends BaseTask<Void, Void, List<RechargeRecord>> {
    private int pageNumber;
    private int pageSize;
    private Context context;
    private Handler handler;

    public RechargeRecordTask(Context context, Handler handler, int pageNumber, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    protected List<RechargeRecord> doInBackground(Void... params) {
        Map<String, Object> options = RequestHelper.buildCommonParams();
        options.put("pn", pageNumber);
        options.put("ps", pageSize);
        options.put("ggid", PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.rechargeRecordUrl, options, false, null);
        // A failed request skips both the count message and parsing, so only 2001 with null
        // follows.
        if (response == null) {
            return null;
        }
        // The total record count travels in ErrorMsg and must be integer text; parseInt throws
        // NumberFormatException for anything else, and this method does not catch it.
        if (response.ErrorMsg != null && !response.ErrorMsg.equals("")) {
            handler.obtainMessage(2002, Integer.parseInt(response.ErrorMsg)).sendToTarget();
        }
        try {
            // A parse error is printed and falls through to return null, so message 2001 then
            // carries null.
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(response.Content, new TypeToken<List<RechargeRecord>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<RechargeRecord> list) {
        super.onPostExecute(list);
        handler.obtainMessage(2001, list).sendToTarget();
    }
}
