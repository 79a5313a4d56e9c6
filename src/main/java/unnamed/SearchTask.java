/*
 * Runs one paged book search against a remote endpoint and delivers the parsed list to an Android
 * Handler. The constructor captures the paging values, keyword and the app's channel, version and
 * device identity. search then builds a parameter map signed with an MD5 of the paging values,
 * channel, id and a salt. It sends the request through RequestHelper.requestCached, parses the
 * JSON into SearchBook objects, stores the raw content in CacheManager and posts the list.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTask {
  private CacheManager cache = CacheManager.getInstance();

  private int pageIndex;
  private int pageSize;
  private String transcoding;
  private String keyword;
  private int totalCount;
  private Handler handler;

  private AppConfig appInfo;
  private int versionCode;
  private String channel;
  private int userId;
  private String deviceId;

  public SearchTask(Handler handler, int pageIndex, int pageSize, String keyword,
      String transcoding, int totalCount) {
    this.handler = handler;
    this.pageIndex = pageIndex;
    this.pageSize = pageSize;
    this.keyword = keyword;
    this.handler = handler;
    this.transcoding = transcoding;
    this.totalCount = totalCount;

    appInfo = AppConfig.getInstance();
    versionCode = appInfo.getPackageInfo2().versionCode;
    channel = appInfo.getChannel();
    userId = AppConfig.sourceType;
    deviceId = AppConfig.deviceId;
  }

  public void search(Void... params) {
    List<SearchBook> books = new ArrayList<SearchBook>();
    Gson gson = new GsonBuilder().create();
    String ggid = PrefUtil.getString(ReaderApplication.getInstance(), "ggid");

    // request signature
    String pass = new Md5Util().md5("0" + pageIndex + Integer.toString(pageSize) + channel
        + Integer.toString(userId) + ApiPaths.saltKey);
    Map<String, Object> map = new HashMap<String, Object>();

    String key = "";

    // A null keyword or an encoding failure is caught here, leaving key as the empty string.
    try {
      key = URLEncoder.encode(keyword, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    map.put("key", key);
    map.put("type", 0);
    map.put("tCount", totalCount);
    map.put(ApiPaths.paramPn, pageIndex);
    map.put(ApiPaths.paramPs, pageSize);
    map.put(ApiPaths.paramPass, pass);
    map.put(ApiPaths.paramPid, userId);
    map.put(ApiPaths.paramMid, channel);
    map.put(ApiPaths.paramImei, deviceId);

    map.put("trancoding", transcoding);

    map.put("ggid", ggid);
    map.put(ApiPaths.paramVersionCode, versionCode);

    ApiResponse response =
        RequestHelper.requestCached(ApiPaths.searchUrl, map, true, "search_list_searchkey");
    // Posting null rather than an empty list lets the receiver tell a failed request from a search
    // with no hits.
    if (response == null || !response.Success) {
      postResult(null);
      return;
    }

    try {
      Type type = new TypeToken<List<SearchBook>>() {
      }.getType();
      // If parsing throws, books stays the empty list created above, and the unparsed content is
      // still cached below.
      books = (List<SearchBook>) gson.fromJson(response.Content, type);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // The cache key matches the one handed to requestCached.
      cache.put("search_list_searchkey", response.Content);
    } catch (IOException e) {
      e.printStackTrace();
    }

    postResult(books);
  }

  protected void postResult(List<SearchBook> books) {
    // Delivers what 1002 with the list as obj on the handler's thread.
    handler.obtainMessage(1002, books).sendToTarget();
  }
}
