/*
 * Submits a topic for a book, either as an uploaded voice recording or as text. The constructor
 * that is used decides which. requestVoice builds the parameters and picks a plain request when
 * there is no file, or a multipart upload otherwise. The response is parsed into a TopicInfo, and
 * onPostExecute passes it to postResult, which posts it to the handler as message 10004.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VoiceTask extends BaseTask {
    private Handler handler;
    private Gson jsonParser = new Gson();
    private String bookId;
    private String ggid;
    private File voiceFile;
    /**
     * Each constructor sets either voiceFile or content; the other stays null.
     */
    private String content;

    @Override
    protected Object doInBackground(Object... params) {

        return this.requestVoice();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.postResult((TopicInfo) result);
    }

    public VoiceTask(Handler handler, String bookId, String ggid, File voiceFile) {
        this.handler = handler;
        this.bookId = bookId;
        this.ggid = ggid;
        this.voiceFile = voiceFile;
    }

    public VoiceTask(Handler handler, String bookId, String ggid, String content) {
        this.handler = handler;
        this.bookId = bookId;
        this.ggid = ggid;
        this.content = content;
    }

    protected TopicInfo requestVoice(Void... params) {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put("bookid", bookId);
        map.put("ggid", ggid);

        Map<String, File> postFileList = new HashMap<String, File>();
        // The file map is filled even when voiceFile is null, but it is used only by the upload
        // branch.
        postFileList.put("voice", voiceFile);
        try {
            // A null content is sent as an empty string, so the voice-only constructor still sends
            // a content parameter.
            map.put("content", URLEncoder.encode(content == null ? "" : content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null voiceFile selects the plain request with its final flag set to true; otherwise
        // the file is sent as "voice" in a multipart upload.
        ApiResponse response = voiceFile == null ? RequestHelper.requestCachedWithFlag(ApiPaths.addTopicUrl, map,
                false, null, true) : RequestHelper.uploadFiles(ApiPaths.addTopicUrl, map, postFileList, false, null);

        if (response == null) {
            System.out.println("xxxxxxxx");
            // A missing response posts a 10004 message with null as its result.
            return null;
        }

        // No Success or empty-content check is made here; the content goes straight to Gson.
        return (TopicInfo) jsonParser.fromJson(response.Content, TopicInfo.class);

    }

    protected void postResult(TopicInfo result) {
        super.onPostExecute(result);
        handler.obtainMessage(10004, result).sendToTarget();
    }
}
