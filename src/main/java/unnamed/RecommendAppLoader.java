/*
 * Requests the recommended-app list on whatever thread calls request, parses the content into one
 * RecommendInfo and posts it to the handler under the caller's what code. The ggid is read from
 * the default preferences file. The request runs without cache fallback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 推荐应用列表（下载应用送谷粒），在调用线程中同步请求，结果以消息 what 发给 handler
 */
public class RecommendAppLoader {

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public RecommendAppLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void request(int what) {
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        RecommendInfo info = null;
        ApiResponse response = RequestHelper.requestCached(ApiPaths.recommendAppUrl, params, false, null);
        // An unsuccessful response and a Gson failure both leave info null.
        if (response != null && response.Success) {
            try {
                info = gson.fromJson(response.Content, RecommendInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The message is sent in every case, so the receiver gets exactly one reply per call and
        // must handle a null object.
        handler.obtainMessage(what, info).sendToTarget();
    }
}
