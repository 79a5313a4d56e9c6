/*
 * Fetches one page of posts for a topic in the background and delivers it to a Handler as message
 * 337. fetchPosts posts the common form with the stored ggid, pn, ps and topic_id to the
 * review-list endpoint. It parses the response Content into List<TopicPost> with Gson. The topic
 * and page are fixed per instance by the constructor. onPostExecute forwards the list, possibly
 * null, to deliverPosts.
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

public class TopicPostsTask extends BaseTask {

    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    
    private Gson gson = new GsonBuilder().create();
    private int topicId;
    private int pageNumber;
    private int pageSize;

    /**
     * The topic id and the paging values are kept as given; there is no range check on pn or ps.
     */
    public TopicPostsTask(Context context, Handler handler,int topicId,int pn,int ps) {
        this.context = context;
        this.handler = handler;
        this.topicId=topicId;
        this.pageNumber=pn;
        this.pageSize=ps;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPosts();
    }

    protected List<TopicPost> fetchPosts(Void... params) {
        
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        
        formData.put("pn", pageNumber);
        formData.put("ps", pageSize);
        formData.put("topic_id", topicId);
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.reviewListUrl,formData, false, null);
        
        // A null response returns null before any parsing.
        if(apiResponse==null)
        {
            return null;
        }
        
        // The anonymous TypeToken keeps the generic List<TopicPost> type, so Gson builds TopicPost
        // elements.
        TypeToken<List<TopicPost>> typeToken = new TypeToken<List<TopicPost>>() {};
        Type type = typeToken.getType();
        
        List<TopicPost> postList=null;
        try{
            // If fromJson throws, the exception is printed and a null list is delivered.
            postList = gson.fromJson(apiResponse.Content, type);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return postList;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverPosts((List) result);
    }

    /**
     * Calls the base onPostExecute, then sends message 337 with the posts.
     */
    protected void deliverPosts(List<TopicPost> result) {
        super.onPostExecute(result);
        handler.obtainMessage(337, result).sendToTarget();
    }

}
