/*
 * Loads a page of audio items for a book in the background. A cached list is posted right away as
 * message 1012, and the final list is posted as 1012 again from onPostExecute. The arguments are
 * book id, page number and page size, in that order. The cache key holds only the book id, so all
 * pages of one book share one entry. A request is made when nothing is cached or the entry is
 * older than the 120 passed to isExpired.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class VoiceInformalTask extends BaseTask {
    private Handler handler;
    private CacheManager cache = CacheManager.getInstance();

    public VoiceInformalTask(Context context, Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadVoiceInformal(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<AudioItem>) result);
    }

    protected List<AudioItem> loadVoiceInformal(String... params) {
        List<AudioItem> audios = null;
        // No separator is used: book id "55" gives "voice_informal55".
        String cacheKey = "voice_informal" + params[0];
        Gson gson = new GsonBuilder().create();
        String content = cache.get(cacheKey);
        if (!StringUtils.isEmpty(content)) {
            audios = gson.fromJson(content, new TypeToken<List<AudioItem>>() {
            }.getType());
            // Posting from doInBackground works because Handler messages can be sent from any
            // thread.
            if (audios != null)
                handler.obtainMessage(1012, audios).sendToTarget();
        }
        // While the cache is fresh, audios keeps the cached list, and onPostExecute posts that
        // same list a second time.
        if (StringUtils.isEmpty(content) || cache.isExpired(cacheKey, 120)) {
            Map<String, Object> reqParams = RequestHelper.buildCommonParams();
            reqParams.put("bookid", params[0]);
            reqParams.put("pn", params[1]);
            reqParams.put("ps", params[2]);
            ApiResponse rs = RequestHelper.requestCached(ApiPaths.bookAudioListUrl, reqParams, true, cacheKey);
            if (rs == null) {
                return null;
            } else {
                // Empty content returns null, so onPostExecute posts null after any cached list.
                if(StringUtils.isEmpty(rs.Content)){
                    return  null;
                }
                try {
                    Type type = new TypeToken<List<AudioItem>>() {
                    }.getType();
                    Gson gson2 = new GsonBuilder().create();
                    audios = gson2.fromJson(rs.Content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The raw response is stored even when Gson failed to parse it.
                    cache.put(cacheKey, rs.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return audios;
    }

    protected void sendResult(List<AudioItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(1012, result).sendToTarget();
    }

}
