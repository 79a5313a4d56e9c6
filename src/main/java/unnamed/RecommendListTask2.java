/*
 * Loads a list of BookInfo for one of several list kinds, cache first, and delivers it to a
 * Handler as message 18. fetchList maps the type field to a cache key and parses any cached JSON.
 * It returns that cached list when the network was unavailable at construction or when the entry
 * is younger than the timeout. Otherwise it posts to the position-picture endpoint with actiontype
 * set to type. A parsed response replaces both the returned list and the cached JSON.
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

public class RecommendListTask2 extends BaseTask {

    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private AppConfig network;
    private boolean cacheEnabled;
    /**
     * Selects the cache key in fetchList and is also sent to the server as actiontype.
     */
    private int type;
    
    public RecommendListTask2(Context context,Handler handler, int type) {
        this.context = context;
        this.handler = handler;
        this.type=type;
        this.network = AppConfig.getInstance();
        // Network availability is captured once, when the task is built, not when it runs.
        this.cacheEnabled = network.isNetworkAvailable();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchList();
    }

    protected List<BookInfo> fetchList(Void... params) {
        
        String cacheId="recomment";
        
        // Type 1 maps to "rank_top", 2 to "found_top" and 3 to "found_week"; any other value, such
        // as 0 or 7, keeps "recomment".
        switch(type){
            case 1:
                cacheId="rank_top";
                break;
            case 2:
                cacheId="found_top";
                break;
            case 3:
                cacheId="found_week";
                break;
        }
        
        String result = cache.get(cacheId);
        
        List<BookInfo> recommendList=null;
        
        if (!StringUtils.isEmpty(result)) {
            
            TypeToken<List<BookInfo>> responseType = new TypeToken<List<BookInfo>>() {
            };
            Type type = responseType.getType();
            try {
                // A parse failure is printed and leaves recommendList null, so the early returns
                // below would then yield null.
                recommendList = gson.fromJson(result, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        // Offline at construction, the cached list is returned as is, even if it has expired.
        if (!cacheEnabled) {
            return recommendList;
        }

        // Passed to cache.isExpired with cacheId; a fresh entry skips the network request.
        int cacheTimeout = 30;

        if (!cache.isExpired(cacheId, cacheTimeout)) {
            return recommendList;
        }
        
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        
        // Here type is the int field: the Type locals named type exist only inside their own
        // blocks.
        formData.put("actiontype", type);
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.positionPictureUrl,formData, false, null);
        
        // With no response, recommendList still holds the list parsed from the cache earlier, so
        // stale data is returned instead of null.
        if(apiResponse==null)
        {
            if(!StringUtils.isEmpty(cache.get(cacheId)))
            {
                TypeToken<BookItem3> responseType = new TypeToken<BookItem3>() {
                };
                Type type = responseType.getType();
            }
        }else{
            
            try{
                
                TypeToken<List<BookInfo>> responseType = new TypeToken<List<BookInfo>>() {
                };
                Type type = responseType.getType();
                
                // If fromJson throws, the assignment never happens, so the cached list is still
                // returned and the old cache entry is kept.
                recommendList=gson.fromJson(apiResponse.Content, type);
                cache.put(cacheId, apiResponse.Content);
                
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        return recommendList;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        deliverList((List) result);
    }
    
    /**
     * The base onPostExecute runs before message 18 is sent with the list.
     */
    protected void deliverList(List<BookInfo> items)
    {
        super.onPostExecute(items);
        handler.obtainMessage(18, items).sendToTarget();
    }
    

}
