/*
 * Loads one page of comments for a user, preferring the server and falling back to the last stored
 * response for that user and page. loadCommentList requests the page. parseComments turns JSON
 * text into a list and gives null for empty text or a parse error. loadCachedComments applies that
 * parser to the stored copy. Whatever comes out is posted to the Handler.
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

/**
 * 评论列表
 */
public class CommentListTask extends BaseTask {
    private CacheManager cache = CacheManager.getInstance();
    private Gson jsonParser = new GsonBuilder().create();

    private Handler handler;
    private String userId;
    private int pageSize;
    private int pageNumber;
    private Context context;

    public CommentListTask(Context context, Handler handler, String userId, int pageNumber, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.userId = userId;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCommentList();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverList((List<CommentItem>) result);
    }


    protected List<CommentItem> loadCommentList(String ...param) {
        // Page size is not part of the key, so user "42" on page 3 always maps to
        // "42_comment_list_3", whatever the size.
        String cacheKey = userId + "_comment_list_" + pageNumber;
        Map<String,Object> options = RequestHelper.buildCommonParams();
        options.put("ggid", PrefUtil.getString(context,"ggid"));
        options.put("pn",pageNumber);
        options.put("ps",pageSize);
        options.put("uid",userId);

        ApiResponse response = RequestHelper.requestCachedWithFlag(ApiPaths.topicCommentListUrl, options, true, cacheKey,true);
        if (response == null) {
            return loadCachedComments(cacheKey);
        } else if (!response.Success || response.Content == null || response.Content.equals("")) {
            return loadCachedComments(cacheKey);
        } else {
            List<CommentItem> list = null;
            try {
                list = parseComments(response.Content);
                if (list != null) {
                    try {
                        // Only a non-null parse result replaces the stored copy, so a body that
                        // does not parse never overwrites the last good one.
                        cache.put(cacheKey, response.Content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return list;
                }
                if (list == null) {
                    // Reached when the body parses to null, for example the JSON text "null". In
                    // that case the stored copy is tried instead.
                    return parseComments(cache.get(cacheKey));
                }
            } catch (Exception e) {
                // Any other exception, for example a runtime error from the cache, ends with
                // whatever list holds at that moment.
                e.printStackTrace();
            }
            return list;
        }
    }

    private List<CommentItem> loadCachedComments(String cacheKey) {
        String cachedResponse = cache.get(cacheKey);
        List<CommentItem> commentList = parseComments(cachedResponse);
        return commentList;
    }

    private List<CommentItem> parseComments(String jsonContent) {
        // Null or empty text yields null rather than an exception, so callers need only a null
        // check.
        if (jsonContent == null || jsonContent.equals("")) {
            return null;
        }
        try {
            Type type = new TypeToken<List<CommentItem>>() {}.getType();
            List<CommentItem> list = jsonParser.fromJson(jsonContent, type);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverList(List<CommentItem> list) {
        super.onPostExecute(list);
        // Posts what 1001 with the list, or null when neither the server nor the cache gave a
        // usable body.
        handler.obtainMessage(1001,list).sendToTarget();
    }
}
