/*
 * Fetches one page of topics in the background and delivers it to a Handler as message 305.
 * fetchList posts the common form with pn, ps and the stored ggid to the topic-list endpoint. It
 * parses the response Content into List<TopicItem> with Gson. The page values come from the
 * constructor, so each page needs a new task instance. onPostExecute forwards the list, possibly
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

public class TopicPageTask extends BaseTask {

    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    
    private Gson gson = new GsonBuilder().create();
    private int pageNumber;
    private int pageSize;
    
    /**
     * pn and ps are stored as pageNumber and pageSize and sent unchanged as the "pn" and "ps" form
     * fields.
     */
    public TopicPageTask(Context context, Handler handler,int pn,int ps) {
        this.context = context;
        this.pageNumber=pn;
        this.pageSize=ps;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchList();
    }

    protected List<TopicItem> fetchList(Void... params) {
        
        Map<String, Object> formData =RequestHelper.buildCommonParams();
        formData.put("pn", pageNumber);
        formData.put("ps", pageSize);
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        
        ApiResponse apiResponse=RequestHelper.requestCached(ApiPaths.topicListUrl,formData, false, null);
        
        // A null response returns null without parsing, which the Handler receives the same way as
        // a failed parse.
        if(apiResponse==null)
        {
            return null;
        }
        
        TypeToken<List<TopicItem>> typeToken = new TypeToken<List<TopicItem>>() {};
        Type type = typeToken.getType();
        
        List<TopicItem> topicList=null;
        // A malformed Content string makes fromJson throw; the exception is printed and topicList
        // stays null.
        try{
            topicList = gson.fromJson(apiResponse.Content, type);
        }catch(Exception e){
            e.printStackTrace();
        }

        return topicList;
    }

    @Override
    protected void onPostExecute(Object result) {
        
        deliverList((List) result);
    }

    /**
     * The base onPostExecute runs before message 305 delivers the page.
     */
    protected void deliverList(List<TopicItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(305, result).sendToTarget();
    }

}
