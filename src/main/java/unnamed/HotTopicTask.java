/*
 * Fetches the hot topic for one book and posts it to the handler as message code 10001. When the
 * request fails or its content does not parse, it uses the cached reply under
 * book_hot_topic_<bookId>. A reply that parses replaces that cached copy. Device, channel and
 * network details are read once, in the constructor.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 热门话题获取
 */
public class HotTopicTask extends BaseTask {
	private Context context;
	private Handler handler;
	private String bookId;
	private CacheManager cache = CacheManager.getInstance();
	private Gson jsonParser = new GsonBuilder().create();
	private AppConfig session;
	private int versionCode;
	private String channelId;
	private String userId;
	private String userName;
	private int platform;
	private String token;
	private boolean networkEnabled;

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchHotTopic();
	}

	@Override
	protected void onPostExecute(Object data) {
		deliverHotTopic((TopicInfo) data);
	}

	public HotTopicTask(Context context, Handler handler, String bookId) {
		this.context = context;

		this.bookId = bookId;

		this.handler = handler;
		session = AppConfig.getInstance();
		versionCode = session.getPackageInfo2().versionCode;
		channelId = session.getChannel();

		// userName is set from the device model and token from the OS version; both are sent
		// URL-encoded below.
		userId = AppConfig.deviceId;
		userName = session.getDeviceModel();
		platform = AppConfig.sourceType;
		token = session.getOsVersion();
		networkEnabled = session.isNetworkAvailable();
	}

	protected TopicInfo fetchHotTopic(String... params) {
		TopicInfo topic = null;

		String topciCache = "book_hot_topic_" + bookId;

		// 如果网络无效先发送缓存数据
		String cacheResponse = cache.get(topciCache);
		// Offline, the cached topic is posted at once, but the method still goes on to the
		// request. The handler then gets 10001 twice: this cached copy, then the final result.
		if (!networkEnabled) {
			handler.obtainMessage(10001, parseHotTopic(cacheResponse)).sendToTarget();
		}

		// MD5 of channelId, platform, device id, device model and a fixed suffix, joined as text.
		String sign = new Md5Util().md5(channelId + platform + userId + userName + "3gbook");

		Map<String, Object> tempParams = new HashMap<String, Object>();

		tempParams.put(ApiPaths.paramPass, sign);
		tempParams.put(ApiPaths.paramPid, platform);
		tempParams.put(ApiPaths.paramMid, channelId);
		tempParams.put(ApiPaths.paramImei, userId);
		tempParams.put(ApiPaths.paramVersionCode, versionCode);
		tempParams.put("bookid", bookId);
		try {
			tempParams.put(ApiPaths.paramMVer, URLEncoder.encode(userName, "utf-8"));
			tempParams.put(ApiPaths.paramSVer, URLEncoder.encode(token, "utf-8"));
			// The three puts share one try, so an encoding failure above also skips this ggid put.
			tempParams.put("ggid", PrefUtil.getString(context, "ggid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.hotTopicUrl, tempParams, true, true);
		} catch (ApiException ex) {
			ex.printStackTrace();
		}

		//使用缓存
		if (response == null) {
			// Null, unsuccessful and empty replies all fall back to the cache, which may itself
			// give null.
			return loadCachedHotTopic(topciCache);
		}

		if (!response.Success || response.Content == null || response.Content.equals("")) {
			return loadCachedHotTopic(topciCache);
		}
		try {
			topic = parseHotTopic(response.Content);

			if (topic != null) {

				try {
					// Only replies that parse are cached, so a bad reply never replaces a good
					// cached one.
					cache.put(topciCache, response.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return topic;
			}

			if (topic == null) {
				return loadCachedHotTopic(topciCache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return topic;
	}

	private TopicInfo loadCachedHotTopic(String topciCache) {
		String cacheResponse;
		TopicInfo topic;
		// 如果服务数据不对，使用缓存数据
		cacheResponse = cache.get(topciCache);
		// 2.获取缓存
		topic = parseHotTopic(cacheResponse);
		return topic;
	}

	private TopicInfo parseHotTopic(String reponse) {
		// Null or empty input and any parse error all return null.
		if (reponse == null || reponse.equals("")) {
			return null;
		}

		try {
			TopicInfo topic = jsonParser.fromJson(reponse, TopicInfo.class);
			return topic;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void deliverHotTopic(TopicInfo topic) {
		super.onPostExecute(topic);
		handler.obtainMessage(10001, topic).sendToTarget();
	}

}
