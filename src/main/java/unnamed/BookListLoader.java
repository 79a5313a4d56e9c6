/*
 * Fetches a list of books for one type from a given URL and hands it to a Handler, all from inside
 * the constructor. The constructor reads the flag from AppConfig, calls fetchBookList on the
 * calling thread and posts whatever it returns, null included, as message 1106.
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

public class BookListLoader {

	private String url;
	private int type;
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private CacheManager configStore = CacheManager.getInstance();
	private AppConfig userManager;
	private boolean loggedIn;
	
	public BookListLoader(Context context, String requestUrl, int type, Handler handler) {
		this.handler = handler;
		this.url = requestUrl;
		this.type = type;
		
		userManager = AppConfig.getInstance();
		loggedIn = userManager.isNetworkAvailable();
		
		List<BookInfo> books = fetchBookList();
		postResult(books);
	}
	
	private List<BookInfo> fetchBookList() {
		if (!loggedIn) {
			return null;
		}
		
		Map<String, Object> params = RequestHelper.buildCommonParams();
		params.put("type", type);
		
		List<BookInfo> list = null;
		
		ApiResponse result = null;
		try {
			result = ApiClient.request(url, params, true, false);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		
		if (result == null) {
			return null;
		}
		
		// A failed, null or empty response yields null, posted exactly like a request exception or
		// an unset flag.
		if (!result.Success || result.Content == null
				|| result.Content.equals("")) {
			return null;
		}
		
		try {
			Type elementType = new TypeToken<List<BookInfo>>() {}.getType();
			// A parse exception is swallowed, leaving list null.
			list = gson.fromJson(result.Content, elementType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private void postResult(List<BookInfo> list) {
		handler.obtainMessage(1106, list).sendToTarget();
	}
}
