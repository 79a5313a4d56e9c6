/*
 * Fetches a single BookItem3 from the week-topic endpoint in the background and passes it to a
 * Handler as message 1. fetchItem sends the common form with the stored ggid. On a response it
 * parses Content into one BookItem3 with Gson and saves the raw Content in the shared cache under
 * "recommentItem". onPostExecute casts the result to BookItem3 and hands it to deliverItem.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class RecommendItemTask extends BaseTask {

    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public RecommendItemTask(Context context,Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchItem();
    }

    protected BookItem3 fetchItem(Void... params) {
        
        Map<String, Object> formData=RequestHelper.buildCommonParams();
        
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.weekTopicUrl,formData, false, null);
        
        BookItem3 recommendItem=null;
        
        // A null response returns null straight away, before any parsing.
        if(apiResponse==null)
        {
            if(!StringUtils.isEmpty(cache.get("recommentItem")))
            {   
                TypeToken<BookItem3> typeToken = new TypeToken<BookItem3>() {};
                Type type = typeToken.getType();
            }
            return recommendItem;
            
        }else{
            
            try{
                // Unlike the list tasks, the type token is a plain BookItem3, so Content is
                // expected to be a single JSON object, not an array.
                TypeToken<BookItem3> responseType = new TypeToken<BookItem3>() {};
                Type type = responseType.getType();
                
                // A parse exception is caught and printed. The item stays null and nothing is
                // cached, because the put comes after fromJson.
                recommendItem=gson.fromJson(apiResponse.Content, type);
                cache.put("recommentItem", apiResponse.Content);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        return recommendItem;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        deliverItem((BookItem3) result);
    }
    
    /**
     * Runs the base-class hook, then sends the item, which may be null, as message 1.
     */
    protected void deliverItem(BookItem3 result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(1, result).sendToTarget();
    }
}
