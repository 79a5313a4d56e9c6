/*
 * Submits user feedback: params[0] is the suggestion text, params[1] the mobile number and an
 * optional params[2] a log, all sent with the common parameters and the stored "ggid". The result
 * is null when no response came back, false when the reply reports failure and true on success,
 * and it is posted to the handler as message 1001. A successful submission that carried a log also
 * deletes the cache file and clears the CacheManager.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 建议反馈提交异步任务
 * 
 */
public class SearchSuggestTask extends BaseTask<String, Void, Boolean> {

    private Context context;
    private Handler handler;
    private CacheManager cache = CacheManager.getInstance();

    public SearchSuggestTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return submitSuggest(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected Boolean submitSuggest(String... params) {
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        try {
            // Suggestion and log are URL-encoded as UTF-8 while the mobile number is sent as
            // given, and params must hold at least two entries for the params[1] read to succeed.
            paramterMap.put("suggest", URLEncoder.encode(params[0], "utf-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        paramterMap.put("mobile", params[1]);
        if (params.length > 2) {
            try {
                paramterMap.put("log",
                        URLEncoder.encode(params[2], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        paramterMap.put("ggid",
                PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(
                ApiPaths.suggestionUrl, paramterMap, false, null);
        if (response == null) {
            return null;
        }
        if (response.Success) {
            try {
                // Only a submission that carried a non-null log clears the cache, deleting the
                // file at cacheDir plus cacheFileName when the directory and file exist; an
                // exception here is printed, and true is still returned.
                if (params.length > 2 && params[2] != null) {
                    File file = new File(CacheManager.cacheDir);
                    if (file.exists()) {
                        File file1 = new File(CacheManager.cacheDir
                            + CacheManager.cacheFileName);
                        if(file1.exists()){
                            file1.delete();
                        }
                    }
                    CacheManager.getInstance().clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        handler.obtainMessage(1001, result)
                .sendToTarget();
    }
}
