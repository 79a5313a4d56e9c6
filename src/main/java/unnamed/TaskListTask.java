/*
 * Loads the task list as groups of TaskItem lists. It parses the "task_list" cache entry first,
 * then, when the network was available at construction, always requests a fresh copy. A non-null
 * response is parsed and cached, and a null response makes it read the cache again. The final list
 * goes to the Handler as message 81 through deliverResult after doInBackground returns. No expiry
 * check limits how often the request runs.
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

/**
 * 任务列表加载任务
 */
public class TaskListTask extends BaseTask {

    private Context context;

    private Handler handler;

    private Gson gson = new GsonBuilder().create();

    private static CacheManager cache = CacheManager.getInstance();

    private boolean useNetwork;

    public TaskListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The network state is captured here, not when the task runs.
        this.useNetwork = AppConfig.getInstance().isNetworkAvailable();
    }

    protected void deliverResult(List<List<TaskItem>> result) {
        super.onPostExecute(result);
        handler.obtainMessage(81, result)
                .sendToTarget();
    }

    /**
     * 先读缓存，再从网络刷新任务列表
     */
    protected List<List<TaskItem>> loadTaskList(Void... params) {
        List<List<TaskItem>> result = null;
        String resultCache = cache.get("task_list");

        // 1.先从缓存中加载
        if (!StringUtils.isEmpty(resultCache)) {
            try {
                Type type = new TypeToken<List<List<TaskItem>>>() {
                }.getType();
                result = gson.fromJson(resultCache, type);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 2.再从网络中加载
        if (!useNetwork) {
            // Offline, the cached list (or null) is the result.
            return result;
        }

        Map<String, Object> requestParametersMap = RequestHelper.buildCommonParams();
        requestParametersMap.put(ApiPaths.paramGgid,
                PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.taskListUrl,
                requestParametersMap, false, null);

        // Example: with a cached list and a non-null response, the response replaces the cached
        // list in the result.
        if (response != null) {

            try {
                Type type = new TypeToken<List<List<TaskItem>>>() {
                }.getType();
                result = gson.fromJson(response.Content, type);
                // put runs only after fromJson succeeds, so a body that fails to parse is neither
                // returned nor cached, and result keeps the cached value.
                cache.put("task_list", response.Content);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 没数据，从缓存中加载
            resultCache = cache.get("task_list");
            // This reads the same entry parsed in step 1, so it yields the same list unless the
            // entry changed in between.
            if (!StringUtils.isEmpty(resultCache)) {
                Type type = new TypeToken<List<List<TaskItem>>>() {
                }.getType();
                result = gson.fromJson(resultCache, type);
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<List<TaskItem>> result = loadTaskList();
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List<List<TaskItem>>) result);
    }
}
