/*
 * Loads the store page list, starting from the JSON cached under "store_list" and asking
 * firstBookUrl for a fresh copy when isExpired reports the entry stale for a window of 30. Fresh
 * content that parses replaces both the returned list and the cached text, while a failed request
 * falls back to the cached list. The list, null when neither source gave one, is posted as message
 * 35.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 商店页面请求
 * 
 */
public class StoreListTask extends BaseTask<Void, Void, List<StoreInfo>> {

    private Context context;
    private Handler handler;
    private static CacheManager cache = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();

    public StoreListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<StoreInfo> doInBackground(Void... params) {
        return loadStoreList(params);
    }

    @Override
    protected void onPostExecute(List<StoreInfo> result) {
        showStoreList(result);
    }

    protected List<StoreInfo> loadStoreList(Void... params) {
        List<StoreInfo> studyList = null;
        // An empty or missing cache entry skips parsing, so the method then depends on the network
        // step alone.
        String studyListStr = cache.get("store_list");
        if (!StringUtils.isEmpty(studyListStr)) {
            try {
                Type type = new TypeToken<List<StoreInfo>>() {}.getType();
                studyList = gson.fromJson(studyListStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cache.isExpired("store_list", 30)) {
            Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
            paramterMap.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
            ApiResponse response = RequestHelper.requestCached(ApiPaths.firstBookUrl, paramterMap, false, null);
            if (response != null) {
                try {
                    Type type = new TypeToken<List<StoreInfo>>() {}.getType();
                    studyList = gson.fromJson(response.Content, type);
                    // Comes after fromJson so that content which fails to parse is never cached.
                    cache.put("store_list",response.Content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return studyList;
    }

    protected void showStoreList(List<StoreInfo> studyList) {
        super.onPostExecute(studyList);
        handler.obtainMessage(35, studyList).sendToTarget();
    }
}
