/*
 * Loads a book's details for one id on a background thread and posts them to the handler as
 * message code 1001. loadBookInfo tries the local cache first. When that gives nothing usable, it
 * uses the book bundled in the app assets if offline, or else a signed server request whose raw
 * reply is cached under BookInfo_<id>. The constructor reads network state, version, channel and
 * platform once, so they reflect when the loader was built, not when it runs. getCollectionBook
 * reads the same asset for collection builds.
 */
package unnamed;

import java.util.Arrays;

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
public class BookInfoLoader extends BaseTask {
	private int bookId;
	private Handler handler;
	private Context context;
	private AppConfig session;
	private int versionCode;
	private String channelId;
	private BookInfo bookInfo;
	// 合集信息
	private CollectionBookInfo collectionBook;
	private static final String cacheKey = "parse_json";
	private int platform;
	private boolean networkEnabled;
	private CacheManager cache = CacheManager.getInstance();
	private Gson jsonParser = new GsonBuilder().create();
	/**
	 * When true, loadBookInfo may answer from the cache; when false it skips the cache and asks
	 * the server. Starts true and is replaced by the first task parameter.
	 */
	public boolean forceRefresh = true;

	@Override
	protected Object doInBackground(Object[] params) {
		// Every parameter must be a Boolean, or copying into Boolean[] throws ArrayStoreException.
		return fetchBookInfo(Arrays.copyOf(params, params.length, Boolean[].class));
	}

	@Override
	protected void onPostExecute(Object data) {
		deliverBookInfo((BookInfo) data);
	}

	public BookInfoLoader() {
	}

	public BookInfoLoader(Context context, int bookId, Handler handler) {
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
			// Only the first parameter is read; with none, forceRefresh keeps its current value.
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
		String localBookInfo = null;
		try {
			// Online, a cached copy counts only if not expired under the 2 * 60 limit given to
			// isExpired. Offline, any cached copy is used whatever its age. A cache error counts
			// as no cache.
			localBookInfo = forceRefresh ? (networkEnabled ? (cache.isExpired("BookInfo_" + bookId, 2 * 60) ? null : cache.get("BookInfo_" + bookId)) : cache.get("BookInfo_" + bookId)) : null;
		} catch (Exception e) {
			localBookInfo = null;
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(localBookInfo)) {

			try {
				// 解析本地数据
				bookInfo = jsonParser.fromJson(localBookInfo, new TypeToken<BookInfo>() {
				}.getType());

				// A null or unparsable cache entry falls through to the asset or server path
				// below.
				if (bookInfo != null) {
					// 本地数据有效时直接返回
					return bookInfo;
				}
			} catch (Exception e) {
				e.printStackTrace();

				Log.e(BookInfoLoader.cacheKey, "BookInfo-->" + e.toString());
			}
		}

		// With no usable cache while offline, only a single_book build whose bundled book has this
		// id yields a result; otherwise null.
		if (!networkEnabled) {
			return getBookInfoById(context, bookId);
		}
		// 取服务器数据
		String sign = new Md5Util().md5(bookId + channelId + platform + ApiPaths.saltKey);

		// The sign hashes the concatenated text of bookId, channelId, platform and saltKey. For
		// example, id 12, channel c1 and platform 3 give 12c13 followed by the salt.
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

		// Any request failure returns null, so onPostExecute posts 1001 with null.
		if (response == null) {
			return null;
		}

		if (!response.Success || response.Content == null || response.Content.equals("")) {
			return null;
		}

		BookInfo serverBookInfo = null;
		try {
			Type type = new TypeToken<BookInfo>() {
			}.getType();
			serverBookInfo = (BookInfo) jsonParser.fromJson(response.Content, type);
		} catch (Exception e) {
			e.printStackTrace();

			Log.e(BookInfoLoader.cacheKey, "BookInfo-->" + e.toString());
		}

		try {
			// The raw content is cached whether or not it parsed, under the key the cache lookup
			// reads.
			cache.put(bookAssetsKey, response.Content);
			Log.i("bookinfo", response.Content);
		} catch (IOException e) {
			e.printStackTrace();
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
			// Only single_book builds read the bundled book.t; other builds return null.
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

	public CollectionBookInfo getCollectionBook(Context context) {
		InputStream is;
		try {
			// The parsed collection is kept in collectionBook, so a successful read happens once
			// per loader. A failed or non-collection read leaves it null, and the next call tries
			// again.
			if (collectionBook == null) {
				if ("collection_book".equals(context.getString(R.string.version_type))) {
					is = context.getAssets().open("book.t");
					if (is != null) {
						String json = FileUtil.readStream(is);
						Gson jsonParser = new GsonBuilder().create();
						collectionBook = jsonParser.fromJson(json, CollectionBookInfo.class);

					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return collectionBook;
	}

}
