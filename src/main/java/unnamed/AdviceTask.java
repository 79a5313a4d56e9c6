/*
 * Fetches the list of store notices in the background and posts it to the given handler as message
 * 1002. doInBackground adds the saved ggid to the common parameters, calls
 * RequestHelper.requestCached and parses the response Content as a JSON array of MessageInfo. The
 * result sent is null when the request fails or the content cannot be parsed.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 加载书城滚动公告(type 为 url 打开网页, down 打开合作应用下载)
 */
public class AdviceTask extends BaseTask<Void, Void, List<MessageInfo>> {

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public AdviceTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<MessageInfo> doInBackground(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.adviceListUrl, args, false, null);
        if (response == null || !response.Success) {
            return null;
        }
        try {
            // The TypeToken keeps the generic List<MessageInfo> type for Gson, which List.class
            // alone would lose.
            return gson.fromJson(response.Content, new TypeToken<List<MessageInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<MessageInfo> result) {
        super.onPostExecute(result);
        // Sent even when result is null, so the code handling 1002 has to accept a null obj.
        handler.obtainMessage(1002, result).sendToTarget();
    }
}
