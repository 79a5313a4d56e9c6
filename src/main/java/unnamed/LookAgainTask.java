/*
 * Background task that requests a book list tied to one book id and posts it to a Handler as
 * message 18. fetchLookAgain sends the common parameters plus ggid and bookid, parses the reply
 * into BookInfo objects and keeps the raw JSON under one cache key. When the request returns null,
 * it parses that saved JSON instead.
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

public class LookAgainTask extends BaseTask {

	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private Context context;
	private static CacheManager cacheStore = CacheManager.getInstance();
	private int bookId;
	
	public LookAgainTask(Context context, Handler handler, int bookId) {
		this.context = context;
		this.handler = handler;
		this.bookId = bookId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchLookAgain();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List<BookInfo>) result);
	}

	protected List<BookInfo> fetchLookAgain(Void... v) {
		List<BookInfo> list = null;

		Map<String, Object> params = RequestHelper.buildCommonParams();
		params.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));//增加ggid
		params.put("bookid", bookId);

		ApiResponse result = RequestHelper.requestCached(
				ApiPaths.readbookHistoryUrl, params, false, null);
		if (result != null) {
			try {
				Type elementType = new TypeToken<List<BookInfo>>() {
				}.getType();
				// The cache is written only after parsing succeeds, so a reply that fails to parse
				// leaves the previous copy in place.
				list = gson.fromJson(result.Content, elementType);

				// Cache the look-again result
				cacheStore.put("look_again", result.Content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The fallback runs only when the request returns null; the single "look_again" key is
			// shared by all book ids, so this can be the list saved for a different book.
			String content = cacheStore.get("look_again");
			if (!StringUtils.isEmpty(content)) {
				Type elementType = new TypeToken<List<BookInfo>>() {
				}.getType();
				list = gson.fromJson(content, elementType);
			}
		}

		return list;
	}

	protected void deliverResult(List<BookInfo> list) {
		super.onPostExecute(list);
		handler.obtainMessage(18, list).sendToTarget();
	}
}
