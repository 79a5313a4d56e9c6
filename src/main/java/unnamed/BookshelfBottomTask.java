/*
 * Loads the books shown at the bottom of the bookshelf. It parses the cached JSON under
 * "bookself_bottom" first and replaces it from the server only when that entry fails the isExpired
 * check with 30. doInBackground returns the list, and onPostExecute forwards it through postResult
 * to the handler as message 97. No connectivity check is made before the request.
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

public class BookshelfBottomTask extends BaseTask {
    private Context context;
  private Handler handler;
  /**
   * Static, so every instance shares one reference to the CacheManager singleton.
   */
  private static CacheManager cache = CacheManager.getInstance();
  private Gson gson = new GsonBuilder().create();
  

  public BookshelfBottomTask(Context context, Handler handler) {
      this.context = context;
    this.handler = handler;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return this.loadBottomBooks();
  }

  @Override
  protected void onPostExecute(Object result) {
    this.postResult((List<BookInfo>) result);
  }

  protected List<BookInfo> loadBottomBooks(Void... params) {
    String bookshelfBottomJson = cache.get("bookself_bottom");

    List<BookInfo> items = null;
    if (!StringUtils.isEmpty(bookshelfBottomJson)) {
      try {
        Type type = new TypeToken<List<BookInfo>>() {
        }.getType();
        items = (List<BookInfo>) gson.fromJson(bookshelfBottomJson, type);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // While the entry is still fresh, the list parsed from the cache is returned without a
    // request.
    if (cache.isExpired("bookself_bottom", 30)) {
      Map<String, Object> map = RequestHelper.buildCommonParams();
      map.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
      ApiResponse response =
          RequestHelper.requestCached(ApiPaths.bookrackBottomUrl, map, false, null);
      // Only a null check guards this; Success is not examined. If parsing throws, items keeps the
      // value parsed from the cache earlier and nothing is written.
      if (response != null) {
        try {
          Type type = new TypeToken<List<BookInfo>>() {
          }.getType();
          items = (List<BookInfo>) gson.fromJson(response.Content, type);
          cache.put("bookself_bottom", response.Content);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // When there is no response, items is left as the value parsed from the cache at the
        // start.
        bookshelfBottomJson = cache.get("bookself_bottom");
        if (!StringUtils.isEmpty(bookshelfBottomJson)) {
          new TypeToken<BookItem3>() {
          }.getType();
        }
      }
    }
    return items;
  }

  protected void postResult(List<BookInfo> items) {
    super.onPostExecute(items);
    // BaseTask's onPostExecute runs before the list is posted as message 97.
    handler.obtainMessage(97, items).sendToTarget();
  }
}
