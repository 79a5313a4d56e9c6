/*
 * Sends an id and an int type to the topic-praise endpoint in the background and passes the raw
 * ApiResponse to a Handler as message 353. fetchResult adds the stored ggid to the common form
 * along with the two values. No parsing happens here, so the Handler receives the response, or
 * null, unchanged.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class TypedIdRequestTask extends BaseTask {

    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private String itemId;
    /**
     * Sent as the "type" form field next to itemId, which is sent as "id".
     */
    private int itemType;
    
    public TypedIdRequestTask(Context context,Handler handler,String itemId,int itemType) {
        this.context = context;
        this.handler = handler;
        this.itemId=itemId;
        this.itemType=itemType;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return fetchResult();
    }
    
    protected ApiResponse fetchResult(Void... params) {
        Map<String,Object> formData=RequestHelper.buildCommonParams();
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        formData.put("id", itemId);
        formData.put("type", itemType);
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.topicPraiseUrl,formData, false, null);
        
        return apiResponse;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((ApiResponse) result);
    }
    
    /**
     * The base-class hook runs before message 353 carries the result.
     */
    protected void deliverResult(ApiResponse result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(353,result).sendToTarget();
    }
    

}
