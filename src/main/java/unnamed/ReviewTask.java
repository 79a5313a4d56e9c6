/*
 * Posts a review under a topic and reports the parsed post to a Handler. doInBackground calls
 * saveReview, which builds the common request parameters and adds the stored ggid, the topic id,
 * reviewId as upid, the book ids, the book names and the URL-encoded text. onPostExecute passes
 * the result to deliverReview, which runs the base post-execute step and then sends message 0x0121
 * with the post as obj, or null on failure.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 书友圈发帖：在话题下发表一条评论，或回复一条评论（reviewId），可附带提到的书（书籍id、书名，逗号分隔）；
 * 返回新发的帖子，失败为null
 */
public class ReviewTask extends BaseTask {

    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private int topicId;
    private String bookIds;
    private String bookNames;
    private String reviewId;
    private String content;

    public ReviewTask(Context context, Handler handler, int topicId, String bookIds, String bookNames,
                      String reviewId, String content) {
        this.context = context;
        this.handler = handler;
        this.topicId = topicId;
        this.bookIds = bookIds;
        this.bookNames = bookNames;
        this.reviewId = reviewId;
        this.content = content;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveReview();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverReview((TopicPost) result);
    }

    protected TopicPost saveReview() {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        map.put("topic_id", topicId);
        map.put("upid", reviewId);
        map.put("book_id", bookIds);
        map.put("book_name", bookNames);
        try {
            // The text is encoded as UTF-8 before it goes into the map; if encoding throws, the
            // request is sent with no content key.
            map.put("content", URLEncoder.encode(content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse response = RequestHelper.requestCachedWithFlag(ApiPaths.saveReviewUrl, map, false, null, true);
        // A null response, an unsuccessful response and unparseable JSON below all map to null, so
        // the handler cannot tell these failures apart.
        if (response == null || !response.Success) {
            return null;
        }
        try {
            return gson.fromJson(response.Content, TopicPost.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverReview(TopicPost post) {
        super.onPostExecute(post);
        handler.obtainMessage(0x0121, post).sendToTarget();
    }
}
