/*
 * Loads the books shown at the top of the bookshelf, using the cached JSON under "bookself_top"
 * and, when online, requesting a fresh copy on every run. Connectivity is read once in the
 * constructor. doInBackground returns the list, and onPostExecute forwards it through postResult
 * to the handler as message 65. There is no expiry check, so the cache serves only as the offline
 * result and the fallback.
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

public class BookshelfTopTask extends BaseTask {
    private Context context;
  private Handler handler;
  private static CacheManager cache = CacheManager.getInstance();
  private Gson gson = new GsonBuilder().create();
  private boolean online;


  public BookshelfTopTask(Context context, Handler handler) {
      this.context = context;
    this.handler = handler;
    // Snapshot of connectivity at construction; the load step uses this value, not the live state.
    this.online = AppConfig.getInstance().isNetworkAvailable();
  }

  @Override
  protected Object doInBackground(Object... params) {
    return this.loadTopBooks();
  }

  @Override
  protected void onPostExecute(Object result) {
    this.postResult((List<BookInfo>) result);
  }

  protected List<BookInfo> loadTopBooks(Void... params) {
    String topBooksJson = cache.get("bookself_top");
    List<BookInfo> items = null;
    if (!StringUtils.isEmpty(topBooksJson)) {
      try {
        Type type = new TypeToken<List<BookInfo>>() {
        }.getType();
        // If parsing throws, items stays null; offline, that null is the final result.
        items = (List<BookInfo>) gson.fromJson(topBooksJson, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Offline, the result is either the cached list or null.
    if (!this.online) {
      return items;
    }
        // Online, the request is made regardless of how old the cached entry is.
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put(ApiPaths.paramGgid, PrefUtil.getString(this.context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.bookrackTopUrl, map, false, null);
        // A non-null response replaces both the parsed list and the cached raw content. If parsing
        // throws, items keeps the cached parse and the cache is not rewritten.
        if (response != null) {
          try {
            Type type = new TypeToken<List<BookInfo>>() {
            }.getType();
            items = (List<BookInfo>) gson.fromJson(response.Content, type);
            cache.put("bookself_top", response.Content);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // Without a response, the cache is read and parsed again, and that parse overwrites
          // items.
          topBooksJson = cache.get("bookself_top");
          if (!StringUtils.isEmpty(topBooksJson)) {
              Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                items = (List<BookInfo>) gson.fromJson(topBooksJson, type);
          }
        }
    return items;
  }

  protected void postResult(List<BookInfo> items) {
    super.onPostExecute(items);
    // BaseTask's onPostExecute runs before the list is posted as message 65.
    handler.obtainMessage(65, items).sendToTarget();
  }
}
