/*
 * Loads the hot-topic list of BookItem3 in the background and delivers it to a Handler as message
 * 2. fetchList posts the common form plus the stored ggid to the hot-topic endpoint. A successful
 * response is parsed with Gson into List<BookItem3>, and its raw Content is then kept in the
 * shared cache under "recommentHot". onPostExecute hands the result, possibly null, to
 * deliverList.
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

public class RecommendHotTask extends BaseTask {

    /**
     * A static field, so every instance of this task uses the same CacheManager reference.
     */
    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public RecommendHotTask(Context context,Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchList();
    }

    protected List<BookItem3> fetchList(Void... params) {
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.topicHotUrl,formData, false, null);
        
        List<BookItem3> recommendList=null;
        
        // When the request returns null, the method ends with recommendList still null.
        if(apiResponse==null)
        {
            if(!StringUtils.isEmpty(cache.get("recommentHot")))
            {
                TypeToken<BookItem3> typeToken = new TypeToken<BookItem3>() {};
                Type type = typeToken.getType();
            }
        } else{
            
            try{
                TypeToken<List<BookItem3>> responseType = new TypeToken<List<BookItem3>>() {};
                Type type = responseType.getType();
                
                // If fromJson throws, the exception is printed, the list stays null and the cache
                // put is skipped, so only parseable Content is stored.
                recommendList=gson.fromJson(apiResponse.Content, type);
                cache.put("recommentHot", apiResponse.Content);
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
     * Calls the base onPostExecute first, then sends the list on as the obj of message 2.
     */
    protected void deliverList(List<BookItem3> result) {
        super.onPostExecute(result);
        handler.obtainMessage(2, result).sendToTarget();
    }

}
