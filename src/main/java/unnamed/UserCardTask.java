/*
 * Loads another user's card for the id given as the first argument: image, name, level, counts,
 * audio list and last read book. Results are posted as message 36. A non-empty cached copy is
 * posted first. The server is asked only when nothing was cached or the entry has expired, so an
 * expired entry can produce two messages. The request carries both the current user's stored ggid
 * and the requested card id.
 */
package unnamed;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他人的用户名片任务
 */
public class UserCardTask extends BaseTask {
    private Context context;
    private CacheManager cache = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();
    private Handler handler;

    public UserCardTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    protected Void loadUserCard(String... params) {
        boolean needRequest = false;
        // One entry per requested user, for example id "88" gives "usercard_88".
        String cacheKey = "usercard_" + params[0];
        String content = cache.get(cacheKey);
        if (content != null && !StringUtils.isEmpty(content)) {
            UserCardInfo card = parseUserCard(content);
            handler.obtainMessage(36, card).sendToTarget();
        } else {
            needRequest = true;
        }
        // The age limit is 24*60. Any exception in the request block is logged, and no further
        // message is posted.
        if (needRequest || cache.isExpired(cacheKey, 24 * 60)) {
            Map<String, Object> reqParams = RequestHelper.buildCommonParams();
            String ggid = PrefUtil.getString(context, "ggid");
            reqParams.put("ggid", ggid);
            reqParams.put("usercardggid", params[0]);
            try {
                ApiResponse rs = RequestHelper.requestCached(ApiPaths.audioUserCardUrl, reqParams, false, null);
                if (rs == null) {
                    // A failed request posts 36 with null even when a cached card was already
                    // posted.
                    handler.obtainMessage(36, null).sendToTarget();
                    return null;
                } else {
                    UserCardInfo card = parseUserCard(rs.Content);
                    if (card != null) {
                        // The raw response text is cached, not the parsed card.
                        cache.put(cacheKey, rs.Content);
                    }
                    handler.obtainMessage(36, card).sendToTarget();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Always returns null; results reach the handler only through the messages posted in
        // loadUserCard.
        return loadUserCard(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Copies only the keys that are present, so missing keys keep UserCardInfo's defaults. A
     * JSONException is logged and the partly filled card is still returned, so the result is never
     * null.
     */
    private UserCardInfo parseUserCard(String content) {
        UserCardInfo card = new UserCardInfo();
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("userImage"))
                card.userImage = json.getString("userImage");
            if (json.has("userName"))
                card.userName = json.getString("userName");
            if (json.has("level"))
                card.level = json.getInt("level");
            if (json.has("CollectCount"))
                card.CollectCount = json.getInt("CollectCount");
            if (json.has("OrderCount"))
                card.OrderCount = json.getInt("OrderCount");
            if (json.has("AudioCount"))
                card.AudioCount = json.getInt("AudioCount");
            if (json.has("Fans"))
                card.Fans = json.getString("Fans");
            if (json.has("AudioList")) {
                String listData = json.getString("AudioList");
                // The value "no_data" leaves the list unset. Other text is parsed with Gson, whose
                // errors are not JSONException and are not caught by this method.
                if (!"no_data".equals(listData)) {
                    List<AudioItem> audios = gson.fromJson(listData, new TypeToken<List<AudioItem>>() {
                    }.getType());
                    card.AudioList = audios;
                }
            }
            if (json.has("readHistory")) {
                String readData = json.getString("readHistory");
                if (!"no_data".equals(readData)) {
                    BookInfo book = gson.fromJson(readData, BookInfo.class);
                    card.readHistory = book;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return card;
    }
}
