// Server replacement (stands in for the app's book server): the reader's endpoints (fonts, chapter update list,
// guess-you-like on the last page).
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The reader: the downloadable fonts (data/reader.json, font files in data/fonts), the update list of a
 * book's chapters (the catalogue's refresh button) and the three books suggested when a book is finished.
 */
public class ReaderRoutes implements Routes {
    private final Store store;
    private final JsonArray fonts;

    public ReaderRoutes(Store store) {
        this.store = store;
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, "reader.json").toPath()), StandardCharsets.UTF_8);
            fonts = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("fonts");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/Config/typeface", this::typeface);
        router.add("fonts/", this::fontFile);
        router.add("apkadv/BookApi/menuUpdateList", this::menuUpdateList);
        router.add("apkadv/BookStore/guessYouLike", this::guessYouLike);
    }

    /** typefaceUrl: the fonts as the app's FontItem (DownUrl: the font file on this server, Size: its size). */
    private Reply typeface(Request req) {
        JsonArray list = new JsonArray();
        for (JsonElement element : fonts) {
            JsonObject font = element.getAsJsonObject();
            String path = font.get("file").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("Id", font.get("Id").getAsString());
            item.addProperty("Title", font.get("Title").getAsString());
            item.addProperty("DownUrl", store.absolute(path));
            item.addProperty("Size", String.format("%.1fK", new File(store.dataDir, path).length() / 1024f));
            list.add(item);
        }
        return Reply.ok(list);
    }

    private Reply fontFile(Request req) throws IOException {
        File file = new File(store.dataDir, req.path);
        if (!file.isFile()) {
            return Reply.status(404, "no font " + req.path);
        }
        return Reply.file(Files.readAllBytes(file.toPath()), "font/ttf");
    }

    /** menuUpdateListUrl: the chapters of book bookid as {BookId, MenuId, MenuName}, newest first. */
    private Reply menuUpdateList(Request req) {
        Book book = store.book(req.getInt("bookid", 0));
        if (book == null) {
            return Reply.fail("no_book", "");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = book.chapters.size(); i >= 1; i--) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("BookId", book.BookId);
            item.put("MenuId", i);
            item.put("MenuName", book.chapters.get(i - 1).MenuName);
            list.add(item);
        }
        return Reply.ok(req.page(list));
    }

    /**
     * guessYouLikeUrl (last page of a book): for the book just read (bookid), "hot" = the most recommended
     * other book of its channel and "like" = up to three books of its category, then of its channel, that
     * the user has not read; isNew = 1 when there is no such book to start from.
     */
    private Reply guessYouLike(Request req) {
        Book read = store.book(req.getInt("bookid", 0));
        JsonObject guess = new JsonObject();
        if (read == null) {
            guess.addProperty("isNew", 1);
            return Reply.ok(guess);
        }
        Set<Integer> seen = new HashSet<>();
        seen.add(read.BookId);
        User user = store.user(req.get("ggid"));
        if (user != null) {
            synchronized (store) {
                seen.addAll(user.history.keySet());
            }
        }
        List<Book> candidates = new ArrayList<>();
        for (Book book : store.allBooks()) {
            if (!seen.contains(book.BookId) && read.attr != null && read.attr.equals(book.attr)) {
                candidates.add(book);
            }
        }
        candidates.sort(Comparator.comparing((Book b) -> !Objects.equals(b.FtypeId, read.FtypeId))
                .thenComparing(Comparator.comparingInt((Book b) -> b.Commend).reversed()));
        guess.addProperty("isNew", 0);
        Book hot = null;
        for (Book book : candidates) {
            if (hot == null || book.Commend > hot.Commend) {
                hot = book;
            }
        }
        guess.add("hot", hot == null ? new JsonObject() : Reply.GSON.toJsonTree(hot));
        guess.add("like", Reply.GSON.toJsonTree(candidates.subList(0, Math.min(3, candidates.size()))));
        return Reply.ok(guess);
    }
}
