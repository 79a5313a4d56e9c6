/*
 * Loads the audiobook area data as a ListenArea. It reads the "listen_area" cache entry first.
 * When the network was available at construction and the entry has passed 1440 minutes, it then
 * requests the data from the server. A non-null response replaces both the returned value and the
 * cached text. The result is posted to the Handler as message 307 through deliverResult once
 * doInBackground has finished.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 听书
 */
public class ListenAreaTask extends BaseTask {

    private Context context;

    private Handler handler;

    private Gson gson = new GsonBuilder().create();

    /**
     * Static, so every instance shares the one CacheManager obtained when the class is loaded.
     */
    private static CacheManager cache = CacheManager.getInstance();

    private boolean useNetwork;

    public ListenAreaTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The network state is captured here, not when the task runs.
        this.useNetwork = AppConfig.getInstance().isNetworkAvailable();
    }

    protected void deliverResult(ListenArea result) {
        super.onPostExecute(result);
        handler.obtainMessage(307, result)
                .sendToTarget();
    }

    /**
     * 加载听书专区数据：先读缓存，缓存过期后再从网络加载
     */
    protected ListenArea loadListenArea(Void... params) {
        ListenArea result = null;
        String resultCache = cache.get("listen_area");

        // 1.先从缓存中加载
        if (!StringUtils.isEmpty(resultCache)) {
            try {
                Type type = new TypeToken<ListenArea>() {
                }.getType();
                result = gson.fromJson(resultCache, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 2.再从网络中加载
        boolean blCanLoad = false;
        // Offline, the cached value (or null) is returned without checking expiry.
        if (!useNetwork) {
            return result;
        }
        // 1440 minutes is one day; until then, the parsed cache is the only source.
        blCanLoad = cache.isExpired("listen_area", 1440);
        if (blCanLoad) {
            Map<String, Object> requestParametersMap = RequestHelper.buildCommonParams();
            requestParametersMap.put(ApiPaths.paramGgid,
                    PrefUtil.getString(context, "ggid"));
            ApiResponse response = RequestHelper
                    .requestCached(ApiPaths.audioListUrl,
                            requestParametersMap, false, null);
            // If parsing the response fails, result keeps the cached value; the caching step below
            // does not depend on parsing.
            if (response != null) {
                try {
                    Type type = new TypeToken<ListenArea>() {
                    }.getType();
                    result = gson.fromJson(response.Content, type);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Caching needs only a non-null response, not a successful parse.
            if (response != null) {
                try {
                    cache.put("listen_area",
                            response.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ListenArea result = loadListenArea();
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ListenArea) result);
    }
}
