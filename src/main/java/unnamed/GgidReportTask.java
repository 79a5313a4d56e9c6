/*
 * Background task that fetches the reward list for the ggid passed as the first execute argument.
 * Off the UI thread it builds the common parameters plus the ggid, requests giftListUrl through
 * RequestHelper and parses the response Content with Gson. The result, which may be null, reaches
 * the handler as message 1003. Null means no response, an unsuccessful one, empty content or a
 * parse failure.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 按用户ggid获取可领取的活动礼包列表
 */
public class GgidReportTask extends BaseTask<String, Void, List<RewardInfo>> {

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public GgidReportTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<RewardInfo> doInBackground(String... params) {
        // Only params[0] is read; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        return loadGifts(params[0]);
    }

    @Override
    protected void onPostExecute(List<RewardInfo> result) {
        super.onPostExecute(result);
        // The list, possibly null, travels as the message obj with what 1003, so the handler must
        // accept null.
        handler.obtainMessage(1003, result).sendToTarget();
    }

    protected List<RewardInfo> loadGifts(String ggid) {
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put(ApiPaths.paramGgid, ggid);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.giftListUrl, params, false, null);
        if (response == null || !response.Success || StringUtils.isEmpty(response.Content)) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic type List<RewardInfo> at runtime,
            // which a plain class literal can't express.
            Type type = new TypeToken<List<RewardInfo>>() {
            }.getType();
            return gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
