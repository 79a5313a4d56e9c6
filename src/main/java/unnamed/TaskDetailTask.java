/*
 * Sends one task id, with the common parameters and the stored "ggid", to the task prize endpoint.
 * It posts the unparsed ApiResponse to a Handler as message 85. The receiver therefore reads
 * Success, Content or ErrorMsg itself, and must handle null when requestCached returns nothing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 按任务 id 请求接口的任务
 */
public class TaskDetailTask extends BaseTask {

    private Context context;
    private Handler handler;
    private String taskId;
    private Gson gson = new GsonBuilder().create();
    private static CacheManager cache = CacheManager.getInstance();

    public TaskDetailTask(Context context, Handler handler, String taskId) {
        this.context = context;
        this.handler = handler;
        this.taskId = taskId;
    }

    protected void deliverResult(ApiResponse result) {
        super.onPostExecute(result);

        handler.obtainMessage(85, result)
                .sendToTarget();
    }

    /**
     * 按任务 id 发起请求并返回接口结果
     */
    protected ApiResponse loadTask(Void... params) {
        ApiResponse response = null;

        Map<String, Object> requestParametersMap = RequestHelper.buildCommonParams();
        requestParametersMap.put(ApiPaths.paramGgid,
                PrefUtil.getString(context, "ggid"));
        requestParametersMap.put("taskid", taskId);
        response = RequestHelper.requestCached(ApiPaths.taskPrizeUrl,
                requestParametersMap, false, null);
        // The response is returned as is; nothing here checks Success.
        return response;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ApiResponse result = loadTask();
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

}
