/*
 * Posts a reply to a topic in the background, either as an uploaded voice file or as text,
 * depending on which constructor built the task. doInBackground calls postTopic, which adds
 * topic_id, ggid and upid to the common parameters and sends them. postTopic then parses the
 * response Content with Gson into a BookItem3. onPostExecute hands that result, which may be null,
 * to deliverResult, and deliverResult posts it to the handler as message 10004.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TopicPostTask extends BaseTask {
    private Gson gson = new Gson();
    private String content;
    private File voiceFile;
    private Handler handler;
    private String topicId;
    private String ggid;
    private String upid;

    public TopicPostTask(Handler handler,String topicId, String ggid,File voiceFile) {

        this.handler = handler;
        this.topicId = topicId;
        this.ggid = ggid;
        this.voiceFile = voiceFile;

    }
    /**
     * The text constructor leaves voiceFile null, which sends postTopic down the text request
     * path; the voice constructor leaves content and upid null.
     */
    public TopicPostTask(Handler handler,String topicId, String ggid,String content, String upid) {

        this.handler = handler;
        this.topicId = topicId;
        this.ggid = ggid;
        this.content = content;
        this.upid = upid;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        return postTopic();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((BookItem3) result);
    }

    protected BookItem3 postTopic(Void... params) {

        Map<String, Object> commonParams = RequestHelper.buildCommonParams();
        commonParams.put("topic_id", topicId);
        commonParams.put("ggid", ggid);
        commonParams.put("upid", upid);

        Map<String, File> files = new HashMap<>();
        // The "voice" entry is added even when voiceFile is null, but the map is used only on the
        // upload path.
        files.put("voice", voiceFile);

        try {
            if (content != null) {
                // Content is URL-encoded as UTF-8 before it goes into the form; when content is
                // null the key is left out, while upid is always put, even as null.
                commonParams.put("content", URLEncoder.encode(content, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse resp = voiceFile != null
                ? RequestHelper.uploadFiles(ApiPaths.saveReviewUrl, commonParams, files, false, null)
                : RequestHelper.requestCachedWithFlag(ApiPaths.saveReviewUrl, commonParams, false, null, true);
        // A null response makes the task deliver null as message.obj with what 10004.
        if(resp==null){
            System.out.println("xxxxxxxx");
            return null;
        }
        return gson.fromJson(resp.Content, BookItem3.class);
    }

    protected void deliverResult(BookItem3 result) {
        super.onPostExecute(result);
        handler.obtainMessage(10004, result)
                .sendToTarget();
    }
}
