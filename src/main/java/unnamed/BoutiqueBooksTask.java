/*
 * Loads one page of section lists for one of three categories, with a separate cache key per
 * category and page. Cached JSON is parsed first. The server is asked only when online and the
 * entry is expired or forceRefresh is set, and a successful response is parsed and written back
 * under the same key. doInBackground returns the list, and onPostExecute forwards it through
 * postResult to the handler as message 110011.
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

public class BoutiqueBooksTask extends BaseTask {
  private Context context;
  private Handler handler;

  /**
   * The values 0, 1 and 2 choose the boy, girl and original keys and request variants.
   */
  private int category;
  private Gson gson = new GsonBuilder().create();
  private CacheManager cache = CacheManager.getInstance();
  private boolean online;
  private boolean forceRefresh;
  private int page;

  public BoutiqueBooksTask(Context context, Handler handler, int category, int page,
      boolean forceRefresh) {
    this.context = context;
    this.handler = handler;
    this.category = category;
    this.page = page;
    this.forceRefresh = forceRefresh;
    this.online = AppConfig.getInstance().isNetworkAvailable();
  }

  @Override
  protected Object doInBackground(Object... params) {
    return this.loadBoutiqueBooks();
  }

  @Override
  protected void onPostExecute(Object result) {
    this.postResult((List<BookSection>) result);
  }

  protected List<BookSection> loadBoutiqueBooks(Void... params) {
    String key = null;
    String json = null;
    List<BookSection> items = null;
    // For example, category 1 and page 2 give "boutique_girl_2". Any other category leaves key
    // null, and that null is passed to the cache calls unchanged.
    if (this.category == 0) {
      key = new StringBuilder("boutique_boy_").append(page).toString();
    } else if (this.category == 1) {
      key = new StringBuilder("boutique_girl_").append(page).toString();
    } else if (this.category == 2) {
      key = new StringBuilder("boutique_original_").append(page).toString();
    }

    json = cache.get(key);
    if (!StringUtils.isEmpty(json)) {
      try {
        Type type = new TypeToken<List<BookSection>>() {
        }.getType();
        items = (List<BookSection>) gson.fromJson(json, type);

      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no cached copy and no network, message 10023 is sent. The null list is still returned
      // and posted as 110011 afterwards.
      if (!this.online) {
        handler.obtainMessage(10023, null).sendToTarget();
      }
    }

    if (!this.online) {
      return items;
    }

    // 缓存过期或强制刷新时从网络加载数据
    if (!cache.isExpired(key, 30) && !this.forceRefresh) {
      return items;
    }
    // Reached only when online and the entry is expired or the caller forced a refresh.
    Map<String, Object> map = RequestHelper.buildCommonParams();
    map.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
    map.put("page", page);
    // Only category 0 adds is_boy=1; category 1 uses the same URL without it.
    if (this.category == 0) {
      map.put("is_boy", 1);
    }

    ApiResponse response = null;
    // Category 2 uses the original-index URL; every other category uses the quick-read list URL.
    if (this.category == 2) {
      response =
          RequestHelper.requestCached(ApiPaths.originalIndexUrl, map, false, null);
    } else {
      response =
          RequestHelper.requestCached(ApiPaths.quickReadAllListUrl, map, false, null);
    }
    // Only a null check guards this; Success is not examined. If parsing throws, the cached list
    // in items is kept and the cache is not rewritten.
    if (response != null) {
      try {
        Type type = new TypeToken<List<BookSection>>() {
        }.getType();
        items = (List<BookSection>) gson.fromJson(response.Content, type);

        cache.put(key, response.Content);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    return items;
  }

  protected void postResult(List<BookSection> items) {
    super.onPostExecute(items);

    // BaseTask's onPostExecute runs before the list is posted as message 110011.
    handler.obtainMessage(110011, items).sendToTarget();
  }

}
