/*
 * Requests area data for one areaId from ApiPaths.orderAreaUrl and forwards the raw ApiResponse to
 * a Handler. fetchAreaData builds the common parameters and adds the stored "ggid" and "area_id".
 * It also parses Content as AreaData, but the value it returns is the ApiResponse itself, whatever
 * the parse does. onPostExecute casts it to ApiResponse, and sendResult posts it with message code
 * 323, the same code AreaResultTask uses.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AreaDataTask extends BaseTask {

    private static CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;
    private String areaId;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAreaData();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((ApiResponse) result);
    }

    public AreaDataTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    protected ApiResponse fetchAreaData(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(this.context, "ggid"));
        args.put("area_id", areaId);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.orderAreaUrl, args, false, null);

        AreaData data = null;
        if (response != null) {
            try {
                Type listType = new TypeToken<AreaData>() {
                }.getType();
                data = gson.fromJson(response.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the response object, or null when the request yielded none; a parse failure only
        // logs the stack trace and does not change what is returned.
        return response;
    }

    protected void sendResult(ApiResponse response) {
        super.onPostExecute(response);
        handler.obtainMessage(323, response).sendToTarget();
    }

}
