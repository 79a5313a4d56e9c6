/*
 * Fetches the detail of one topic in the background and delivers it to a Handler as message 369.
 * fetchTopic posts the common form with the stored ggid and topic_id to the topic-detail endpoint.
 * It parses the response Content into a single TopicItem with Gson. onPostExecute casts the result
 * to TopicItem and hands it to deliverTopic.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class TopicDetailTask extends BaseTask {
    
    private Context context;
    private Handler handler;
    private Gson gson=new GsonBuilder().create();
    private int topicId;
    
    public TopicDetailTask(Context context,Handler handler,int topicId) {
        this.context = context;
        this.handler = handler;
        this.topicId=topicId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return fetchTopic();
    }
    
    protected TopicItem fetchTopic(Void... params) {
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        // topicId is fixed by the constructor, so each task instance asks for exactly one topic.
        formData.put("topic_id", topicId);
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.topicDetailUrl,formData, false, null);
        
        // A null response returns null before any parsing.
        if(apiResponse==null)
        {
            return null;
        }
        
        TypeToken<TopicItem> responseType = new TypeToken<TopicItem>() {};
        
        Type type=responseType.getType();
        
        TopicItem topicItem=null;
        
        try{
            // Content has to be a single JSON object; a parse exception is printed and the result
            // stays null.
            topicItem=gson.fromJson(apiResponse.Content, type);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return topicItem;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        deliverTopic((TopicItem) result);
    }
    
    /**
     * The base-class hook runs first, then the topic, which may be null, goes out as message 369.
     */
    protected void deliverTopic(TopicItem result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(369,result).sendToTarget();
    }
    

}
