/*
 * Supplies the header list for the found page, reading the JSON cached under "found_head" and
 * refreshing it from monthPicUrl when isExpired reports the entry stale for a window of 30. New
 * content that parses replaces the cached list and overwrites the cache, and a missing response
 * leaves the cached list in place. The result, possibly null, is posted to the handler as message
 * 33.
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
 * 发现页面头部请求
 * 
 */
public class FoundListTask extends BaseTask<Void, Void, List<BookInfo>> {

    private Context context;
    private Handler handler;
    private static CacheManager cache = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();

    public FoundListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<BookInfo> doInBackground(Void... params) {
        return loadFoundList(params);
    }

    @Override
    protected void onPostExecute(List<BookInfo> result) {
        showFoundList(result);
    }

    protected List<BookInfo> loadFoundList(Void... params) {
        List<BookInfo> foundList = null;
        String foundListStr = cache.get("found_head");
        if (!StringUtils.isEmpty(foundListStr)) {
            try {
                Type type = new TypeToken<List<MonthArea>>() {}.getType();
                // A parse failure is printed and leaves foundList null, which the network step may
                // still replace.
                foundList = gson.fromJson(foundListStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cache.isExpired("found_head", 30)) {
            Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
            paramterMap.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
            ApiResponse response = RequestHelper.requestCached(ApiPaths.monthPicUrl, paramterMap, false, null);
            if (response != null) {
                try {
                    Type type = new TypeToken<List<MonthArea>>() {}.getType();
                    // cache.put runs only if fromJson succeeded, so content that fails to parse
                    // never replaces the cached text.
                    foundList = gson.fromJson(response.Content, type);
                    cache.put("found_head",response.Content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if(!StringUtils.isEmpty(cache.get("found_head"))) {
                    new TypeToken<BookItem3>() {}.getType();
                }
            }
        }
        return foundList;
    }

    /**
     * Posts the list even when it is null, so receivers of message 33 must handle a missing list.
     */
    protected void showFoundList(List<BookInfo> foundList) {
        super.onPostExecute(foundList);
        handler.obtainMessage(33, foundList)
                .sendToTarget();
    }
}
