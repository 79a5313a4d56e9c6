/*
 * Sends a comment addressed by uid on behalf of ggid and reports the new CommentItem to a Handler.
 * doInBackground calls sendComment, which URL-encodes the text, posts it and parses the response.
 * onPostExecute passes the result to deliverComment, which runs the base post-execute step and
 * sends message 10002 with the comment, or with null.
 */
package unnamed;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 发表评论：评论一个话题，或回复一条评论（uid 为话题id或评论id），返回新评论
 */
public class SendCommentTask extends BaseTask {

    private Gson gson = new GsonBuilder().create();
    private Handler handler;
    private String uid;
    private String content;
    private String ggid;

    public SendCommentTask(String uid, String content, String ggid, Handler handler) {
        this.uid = uid;
        this.content = content;
        this.ggid = ggid;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendComment();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverComment((CommentItem) result);
    }

    protected CommentItem sendComment() {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put("ggid", ggid);
        map.put("uid", uid);
        try {
            // If UTF-8 encoding throws, the content key is left out of the request.
            map.put("content", URLEncoder.encode(content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse response = RequestHelper.requestCachedWithFlag(ApiPaths.addCommentUrl, map, false, null, true);
        // A transport failure, a server error and an unparseable body all yield null.
        if (response == null || !response.Success) {
            return null;
        }
        try {
            return gson.fromJson(response.Content, CommentItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverComment(CommentItem comment) {
        super.onPostExecute(comment);
        handler.obtainMessage(10002, comment).sendToTarget();
    }
}
