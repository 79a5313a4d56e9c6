// Server replacement (stands in for the app's book server): keyword and tag search, hot search words.
package bookserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Search over the books of books.json: a keyword (or a tag from the detail page) matches the book name
 * first, then the author, then the tags and the category; results are paged by pn/ps. The hot search
 * words are the names of the most read books.
 */
public class SearchRoutes implements Routes {
    private static final int HOT_WORDS = 10;

    private final Store store;

    public SearchRoutes(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/Search/search", this::search);
        router.add("apkadv/Search/hotKey", this::hotKeys);
    }

    /** searchUrl: key, pn, ps; the matching books as the app's SearchBook. */
    private Reply search(Request req) {
        String key = req.get("key", "").trim().toLowerCase(Locale.ROOT);
        List<Book> found = new ArrayList<>();
        if (!key.isEmpty()) {
            for (Book book : store.allBooks()) {
                if (rank(book, key) < 3) {
                    found.add(book);
                }
            }
            found.sort(Comparator.comparingInt(book -> rank(book, key)));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book book : req.page(found)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("BookId", book.BookId);
            item.put("BookName", book.BookName);
            item.put("Author", book.Author);
            item.put("Webface", book.Webface);
            item.put("Detail", book.Detail);
            item.put("PublishName", book.PublishName);
            item.put("dependType", 0);
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** 0 the name matches, 1 the author, 2 a tag or the category, 3 nothing. */
    private static int rank(Book book, String key) {
        if (contains(book.BookName, key)) {
            return 0;
        }
        if (contains(book.Author, key)) {
            return 1;
        }
        if (contains(book.Tags, key) || contains(book.FtypeName, key)) {
            return 2;
        }
        return 3;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    /** searchHadUrl: {"data":[{"hvalue":{"BookName":…}}, …]}, the most read books first. */
    private Reply hotKeys(Request req) {
        List<Book> books = store.allBooks();
        books.sort(Comparator.comparingInt((Book b) -> hits(b.Wapallhit)).reversed());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Book book : books.subList(0, Math.min(HOT_WORDS, books.size()))) {
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("BookName", book.BookName);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("hvalue", value);
            data.add(item);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("data", data);
        return Reply.ok(content);
    }

    private static int hits(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
