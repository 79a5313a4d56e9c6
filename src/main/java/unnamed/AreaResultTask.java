/*
 * Posts the stored "ggid" and an areaId to ApiPaths.updateMonthCacheUrl and hands the raw
 * ApiResponse to a Handler. Nothing is parsed: fetchAreaResult returns whatever
 * RequestHelper.requestCached returns, null included. sendResult calls the base onPostExecute
 * before posting it with message code 323, the same code AreaDataTask sends, so a receiver gets
 * both on one what value.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class AreaResultTask extends BaseTask {

    private static CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;
    private String areaId;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAreaResult();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public AreaResultTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    protected ApiResponse fetchAreaResult(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        args.put("area_id", areaId);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.updateMonthCacheUrl, args, false, null);
        return response;
    }

    protected void sendResult(ApiResponse response) {
        super.onPostExecute(response);
        handler.obtainMessage(323, response).sendToTarget();
    }

}
