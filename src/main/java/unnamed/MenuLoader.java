/*
 * Loads the chapter menu of one book and reports it through a Handler. loadMenu first parses a
 * cached copy and, if that works, posts it at once as message 10002. It then either reads a
 * bundled asset menu when the flag is false, returns null while the cache is still fresh, or
 * requests the menu from the server and refreshes the cache. runLoad passes the outcome to
 * deliverMenu, so a handler can receive 10002 twice, once from cache and once from the network.
 * Chapters found on disk are flagged isCache in each list.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuLoader {

	private Handler handler;

	// 是否从缓存中取得了结果
	private boolean cacheHit = false;

	// 是否强制刷新目录，true:忽略缓存有效期并要求服务端清除缓存
	private boolean forceTimeout = false;

	private int bookId;

	// 上下文
	private Context context;
	private AppConfig userManager;
	
	private int versionCode;
	private String channelId;
	/**
	 * Holds AppConfig.sourceType; it is sent as the pid parameter and is part of the signature.
	 */
	private int userId;
	private boolean loggedIn;

	public MenuLoader(Context context, int bookId, Handler handler, boolean timeout) {

		this.bookId = bookId;
		this.handler = handler;

		this.context = context;

		userManager = AppConfig.getInstance();
		versionCode = userManager.getPackageInfo2().versionCode;
		channelId = userManager.getChannel();
		userId = AppConfig.sourceType;
		loggedIn = userManager.isNetworkAvailable();
		
		this.forceTimeout = timeout;
	}

	private List<BookMenuItem> loadMenu() {

		// Reset on each call so a reused loader does not keep suppressing the failure message from
		// an earlier run.
		cacheHit = false;
		Gson gson = new GsonBuilder().create();
		List<BookMenuItem> result_list = null;
		// Get from local
		String cacheKey = "bookmenu_" + bookId;
		CacheManager cacheManager = CacheManager.getInstance();
		String valContent = cacheManager.get(cacheKey);

		// Check cache
		if (!StringUtils.isEmpty(valContent)) {
			try {

				Type elementType = new TypeToken<List<BookMenuItem>>() {
				}.getType();

				result_list = gson.fromJson(valContent, elementType);
				if (result_list != null) {
					// 标记已经实际下载过的章节
					List<String> lCached = listCachedChapters(bookId);
					// A chapter file whose name minus its last two characters is n marks index
					// n-1, e.g. "7.t" marks index 6. An n beyond the list is skipped, while a
					// non-numeric name or an n below 1 throws; the exception is caught, and
					// cacheHit stays false with nothing posted.
					for (int i = 0; i < lCached.size(); i++) {
						if ((Integer.valueOf(lCached.get(i))
								.intValue() - 1) < result_list.size()) {
							result_list
									.get(Integer.valueOf(lCached.get(i))
											.intValue() - 1).isCache = true;
						}
					}
					cacheHit = true;
					handler.obtainMessage(10002, result_list).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}}

			// Not logged in: fall back to the menu bundled in the apk
			if (!loggedIn) {
				return loadMenuFromAssets(context, bookId);
			}

			if (!forceTimeout) {
				// Unless forced, a cache still inside the 120 limit ends the load with null;
				// deliverMenu then sends nothing if the cached menu was posted, and 10004
				// otherwise.
				if (!cacheManager.isExpired(cacheKey, 120)) {
					return null;
				}
			}

			ApiResponse result = null;
			// The signature covers the concatenated text of bookId, channelId, userId and the
			// salt, e.g. bookId 42, channel "c1" and userId 3 give "42c13" followed by the salt.
			String pass = new Md5Util().md5(bookId
					+ channelId
					+ Integer.toString(userId)
					+ ApiPaths.saltKey);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiPaths.paramBookId, bookId);
			params.put(ApiPaths.paramPn, 1);
			params.put(ApiPaths.paramPs, 0);
			params.put(ApiPaths.paramPass, pass);
			params.put(ApiPaths.paramPid, userId);
			params.put(ApiPaths.paramMid, channelId);
			params.put(ApiPaths.paramVersionCode, versionCode);
			// 分销点标示
			params.put("producttype", "kuaikan");
			if (forceTimeout) {
				params.put("delcache", 1);
			}

			try {
				params.put(ApiPaths.paramGgid,
						PrefUtil.getString(context, "ggid"));//增加ggid
				result = ApiClient.request(ApiPaths.newMenuListUrl, params, false, false);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) {
				return null;
			}

			if (!result.Success || result.Content == null
					|| result.Content.equals("")) {
				return null;
			}

			try {
				Type elementType = new TypeToken<List<BookMenuItem>>() {
				}.getType();

				result_list = gson.fromJson(result.Content, elementType);

				// 缓存在本地
				cacheManager.put(cacheKey, result.Content);
				// 标记已经实际下载过的章节
				if (result_list != null) {
					List<String> lCached = listCachedChapters(bookId);
					for (int i = 0; i < lCached.size(); i++) {
						if ((Integer.valueOf(lCached.get(i))
								.intValue() - 1) < result_list.size()) {
							result_list
									.get(Integer.valueOf(lCached.get(i))
											.intValue() - 1).isCache = true;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		return result_list;

	}

	/**
	 * Runs on the calling thread; its arguments are ignored.
	 */
	public void runLoad(Object... args) {

		Object reslut = loadMenu();

		deliverMenu(reslut);
	}

	private void deliverMenu(Object reslut) {
		// a menu already delivered from the cache needs no failure message
		if (reslut != null) {
			handler.obtainMessage(10002, reslut).sendToTarget();
		} else {
			if (!cacheHit) {
				handler.obtainMessage(10004, reslut).sendToTarget();
			}
		}
	}

	/**
	 * Load default menu list from package that embedded in apk.
	 */
	private List<BookMenuItem> loadMenuFromAssets(Context context, int bookId) {
		List<BookMenuItem> result = null;
		try {
			// Only a "single_book" build reads assets; any other build returns null here.
			if ("single_book".equals(context.getString(R.string.version_type))) {
				InputStream is = context.getAssets()
						.open(bookId + "/menu.t");
				if (is != null) {
					String s = FileUtil.readStream(is);
					Type type = new TypeToken<List<BookMenuItem>>() {
					}.getType();

					Gson gson = new Gson();
					result = gson.fromJson(s, type);

					// 标记已经下载过的章节
					if (result != null) {
						// result is set before marking, so an index error here is caught and the
						// parsed list is still returned, marked only up to the failing file.
						List<String> lCached = listCachedChapters(bookId);
						for (int i = 0; i < lCached.size(); i++) {
							result.get(Integer.valueOf(lCached.get(i))
									.intValue() - 1).isCache = true;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * 收集缓存的章节
	 */
	public static List<String> listCachedChapters(int bookId) {
		// A missing directory gives an empty list, leaving every chapter unmarked.
		List<String> lRes = new ArrayList<String>();
		String dir = AppPaths.basePath + "bookcon/" + bookId + "/";
		File mDir = new File(dir);
		if (mDir.exists() && mDir.isDirectory()) {
			for (File f : mDir.listFiles()) {
				lRes.add(f.getName().substring(0, f.getName().length() - 2));
			}
		}
		return lRes;
	}
}
