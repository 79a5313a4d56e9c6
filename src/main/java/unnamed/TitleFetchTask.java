/*
 * Fetches an activity alert through requestCachedWithFlag with the common parameters and the
 * stored "ggid", reads the "Title" field from the JSON reply, and posts it to the handler as
 * message 41.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 标题请求任务
 *
 */
public class TitleFetchTask extends BaseTask<Void, Void, String> {

    private Context context;
    private Handler handler;
    CacheManager cache = CacheManager.getInstance();
    Gson gson = new GsonBuilder().create();

    public TitleFetchTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... movies) {
        return fetchTitle(movies);
    }

    @Override
    protected void onPostExecute(String result) {
        showTitle(result);
    }

    protected String fetchTitle(Void... params) {
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        // Any exception, a null response or a reply without a "Title" key among them, is printed
        // and makes the method return null, which is still posted as message 41.
        try {
            paramterMap.put("ggid", PrefUtil.getString(context, "ggid"));
            ApiResponse response = RequestHelper.requestCachedWithFlag(ApiPaths.activityAlertUrl, paramterMap, false, null,true);
            JSONObject obj = new JSONObject(response.Content);
            return obj.getString("Title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void showTitle(String result) {
        super.onPostExecute(result);
        handler.obtainMessage(41, result).sendToTarget();
    }
}
