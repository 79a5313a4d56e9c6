/*
 * Splits a list of updated chapters by BookId and stores each book's sublist as JSON in
 * CacheManager.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍更新章节的本地缓存：按书保存服务端返回的更新章节列表（CacheManager 键 menu_update_<bookId>）
 */
public class BookCache {

	private static BookCache instance;
	private Gson gson = new GsonBuilder().create();

	/** context：与其他缓存类相同的取用方式，缓存内容存于 CacheManager */
	public static synchronized BookCache getInstance(Context context) {
		if (instance == null) {
			instance = new BookCache();
		}
		return instance;
	}

	public void save(List<ChapterItem> items) throws IOException {
		// A null list writes nothing.
		if (items == null) {
			return;
		}
		// LinkedHashMap keeps books in first-seen order; for example, items for books 5, 7, 5 give
		// two writes: menu_update_5 with two items, then menu_update_7.
		Map<Integer, List<ChapterItem>> byBook = new LinkedHashMap<Integer, List<ChapterItem>>();
		for (ChapterItem item : items) {
			List<ChapterItem> list = byBook.get(item.BookId);
			if (list == null) {
				list = new ArrayList<ChapterItem>();
				byBook.put(item.BookId, list);
			}
			list.add(item);
		}
		for (Map.Entry<Integer, List<ChapterItem>> entry : byBook.entrySet()) {
			CacheManager.getInstance().put("menu_update_" + entry.getKey(), gson.toJson(entry.getValue()));
		}
	}
}
