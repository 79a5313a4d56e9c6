/*
 * Loads a book's details for one id and can post message code 1001 twice. It posts any cached copy
 * at once from the background thread, then posts the task's result from onPostExecute. When the
 * cache is fresh and no refresh was asked for, the result is that cached copy. Otherwise it makes
 * a signed server request and caches the raw reply. Handlers must accept the second 1001, which
 * can carry null after a failed request.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取BookInfo信息Task
 */
public class BookInfoTask extends BaseTask {
	private int bookId;
	private Handler handler;
	private Context context;
	private AppConfig session;
	private int versionCode;
	private String channelId;
	private BookInfo bookInfo;
	private static final String cacheKey = "parse_json";
	private int platform;
	private boolean networkEnabled;
	private CacheManager cache = CacheManager.getInstance();
	private Gson jsonParser = new GsonBuilder().create();
	/**
	 * Defaults to false; when true the server is asked even if the cache is fresh.
	 */
	private boolean forceRefresh;

	@Override
	protected Object doInBackground(Object[] params) {
		// Every parameter must be a Boolean, or the copy throws ArrayStoreException.
		return fetchBookInfo(java.util.Arrays.copyOf(params, params.length, Boolean[].class));
	}

	@Override
	protected void onPostExecute(Object data) {
		deliverBookInfo((BookInfo) data);
	}

	public BookInfoTask() {
	}

	public BookInfoTask(Context context, int bookId, Handler handler) {
		this.bookId = bookId;
		this.handler = handler;
		this.context = context;

		session = AppConfig.getInstance();
		versionCode = session.getPackageInfo2().versionCode;
		channelId = session.getChannel();
		platform = AppConfig.sourceType;

		networkEnabled = session.isNetworkAvailable();
	}

	protected BookInfo fetchBookInfo(Boolean... params) {
		if (params != null && params.length > 0) {
			forceRefresh = params[0];
		}
		return loadBookInfo();
	}

	protected void deliverBookInfo(BookInfo data) {
		super.onPostExecute(data);
		handler.obtainMessage(1001, data).sendToTarget();
	}

	@SuppressWarnings("unchecked")
	private BookInfo loadBookInfo() {
		String bookAssetsKey = "BookInfo_" + bookId;

		// Read with no expiry check; freshness is tested later only to decide whether to request.
		String localBookInfo = cache.get("BookInfo_" + bookId);

		if (!StringUtils.isEmpty(localBookInfo)) {

			try {
				// 解析本地数据,并发送数据
				bookInfo = jsonParser.fromJson(localBookInfo, new TypeToken<BookInfo>() {

				}.getType());

				// This first 1001 leaves from the background thread before the final result. The
				// handler handles it on its own thread.
				if (bookInfo != null) {
					//直接发送本地数据给界面,界面展示本地数据
					// 发送数据
					handler.obtainMessage(1001, bookInfo).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Offline, the second message carries the asset book instead of the cached one. That is
		// null unless this is a single_book build bundling this id.
		if (!networkEnabled) {
			return getBookInfoById(context, bookId);
		}
		// Starts as the cached copy, so that copy is the result when no request is made.
		BookInfo serverBookInfo = bookInfo;
		// 本地无缓存、缓存过期或强制刷新时才请求服务器
		if (StringUtils.isEmpty(localBookInfo) || cache.isExpired("BookInfo_" + bookId, 2 * 60)
				|| forceRefresh) {
			// 取服务器数据
			String sign = new Md5Util().md5(bookId + channelId + platform + ApiPaths.saltKey);

			// The sign is the MD5 of bookId, channelId, platform and saltKey joined as text.
			Map<String, Object> tempParams = new HashMap<String, Object>();
			tempParams.put(ApiPaths.paramBookId, bookId);
			tempParams.put(ApiPaths.paramPass, sign);
			tempParams.put(ApiPaths.paramPid, platform);
			tempParams.put(ApiPaths.paramMid, channelId);
			tempParams.put(ApiPaths.paramVersionCode, versionCode);
			tempParams.put("producttype", "kuaikan");
			ApiResponse response = null;
			try {
				response = ApiClient.request(ApiPaths.bookDetailUrl, tempParams, false, false);
			} catch (ApiException ex) {
				ex.printStackTrace();
			}

			// A failed request returns null, so the second 1001 carries null even after a cached
			// copy was sent.
			if (response == null) {
				return null;
			}

			if (!response.Success || response.Content == null || response.Content.equals("")) {
				return null;
			}

			try {
				Type type = new TypeToken<BookInfo>() {
				}.getType();
				// If parsing throws, serverBookInfo keeps the cached copy, yet the new raw content
				// is still cached below.
				serverBookInfo = (BookInfo) jsonParser.fromJson(response.Content, type);
			} catch (Exception e) {
				e.printStackTrace();

				Log.e(BookInfoTask.cacheKey, "BookInfo-->" + e.toString());
			}

			try {
				cache.put(bookAssetsKey, response.Content);
				Log.i("bookinfo", response.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return serverBookInfo;
	}

	public BookInfo getBookInfoById(Context context, int bookId) {
		BookInfo bookinfo_assets = readBookInfoFromAssets(context);

		if (bookinfo_assets != null && bookinfo_assets.BookId == bookId) {
			return bookinfo_assets;
		} else {
			return null;
		}
	}

	public BookInfo readBookInfoFromAssets(Context context) {
		BookInfo book = null;

		InputStream is;
		try {
			// Only single_book builds read the bundled book.t; others get null.
			if ("single_book".equals(context.getString(R.string.version_type))) {
				is = context.getAssets().open("book.t");
				if (is != null) {
					String json = FileUtil.readStream(is);
					Gson jsonParser = new GsonBuilder().create();
					book = jsonParser.fromJson(json, BookInfo.class);

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return book;
	}
}
