/*
 * Loads one page of a topic's item list. Offline it parses the cached JSON; online it sends a
 * signed request and falls back to the cache when the request fails. The constructor snapshots app
 * and device details, which loadTopics then uses for the request parameters and an MD5 signature.
 * doInBackground returns the loaded list, and onPostExecute passes it to postResult, which sends
 * it to the handler as message 10002. A server response replaces the cached copy only when it
 * parses to a non-empty list.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookTopicsTask extends BaseTask {
    private Context context;
  private Handler handler;
  private String topicId;
  private int pageNumber;
  private int pageSize;
  private CacheManager cache = CacheManager.getInstance();
  private Gson gson = new GsonBuilder().create();
  

  private AppConfig appInfo;
  private int versionCode;
  private String channel;
  private String deviceId;
  private String imei;
  private int userId;
  private String token;
  /**
   * Connectivity is read once, when the task is constructed.
   */
  private boolean online;

  public BookTopicsTask(Context context, Handler handler, String topicId, int pageNumber,
      int pageSize) {
      this.context = context;
    this.pageNumber = pageNumber;
    this.pageSize = pageSize;
    this.topicId = topicId;
    this.handler = handler;

    appInfo = AppConfig.getInstance();
    versionCode = appInfo.getPackageInfo2().versionCode;
    channel = appInfo.getChannel();
    deviceId = AppConfig.deviceId;
    // imei holds the device model and token holds the OS version. Both are URL-encoded into the
    // request below as paramMVer and paramSVer.
    imei = appInfo.getDeviceModel();
    userId = AppConfig.sourceType;
    token = appInfo.getOsVersion();
    online = appInfo.isNetworkAvailable();
  }

  @Override
  protected Object doInBackground(Object... params) {
    return this.loadTopics();
  }

  @Override
  protected void onPostExecute(Object result) {
    // The result is null whenever neither the server nor the cache produced a list.
    this.postResult((List<BookItem3>) result);
  }

  protected List<BookItem3> loadTopics(String... keys) {
    // The key combines topic, page number and page size; for example, topic "t7", page 2, size 20
    // gives "book_topics_list_t7_2_20".
    String cacheKey =
        new StringBuilder("book_topics_list").append("_").append(this.topicId).append("_")
            .append(this.pageNumber).append("_").append(this.pageSize).toString();
    String topicsJson = this.cache.get(cacheKey);
    // Offline the cache is the only source. A miss returns null, and no separate offline message
    // is sent.
    if (!this.online) {
      return parseTopics(topicsJson);
    }

    // request signature
    String pass = new Md5Util().md5(channel + userId + deviceId + imei + "YOUR_SIGN_SALT");
    // The signature is the MD5 of channel, userId, deviceId and imei followed by a fixed suffix,
    // in that order. Changing the order or any of these values changes pass.
    Map<String, Object> map = new HashMap<String, Object>();
    ApiResponse response = null;
    map.put(ApiPaths.paramPass, pass);
    map.put(ApiPaths.paramPid, userId);
    map.put(ApiPaths.paramMid, channel);
    map.put(ApiPaths.paramImei, deviceId);

    map.put(ApiPaths.paramVersionCode, versionCode);

    map.put("topic_id", topicId);
    map.put("pn", pageNumber);
    map.put("ps", pageSize);
    // All three puts share one try, so if either encode throws, the entries after it, including
    // ggid, are left out of the request.
    try {
      map.put(ApiPaths.paramMVer, URLEncoder.encode(imei, "utf-8"));
      map.put(ApiPaths.paramSVer, URLEncoder.encode(token, "utf-8"));
      map.put("ggid", PrefUtil.getString(context, "ggid"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      response = ApiClient.request(ApiPaths.topicReviewUrl, map, true, true);
    } catch (ApiException e) {
      e.printStackTrace();
    }
    // A null response, an unsuccessful response and empty content all lead to the cached copy
    // instead of a direct null.
    if (response == null) {
      return this.loadTopicsFromCache(cacheKey);
    }

    if (!response.Success || response.Content == null || response.Content.equals("")) {
      return this.loadTopicsFromCache(cacheKey);
    }

    List<BookItem3> items = null;
    try {

      items = parseTopics(response.Content);
      // An empty list is treated like a failure, so an empty page from the server never overwrites
      // the cached one.
      if (items == null || items.isEmpty()) {

        return this.loadTopicsFromCache(cacheKey);
      }

      try {
        this.cache.put(cacheKey, response.Content);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      // An unexpected exception here leaves items as it was when the exception occurred, and that
      // value is returned without consulting the cache.
      e.printStackTrace();
    }

    return items;
  }

  private List<BookItem3> loadTopicsFromCache(String cacheKey) {
    String booksJson = this.cache.get(cacheKey);
    return parseTopics(booksJson);
  }

  /**
   * Returns null for null, empty or malformed JSON, and callers treat null as "no data".
   */
  private List<BookItem3> parseTopics(String bookItem3) {
    if (bookItem3 != null && !bookItem3.equals("")) {
      try {
        Type type = new TypeToken<List<BookItem3>>() {
        }.getType();
        return (List<BookItem3>) gson.fromJson(bookItem3, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  protected void postResult(List<BookItem3> items) {
    // BaseTask's onPostExecute runs first, and only then is the list handed to the handler.
    super.onPostExecute(items);
    handler.obtainMessage(10002, items).sendToTarget();
  }
}
