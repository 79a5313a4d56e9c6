/*
 * Reports a status update for one task id to the server on a background thread. requestTask posts
 * the common form with the stored ggid and taskid through the upload helper, passing no files. The
 * ApiResponse becomes the task result, and onPostExecute passes it only to the base class; no
 * Handler message is sent.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class TaskRequestTask extends BaseTask<Void,Void,Object> {

    private static CacheManager cache=CacheManager.getInstance();
    
    private Context context;
    private Handler handler;
    private Gson gson=new GsonBuilder().create();
    private String taskId;
    
    public TaskRequestTask(Context context,Handler handler,String taskId)
    {
        this.context=context;
        this.handler=handler;
        this.taskId=taskId;
    }
    
    @Override
    protected Object doInBackground(Void... args) {
        // The Void[] is widened to Object[] and cast back. Because it is the same Void[] array,
        // the cast succeeds.
        Object[] params = args;
        return requestTask((java.lang.Void[]) params);
    }
    
    protected Object requestTask(Void... params)
    {
        Map<String, Object> formData=RequestHelper.buildCommonParams();
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        formData.put("taskid", taskId);
        // The null file map means the request carries form fields only.
        ApiResponse apiResponse=RequestHelper.uploadFiles(ApiPaths.updateTaskStatusUrl, formData,null, false, null);
        return apiResponse;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
       super.onPostExecute(result);
    }
    

}
