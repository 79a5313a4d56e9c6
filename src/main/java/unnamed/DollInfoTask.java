/*
 * Fetches the current account's doll list and delivers it to a Handler as a message. The
 * background step first reads a cached JSON string keyed by the stored ggid. If the cache is
 * unavailable or a refresh was requested, it requests the list from the server and caches the
 * reply. The JSON is then parsed into DollInfo objects. The post-execute step passes the resulting
 * list, which may be null, to the Handler.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class DollInfoTask extends BaseTask {

    private Context context;
    private Handler handler;
    private CacheManager cache = CacheManager.getInstance();
    /**
     * When true, any cached copy is ignored, so the list is fetched from the server and re-cached.
     */
    private boolean refresh = false;

    public DollInfoTask(Context context, Handler handler, boolean refresh){
        this.context = context;
        this.handler = handler;
        this.refresh = refresh;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf throws ArrayStoreException if any parameter is not a String.
        return loadDollInfo(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<DollInfo>) result);
    }

    protected List<DollInfo> loadDollInfo(String... params){
        List<DollInfo> dollInfos = null;
        // The key includes the stored ggid, so each account's list is cached separately.
        String cacheKey = "doll_info_" + PrefUtil.getString(context, "ggid");
        String content = "";
        try {
            // A cache read error is only logged; content stays empty, so the code falls through to
            // the network request.
            if (!cache.isExpired(cacheKey, 24*60) && !refresh)
                content = cache.get(cacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(content)) {
            Map<String, Object> reqParams = RequestHelper.buildCommonParams();
            String ggid = PrefUtil.getString(context, "ggid");
            reqParams.put("ggid", ggid);
            ApiResponse rs = RequestHelper.requestCached(ApiPaths.userDollListUrl, reqParams, false, null);
            // A null response ends the task with a null result and leaves the cache unchanged.
            if (rs == null){
                return null;
            }else{
                content = rs.Content;
                try {
                    cache.put(cacheKey, content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<DollInfo>>(){}.getType();
            // A parse failure is logged, and null is returned.
            dollInfos = gson.fromJson(content, type);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return dollInfos;
    }

    protected void sendResult(List<DollInfo> result) {
        super.onPostExecute(result);
        // Message code 10001 carries the list to the handler's thread.
        handler.obtainMessage(10001, result).sendToTarget();
    }
}
