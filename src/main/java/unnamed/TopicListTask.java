/*
 * Fetches one page of a book's topic list and posts it to the handler as message code 10002.
 * Replies are cached per book, page number and page size. The cache answers when offline, when the
 * request fails, or when the server gives no topics. Before server topics are returned, each one
 * the local like store already holds is flagged.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 话题列表获取
 */
public class TopicListTask extends BaseTask {
	private int pageNumber;
	private int pageSize;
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
		// Every parameter must be a String, or the copy throws ArrayStoreException.
		return fetchTopics(java.util.Arrays.copyOf(params, params.length, String[].class));

	}

	@Override
	protected void onPostExecute(Object data) {
		deliverTopics((List<TopicInfo>) data);
	}

	public TopicListTask(Context context, Handler handler, String bookId, int pageNumber, int pageSize) {
		this.context = context;

		this.pageNumber = pageNumber;
		this.pageSize = pageSize;

		this.bookId = bookId;

		this.handler = handler;

		session = AppConfig.getInstance();
		versionCode = session.getPackageInfo2().versionCode;
		channelId = session.getChannel();

		userId = AppConfig.deviceId;
		userName = session.getDeviceModel();
		platform = AppConfig.sourceType;
		token = session.getOsVersion();
		networkEnabled = session.isNetworkAvailable();
	}

	protected List<TopicInfo> fetchTopics(String... params) {
		// For example, book 42, page 1 and size 20 give book_topics_list_42_1_20, so each page is
		// cached apart.
		String topciCache = "book_topics_list_" + bookId + "_" + pageNumber + "_" + pageSize;

		// 如果网络无效直接读取缓存
		String cacheResponse = cache.get(topciCache);
		// Offline, returns the cached page, or null when there is none, without any request.
		if (!networkEnabled) {
			return parseTopics(cacheResponse);
		}

		// 如果网络可以用，则请求 服务器数据，如果那请求数据有问题并且有缓存则使用缓存数据

		Map<String, Object> tempParams = RequestHelper.buildCommonParams();
		tempParams.put("bookid", bookId);

		// pn and ps carry the same page number and size that make up the cache key.
		tempParams.put("pn", pageNumber);
		tempParams.put("ps", pageSize);
		try {
			tempParams.put(ApiPaths.paramMVer, URLEncoder.encode(userName, "utf-8"));
			tempParams.put(ApiPaths.paramSVer, URLEncoder.encode(token, "utf-8"));
			tempParams.put("ggid", PrefUtil.getString(context, "ggid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiResponse response = null;
		try {
			response = ApiClient.request(ApiPaths.bookTopicListUrl, tempParams, true, true);
		} catch (ApiException ex) {
			ex.printStackTrace();
		}

		//使用缓存
		if (response == null) {
			return loadCachedTopics(topciCache);
		}

		if (!response.Success || response.Content == null || response.Content.equals("")) {
			return loadCachedTopics(topciCache);
		}

		List<TopicInfo> topics = null;
		try {
			topics = parseTopics(response.Content);
			if (topics != null && !topics.isEmpty()) {

				for (int i = 0; i < topics.size(); i++) {
					// Topics already recorded by ZanUtils get isZan set; addZan is then called
					// again for the same id.
					if (ZanUtils.isZanned(topics.get(i).topicId)) {
						topics.get(i).isZan = true;
						ZanUtils.addZan(topics.get(i).topicId);
					}
				}
				try {
					// Only a non-empty parsed list replaces the cache, so an empty page from the
					// server leaves the older cached page in place.
					cache.put(topciCache, response.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return topics;
			}

			// Empty or unparsable server pages fall back to the cached page.
			if (topics == null || topics.isEmpty()) {
				return loadCachedTopics(topciCache);
			}
			return topics;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return topics;
	}

	private List<TopicInfo> loadCachedTopics(String topciCache) {
		// 如果服务数据不对，使用缓存数据
		String cacheResponse = cache.get(topciCache);
		// 2.获取缓存
		return parseTopics(cacheResponse);
	}

	private List<TopicInfo> parseTopics(String reponse) {
		// Null or empty input and parse errors both return null.
		if (reponse == null || reponse.equals("")) {
			return null;
		}

		try {
			Type type = new TypeToken<List<TopicInfo>>() {
			}.getType();
			List<TopicInfo> topics = jsonParser.fromJson(reponse, type);
			return topics;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void deliverTopics(List<TopicInfo> topics) {
		super.onPostExecute(topics);
		// Posts the list, or null, under 10002 after the base class handles it.
		handler.obtainMessage(10002, topics).sendToTarget();
	}

}
