/*
 * Loads the plugin list, preferring a cached copy, and posts the parsed ArrayList<PlugItem> to a
 * Handler as message code 32. fetchPlugins reads "plugin_list_3.6" from CacheManager unless
 * isExpired reports it past the 24 * 60 limit; otherwise it fetches ApiPaths.pluginIndexUrl. It
 * then parses the content and, only for a fresh download, writes it back under the same key. The
 * message is sent from inside fetchPlugins, so the task's own result is always null and sendResult
 * only calls the base onPostExecute.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class PluginListTask extends BaseTask {

    private static final String TAG = "aux";

    private Handler handler;
    private CacheManager config = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPlugins();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((Void) result);
    }

    public PluginListTask(Handler handler) {
        this.handler = handler;
    }

    protected Void fetchPlugins(Void... params) {
        try {
            String content = "";
            boolean isUpdate = false;
            // The cache is read only while the entry is not expired; an expired entry leaves
            // content empty and forces a network fetch.
            if (!config.isExpired("plugin_list_3.6", 24 * 60)) {
                content = config.get("plugin_list_3.6");
            }
            if (StringUtils.isEmpty(content)) {
                Map<String, Object> args = RequestHelper.buildCommonParams();
                ApiResponse response = RequestHelper.requestCached(ApiPaths.pluginIndexUrl, args, false, "plugin_list_3.6");
                if (response == null) return null;
                content = response.Content;
                // Marks the content as freshly downloaded so it is written to the cache after
                // parsing, and not rewritten when it came from the cache.
                isUpdate = true;
            }
            Logger.debug(TAG, "content:" + content + ";ArrayList<PluginInfo>:" + new ArrayList<FontItem>());
            // Empty content, from the cache or the network, means nothing is parsed and no message
            // is posted; a Gson failure likewise skips both the cache write and the message.
            if (!StringUtils.isEmpty(content)) {
                ArrayList<PlugItem> pluginInfos = gson.fromJson(content, new TypeToken<ArrayList<PlugItem>>() {
                }.getType());
                if (isUpdate) {
                    try {
                        // A write failure is only logged; the parsed list is still sent.
                        config.put("plugin_list_3.6", content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Logger.debug(TAG, "handler:" + handler + ";pluginInfos:" + pluginInfos);
                // Posted before the method returns, so the handler gets the list even though the
                // task result is null.
                handler.obtainMessage(
                        32, pluginInfos)
                        .sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void sendResult(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
