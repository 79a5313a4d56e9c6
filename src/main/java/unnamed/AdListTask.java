/*
 * Requests an ad type list with the common parameters plus the stored "ggid", parses it with Gson,
 * and on completion writes values taken from the first entry into the "welcome" preferences.
 * doInBackground calls loadAds and onPostExecute calls logAdTypes, and no handler message is
 * posted, so the outcome shows only in the saved preferences and the log lines. A missing response
 * or a parse failure yields null, which logAdTypes skips.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 广告列表
 *
 *
 */
public class AdListTask extends BaseTask<Void, Void, List<RecommendInfo>> {

    private Context context;
    private Handler handler;
    private static CacheManager cache = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();

    public AdListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<RecommendInfo> doInBackground(Void... params) {
        return loadAds(params);
    }

    @Override
    protected void onPostExecute(List<RecommendInfo> result) {
        logAdTypes(result);
    }

    /**
     * Returns null both when requestCached gives no response and when Content cannot be parsed as
     * a list of RecommendInfo; the exception is only printed.
     */
    protected List<RecommendInfo> loadAds(Void... params) {
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        paramterMap.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.apkadvTypeUrl, paramterMap, false, null);
        if (response != null) {
            try {
                Type type = new TypeToken<List<RecommendInfo>>() {}.getType();
                return gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void logAdTypes(List<RecommendInfo> result) {
        super.onPostExecute(result);
        int type ;
        int recommend=0;
        // A null or empty list leaves the saved preferences untouched, and any exception while
        // reading entries is printed and ends the loop.
        if(result!=null && result.size()>0){
            try {
                for (int i = 0; i < result.size(); i++) {
                    type = result.get(0).Type;
                    recommend=result.get(0).Recommend;
                    Log.e("GetAdTypeUtil", "type:" + type + ",i:" + i + ",text:" + result.get(i).Recommend + ",type:" + result.get(i).Type);
                    PrefUtil.putInt(context, "welcome", "type0", type);
                    PrefUtil.putInt(context, "welcome", "bookself0", recommend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
