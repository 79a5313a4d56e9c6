// Server replacement (stands in for the app's book server): book detail, chapter list, chapter text.
package bookserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Books: detail, the chapter list (chapter n is the n-th entry, numbered from 1), chapter text for
 * online reading and for offline download, and the search-box hint.
 */
public class BookRoutes implements Routes {
    private final Store store;

    public BookRoutes(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/BookApi/bookDetail", this::bookDetail);
        router.add("apkadv/BookApi/menuList", this::menuList);
        router.add("apkadv/BookApi/menuContentByDown", this::chapterText);
        router.add("apkadv/Search/searchHint", this::searchHint);
    }

    private Reply bookDetail(Request req) {
        Book book = store.book(req.getInt("bookid", 0));
        return book == null ? Reply.fail("no_book", "") : Reply.ok(book);
    }

    /** The chapters in reading order; a VIP chapter (one with a price) counts as ordered once the user bought it. */
    private Reply menuList(Request req) {
        Book book = store.book(req.getInt("bookid", 0));
        if (book == null) {
            return Reply.fail("no_book", "");
        }
        List<Map<String, Object>> menu = new ArrayList<>();
        for (int i = 0; i < book.chapters.size(); i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("MenuId", i + 1);
            item.put("MenuName", book.chapters.get(i).MenuName);
            item.put("IsVip", book.chapters.get(i).price > 0);
            item.put("HasOrder", book.chapters.get(i).price == 0 || store.hasOrder(req.get("ggid"), book.BookId, i + 1));
            menu.add(item);
        }
        return Reply.ok(req.page(menu));
    }

    /** The text of chapter menuid as plain text (offline download: a VIP chapter only once bought). */
    private Reply chapterText(Request req) {
        Book book = store.book(req.getInt("bookid", 0));
        Chapter chapter = book == null ? null : book.chapter(req.getInt("menuid", 0));
        if (chapter == null) {
            return Reply.fail("no_chapter", "");
        }
        if (chapter.price > 0 && !store.hasOrder(req.get("ggid"), book.BookId, req.getInt("menuid", 0))) {
            return Reply.fail("noorder", "");
        }
        return Reply.ok(chapter.text);
    }

    /** ApiService.getSearchHint: the first book's name is shown in the search box. */
    private Reply searchHint(Request req) {
        return Reply.ok(store.books(store.config.searchHint));
    }
}
