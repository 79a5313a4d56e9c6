/*
 * Loads the hot-book list for a channel type, using a cache key chosen by that type, and refreshes
 * it from the server once the entry is expired. As with the index loader, the constructor does all
 * the work: it snapshots app details and connectivity, calls loadChannelHot, and posts the result
 * as handler message 1023. The request therefore runs on the constructing thread. There is no
 * force-refresh option, so only expiry triggers a request.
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

public class ChannelHotLoader {
  private Handler handler;
  private CacheManager cache = CacheManager.getInstance();
  private Gson gson = new GsonBuilder().create();

  /**
   * Selects the cache key and is also sent unchanged to the server as actiontype.
   */
  private int channelType;

  private AppConfig appInfo;
  private int versionCode;
  private String channel;
  private String deviceId;
  private String imei;
  private int userId;
  private String token;
  private boolean online;

  public ChannelHotLoader(Context context, Handler handler, int channelType) {
    this.handler = handler;
    this.channelType = channelType;
    this.appInfo = AppConfig.getInstance();
    this.versionCode = this.appInfo.getPackageInfo2().versionCode;
    this.channel = appInfo.getChannel();
    this.deviceId = AppConfig.deviceId;
    this.imei = appInfo.getDeviceModel();
    this.userId = AppConfig.sourceType;
    this.token = appInfo.getOsVersion();
    this.online = appInfo.isNetworkAvailable();

    List<BookInfo> hots = this.loadChannelHot();
    this.postResult(hots);
  }

  private List<BookInfo> loadChannelHot() {
    String key = null;
    // For example, channelType 2 gives "channel_girl_hot". A value such as 0 or 5 falls back to
    // "channel_hot" while still sending that number as actiontype.
    switch (this.channelType) {
      case 1:
        key = "channel_boy_hot";
        break;
      case 2:
        key = "channel_girl_hot";
        break;
      case 3:
        key = "channel_all_hot";
        break;
      case 4:
        key = "channel_public_hot";
        break;
      default:
        key = "channel_hot";
    }
    String hotJson = cache.get(key);
    List<BookInfo> hotList = null;
    if (!StringUtils.isEmpty(hotJson)) {
      try {
        Type type = new TypeToken<List<BookInfo>>() {
        }.getType();
        hotList = (List<BookInfo>) gson.fromJson(hotJson, type);

      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no cached copy and no network, message 10023 is sent. The constructor then also posts
      // 1023 with a null list.
      if (!this.online) {
        handler.obtainMessage(10023, null).sendToTarget();
      }
    }

    if (!this.online) {
      return hotList;
    }

    // 缓存过期后从网络加载数据
    if (!cache.isExpired(key, 30)) {
      return hotList;
    }

    // Reached only when online and the entry fails the isExpired check with 30.
    Map<String, Object> map = RequestHelper.buildCommonParams();
    map.put("actiontype", this.channelType);

    ApiResponse response = null;
    try {
      response = ApiClient.request(ApiPaths.channelHotUrl, map, true, false);
    } catch (ApiException e) {
      // ApiException is printed and swallowed, which leaves response null.
      e.printStackTrace();
    }

    if (response == null) {
      return hotList;
    }

    if (!response.Success || response.Content == null || response.Content.equals("")) {
      // Only an unsuccessful response prints ErrorMsg to standard output; empty content returns
      // silently. Both cases keep the cached list.
      if (!response.Success) {
        System.out.println(new StringBuilder().append("首页男生-->").append(response.ErrorMsg)
            .toString());
      }
      return hotList;
    }

    try {
      Type type = new TypeToken<List<BookInfo>>() {
      }.getType();
      // If parsing throws, hotList keeps the value from the cache.
      hotList = (List<BookInfo>) gson.fromJson(response.Content, type);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // This write is outside the parse try, so the raw content is stored whether or not it
      // parsed.
      cache.put(key, response.Content);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return hotList;
  }

  private void postResult(List<BookInfo> hots) {
    handler.obtainMessage(1023, hots).sendToTarget();
  }
}
