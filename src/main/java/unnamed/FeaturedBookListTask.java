/*
 * Retrieves a list of AreaBooks from ApiPaths.myMonthUrl for the user identified by the stored
 * "ggid" and posts it to a Handler as message code 305. fetchFeatured takes no area id, only the
 * common parameters plus ggid. It parses Content as a JSON array of AreaBooks. onPostExecute casts
 * the result unchecked, and sendResult calls the base onPostExecute first.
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

public class FeaturedBookListTask extends BaseTask {

    private static CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchFeatured();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<AreaBooks>) result);
    }

    public FeaturedBookListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<AreaBooks> fetchFeatured(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));

        // Remains null if the request returns nothing or Gson throws, so the handler must accept a
        // null obj.
        List<AreaBooks> list = null;
        ApiResponse response = RequestHelper.requestCached(ApiPaths.myMonthUrl, args, false, null);
        if (response != null) {
            try {
                // The TypeToken keeps AreaBooks as the element type so Gson builds AreaBooks
                // objects rather than generic maps.
                Type listType = new TypeToken<List<AreaBooks>>() {
                }.getType();
                list = gson.fromJson(response.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    protected void sendResult(List<AreaBooks> list) {
        super.onPostExecute(list);
        handler.obtainMessage(305, list).sendToTarget();
    }

}
