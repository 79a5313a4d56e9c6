/*
 * Fetches one AuthorInfo object from the server and hands it to the caller's Handler. The
 * background step builds the common request parameters plus the stored "ggid" preference, requests
 * ApiPaths.discountListUrl without a cache key, and parses the whole response body with Gson. The
 * post-execute step runs the base class hook and then posts the result.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AuthorInfoTask extends BaseTask {
    private static CacheManager cache = CacheManager.getInstance();
    private Gson jsonParser = new GsonBuilder().create();

    private Context context;
    private Handler handler;

    public AuthorInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAuthorInfo();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverAuthorInfo((AuthorInfo) result);
    }

    /**
     * Returns null when the request yields no response or when Gson throws on the body, so the
     * receiver of the message must accept a null object.
     */
    protected AuthorInfo fetchAuthorInfo(Void ...param) {
        Map<String,Object> options = RequestHelper.buildCommonParams();
        options.put(ApiPaths.paramGgid, PrefUtil.getString(context,"ggid"));

        ApiResponse response = RequestHelper.requestCached(ApiPaths.discountListUrl,options,false,null);
        if(response!=null) {
            try {
                Type type = new TypeToken<AuthorInfo>() {}.getType();
                AuthorInfo list = jsonParser.fromJson(response.Content, type);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void deliverAuthorInfo(AuthorInfo authorInfo) {
        super.onPostExecute(authorInfo);
        // Sends message what 289 carrying the parsed object, which may be null.
        handler.obtainMessage(289, authorInfo).sendToTarget();
    }
}
