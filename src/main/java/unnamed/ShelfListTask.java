/*
 * Fetches the area-category shelf list in the background and delivers it to a Handler as message
 * 289. fetchList posts the common form with the stored ggid to the area-category endpoint. It
 * parses the response Content into List<ShelfItem> with Gson. No cached value is read or written
 * on this path, so every run depends on the request. onPostExecute forwards the list, possibly
 * null, to deliverList.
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

public class ShelfListTask extends BaseTask{
 
    private static CacheManager cache=CacheManager.getInstance();
    
    private Context context;
    private Handler handler;
    private Gson gson=new GsonBuilder().create();
    
    public ShelfListTask(Context context,Handler handler)
    {
        this.context=context;
        this.handler=handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchList();
    }

    protected List<ShelfItem> fetchList(Void... params) {
        
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.areaCategoryUrl,formData, false, null);
        
        // A null response yields a null list without any parsing.
        if(apiResponse==null)
        {
            return null;
        } 
        
        // The anonymous subclass preserves List<ShelfItem> as the runtime type Gson deserializes
        // into.
        TypeToken<List<ShelfItem>> responseType=new TypeToken<List<ShelfItem>>(){};
        
        Type type=responseType.getType();
        
        List<ShelfItem> recommendList=null;
        
        try{
            
            // A malformed Content string throws inside fromJson; the exception is printed and null
            // is returned.
            recommendList=gson.fromJson(apiResponse.Content,type);
            
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return recommendList;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        deliverList((List) result);
    }
    
    /**
     * The base onPostExecute runs before message 289 carries the list to the Handler.
     */
    protected void deliverList(List<ShelfItem> result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(289,result).sendToTarget();
    }
    

}
