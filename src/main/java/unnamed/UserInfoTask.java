/*
 * Loads the current user's profile. Unless forceRefresh is set, the cached profile is posted first
 * as an immediate result, and then a server fetch runs in every case. doInBackground expects
 * String arguments: the ggid, and optionally a mode, where "cacheRefresh" asks the server to clear
 * its cache. The cached and fetched profiles are each posted to the handler as message 1001, so
 * the handler can receive that message twice.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class UserInfoTask extends BaseTask {
  private Context context;
  private Handler handler;
  private boolean forceRefresh;

  private CacheManager cache = CacheManager.getInstance();

  /**
   * Public, static and non-final; it is the key under which the profile is cached and is also
   * passed to requestCached.
   */
  public static String USER_INFO_KEY = "user_info";
  /**
   * Shared between the cache read and the fetch, so a failed fetch parse returns the profile
   * loaded from the cache.
   */
  private UserInfo userInfo;
  private Gson gson = new GsonBuilder().create();

  @Override
  protected Object doInBackground(Object... params) {
    // All params must be Strings, or the copy throws ArrayStoreException. At least one is
    // required, because loadUserInfo reads keys[0].
    return this.loadUserInfo(java.util.Arrays.copyOf(params, params.length, String[].class));
  }

  @Override
  protected void onPostExecute(Object result) {
    this.postResult((UserInfo) result);
  }

  public UserInfoTask(Context context, Handler handler, boolean forceRefresh) {
    this.context = context;
    this.handler = handler;
    this.forceRefresh = forceRefresh;
  }

  protected void postResult(UserInfo userProfile) {
    super.onPostExecute(userProfile);
    handler.obtainMessage(1001, userProfile).sendToTarget();
  }

  protected UserInfo loadUserInfo(String... keys) {
    // This early 1001 is sent from loadUserInfo itself, before the network result is posted
    // through onPostExecute.
    if (!forceRefresh) {
      try {
        if (!StringUtils.isEmpty(UserInfoTask.USER_INFO_KEY)) {
          String userJson = CacheManager.getInstance().get(UserInfoTask.USER_INFO_KEY);
          if (!StringUtils.isEmpty(userJson)) {
            Type type = new TypeToken<UserInfo>() {
            }.getType();
            userInfo = (UserInfo) gson.fromJson(userJson, type);
            handler.obtainMessage(1001, userInfo).sendToTarget();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // keys[0] is the ggid; a second argument, when present, is the mode compared with
    // "cacheRefresh".
    if (keys.length >= 2) {
      return this.fetchUserInfo(keys[0].toString(), keys[1]);
    }
    return this.fetchUserInfo(keys[0].toString(), "");
  }

  private UserInfo fetchUserInfo(String ggid, String key) {
    Map<String, Object> map = RequestHelper.buildCommonParams();
    map.put("ggid", ggid);
    // Any other mode, including the empty default, sends no delcache flag.
    if (key.equals("cacheRefresh")) {
      map.put("delcache", 1);
    }
    ApiResponse response = null;
    try {
      response =
          RequestHelper.requestCached(ApiPaths.getUserInfoUrl, map, true,
              UserInfoTask.USER_INFO_KEY);
      // A null response or an exception returns null, which onPostExecute posts as a 1001 with no
      // profile.
      if (response == null) {
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    try {
      Type type = new TypeToken<UserInfo>() {
      }.getType();
      userInfo = (UserInfo) gson.fromJson(response.Content, type);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // When the "usercenter" preference "exit" is true, the fetched profile is returned but not
      // cached.
      if (!PrefUtil.getBoolean(context, "usercenter", "exit")) {
        cache.put(UserInfoTask.USER_INFO_KEY, response.Content);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return userInfo;
  }

}
