/*
 * Loads the list of book sections for one page, taking it from the cached JSON and refreshing it
 * from the server when the cache entry is old or a refresh is forced. The constructor does all the
 * work: it records connectivity, calls loadBookIndex and then posts the result as handler message
 * 12033. As a result, the network request runs on whichever thread constructs the object. Cached
 * and fetched data share one per-page key in the CacheManager singleton.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BookIndexLoader {
  private CacheManager cache = CacheManager.getInstance();
  private Gson gson = new GsonBuilder().create();
  private Context context;
  private Handler handler;
  /**
   * Read once in the constructor, so connectivity changes after construction are not seen.
   */
  private boolean online;
  private int group;
  private int page;
  private AppConfig appInfo;
  private boolean forceRefresh;

  public BookIndexLoader(Context context, Handler handler, int group, int page, boolean forceRefresh) {
    this.context = context;
    this.handler = handler;
    this.appInfo = AppConfig.getInstance();
    this.online = this.appInfo.isNetworkAvailable();
    this.group = group;
    this.page = page;
    this.forceRefresh = forceRefresh;

    // The caller never gets the list back directly; it arrives only as the handler message from
    // postResult.
    List<BookSection> sections = this.loadBookIndex();
    this.postResult(sections);
  }

  private List<BookSection> loadBookIndex() {
    // One key per page; for example, page 3 gives "boutique_book_index_3".
    String key = new StringBuilder("boutique_book_index_").append(this.page).toString();
    String indexJson = cache.get(key);
    List<BookSection> indexList = null;

    if (!StringUtils.isEmpty(indexJson)) {
      try {
        Type type = new TypeToken<List<BookSection>>() {
        }.getType();
        // If parsing fails, indexList stays null and the method still goes on to the connectivity
        // and expiry checks.
        indexList = (List<BookSection>) gson.fromJson(indexJson, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no cached copy and no network, message 10023 is sent here. The method then returns
      // null, and the constructor also posts 12033 with null, so the handler receives both
      // messages.
      if (!this.online) {
        handler.obtainMessage(10023, null).sendToTarget();
      }
    }

    if (!this.online) {
      return indexList;
    }

    // 缓存过期或强制刷新时从网络加载数据
    if (!cache.isExpired(key, 30) && !this.forceRefresh) {
      return indexList;
    }

    // Reached only when online and either the entry fails the isExpired check with 30 or
    // forceRefresh is set.
    Map<String, Object> map = RequestHelper.buildCommonParams();
    map.put(ApiPaths.paramGgid, PrefUtil.getString(this.context, "ggid"));
    map.put("page", this.page);
    ApiResponse response = null;
    try {
      response = ApiClient.request(ApiPaths.bookIndexUrl, map, true, false);
    } catch (ApiException e) {
      e.printStackTrace();
    }

    // ApiException is printed and swallowed. A null response, or an unsuccessful or empty one,
    // keeps whatever the cache gave.
    if (response == null) {
      return indexList;
    }

    if (!response.Success || response.Content == null || response.Content.equals("")) {
      return indexList;
    }

    try {
      Type type = new TypeToken<List<BookSection>>() {
      }.getType();
      indexList = (List<BookSection>) gson.fromJson(response.Content, type);

      // The cache is rewritten only after the new JSON has parsed. A parse exception skips the
      // put, so the older cached copy stays.
      cache.put(key, response.Content);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return indexList;
  }

  private void postResult(List<BookSection> sections) {
    handler.obtainMessage(12033, sections).sendToTarget();
  }
}
