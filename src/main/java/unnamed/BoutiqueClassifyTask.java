/*
 * Loads a BoutiqueClassify object, which holds the classification data, from the cached JSON under
 * "boutique_classify" and refreshes it from the server once that entry is expired. The fetched
 * content replaces the cached value only after it parses. doInBackground returns the object, and
 * onPostExecute passes it to postResult, which sends it to the handler as message 120011.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class BoutiqueClassifyTask extends BaseTask {
    private Context context;
  private Handler handler;
  private boolean online;
  private boolean forceRefresh;
  private Gson gson = new GsonBuilder().create();
  private CacheManager cache = CacheManager.getInstance();
  

  public BoutiqueClassifyTask(Context context, Handler handler) {
      this.context = context;
    this.handler = handler;
    // Connectivity is read once, here.
    this.online = AppConfig.getInstance().isNetworkAvailable();
  }

  @Override
  protected Object doInBackground(Object... params) {
    return this.loadClassify();

  }

  @Override
  protected void onPostExecute(Object result) {
    this.postResult((BoutiqueClassify) result);
  }

  protected BoutiqueClassify loadClassify(Void... params) {
    String classify = cache.get("boutique_classify");
    BoutiqueClassify items = null;
    if (!StringUtils.isEmpty(classify)) {
      try {
        Type type = new TypeToken<BoutiqueClassify>() {
        }.getType();
        // If parsing throws, items stays null and the method continues to the network checks.
        items = (BoutiqueClassify) gson.fromJson(classify, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no cached copy and no network, message 10023 is sent. The method still returns null,
      // which is later posted as 120011.
      if (!this.online) {
        handler.obtainMessage(10023, null).sendToTarget();
      }
    }

    if (!this.online) {
      return items;
    }

    // 缓存过期或强制刷新时从网络加载数据
    if (!cache.isExpired("boutique_classify", 30) && !this.forceRefresh) {
      return items;
    }
    // Reached only when online and the cache entry fails the isExpired check with 30 or
    // forceRefresh is set.
    Map<String, Object> map = RequestHelper.buildCommonParams();
    map.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
    ApiResponse response =
        RequestHelper.requestCached(ApiPaths.quickReadBookStypeUrl, map, false, null);

    // Only a null check guards this. If parsing throws, items keeps the cached object and the
    // cached JSON is left unchanged.
    if (response != null) {
      try {
        Type type = new TypeToken<BoutiqueClassify>() {
        }.getType();
        items = (BoutiqueClassify) gson.fromJson(response.Content, type);

        cache.put("boutique_classify", response.Content);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return items;
  }

  protected void postResult(BoutiqueClassify classify) {
    super.onPostExecute(classify);
    // BaseTask's onPostExecute runs before the object is posted as message 120011.
    handler.obtainMessage(120011, classify).sendToTarget();
  }
}
