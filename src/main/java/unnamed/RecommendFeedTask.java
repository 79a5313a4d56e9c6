/*
 * Fetches a list of BookItem3 from the join-topic endpoint in the background and delivers it to a
 * Handler as message 4. fetchList builds the common form with the stored ggid and sends the
 * request. It parses the response Content with Gson and then stores the raw Content in the shared
 * cache under "recommentFeed". onPostExecute passes the list, which may be null, to deliverList.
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

public class RecommendFeedTask extends BaseTask {

    /**
     * Static, so all instances share one CacheManager reference.
     */
    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public RecommendFeedTask(Context context,Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchList();
    }

    protected List<BookItem3> fetchList(Void... params) {
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        
        formData.put(ApiPaths.paramGgid,PrefUtil.getString(context, "ggid"));
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.joinTopicUrl,formData, false, null);
        
        // The anonymous TypeToken subclass keeps the generic List<BookItem3> type, which Gson
        // needs to build typed elements rather than generic maps.
        TypeToken<List<BookItem3>> responseType = new TypeToken<List<BookItem3>>() {
        };
        Type type = responseType.getType();
        
        List<BookItem3> recommendList=null;
        
        if(apiResponse==null)
        {
            if(!StringUtils.isEmpty(cache.get("recommentFeed")))
            {
                
                type=new TypeToken<BookItem3>(){}.getType();
                
                return recommendList;
            }
        }else{
            
            // Content is cached only after Gson parses it without throwing. A parse failure is
            // printed and leaves the list null and the cache unchanged.
            try{
                
                recommendList=gson.fromJson(apiResponse.Content, type);
                cache.put("recommentFeed", apiResponse.Content);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        return recommendList;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverList((List) result);
    }

    /**
     * The base-class onPostExecute runs before the Handler message is sent.
     */
    protected void deliverList(List<BookItem3> result) {
        super.onPostExecute(result);
        handler.obtainMessage(4, result).sendToTarget();
    }

}
