/*
 * Fetches the activity banner list from activityUrl with the common parameters and the stored
 * "ggid", parses it into BannerInfo objects, and hands the list to the handler as message 337.
 * loadAlbums does the request and the parse, and showAlbums runs after it and posts whatever came
 * back, null included.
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

public class AlbumListTask extends BaseTask<Void, Void, List<BannerInfo>> {

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public AlbumListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<BannerInfo> doInBackground(Void... params) {
        return loadAlbums(params);
    }

    @Override
    protected void onPostExecute(List<BannerInfo> result) {
        showAlbums(result);
    }

    /**
     * A null response and malformed Content both lead to a null return, so whoever receives
     * message 337 must accept a null list.
     */
    protected List<BannerInfo> loadAlbums(Void... params) {
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        paramterMap.put(ApiPaths.paramGgid,PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.activityUrl, paramterMap, false, null);
        if (response != null) {
            try {
                Type type = new TypeToken<List<BannerInfo>>(){}.getType();
                return gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void showAlbums(List<BannerInfo> result) {
        super.onPostExecute(result);
        handler.obtainMessage(337, result).sendToTarget();
    }
}
