// Server replacement (stands in for the app's book server): the bookshelf, the plugins and the in-app web pages.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bookshelf's recommendation lists (data/config.json): header carousel, bottom list and the
 * books put on an empty shelf; each user's cloud shelf (uploaded by the app, read back after login);
 * the expired monthly packages whose cached chapters the app clears (worked out from the packages the
 * user bought, apkadv/Month/myMonth); the reader plugins (data/shelf.json) and their APKs; the in-app
 * recharge page (payment is unavailable: it shows the balance and completes nothing) and the Sina Weibo
 * sign-in page (the platform is unavailable).
 */
public class ShelfRoutes implements Routes {
    private static final String PLUGIN_PATH = "apkadv/Config/plugin/";
    private static final int PLUGIN_SIZE = 4096;

    private final Store store;
    private final JsonArray plugins;
    private Router router;
    /** each user's cloud shelf: book id → time it was put on the shelf, in the order the app uploaded */
    private final Map<String, LinkedHashMap<Integer, String>> shelves = new HashMap<>();
    /** expired monthly packages whose cached chapters the app has cleared, by ggid */
    private final Map<String, Set<String>> clearedAreas = new HashMap<>();

    public ShelfRoutes(Store store) {
        this.store = store;
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, "shelf.json").toPath()),
                    StandardCharsets.UTF_8);
            plugins = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("plugins");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void register(Router router) {
        this.router = router;
        router.add("apkadv/Bookrack/top", req -> Reply.ok(store.books(store.config.bookrackTop)));
        router.add("apkadv/Bookrack/bottom", req -> Reply.ok(store.books(store.config.bookrackBottom)));
        router.add("apkadv/Bookrack/recommendList", req -> Reply.ok(store.books(store.config.bookselfList)));
        router.add("apkadv/Bookrack/sync", this::sync);
        router.add("apkadv/Bookrack/userBookrack", this::userShelf);
        router.add("apkadv/Month/pastMonth", this::pastMonth);
        router.add("apkadv/Month/updateMonthCache", this::updateMonthCache);
        router.add("apkadv/Config/pluginIndex", this::pluginList);
        router.add(PLUGIN_PATH, this::pluginApk);
        router.add("apkadv/Web/recharge", this::rechargePage);
        router.add("apkadv/Web/sinaLogin", this::sinaLoginPage);
    }

    // ---- cloud shelf ----

    /**
     * bookrackSyncUrl: book_list holds the app's shelf, "bookId,addTime" records joined by "|"; it becomes
     * the user's cloud shelf. Answers those books as they are now (MaxMenuId, NewMenu …), so the app can
     * mark the books that got new chapters.
     */
    private Reply sync(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        LinkedHashMap<Integer, String> shelf = new LinkedHashMap<>();
        for (String record : req.get("book_list", "").split("\\|")) {
            String[] f = record.split(",", 2);
            try {
                int bookId = Integer.parseInt(f[0].trim());
                if (store.book(bookId) != null) {
                    shelf.put(bookId, f.length > 1 ? f[1] : "");
                }
            } catch (NumberFormatException e) {
                // an empty shelf uploads an empty list
            }
        }
        synchronized (this) {
            shelves.put(user.ggid, shelf);
        }
        return Reply.ok(store.books(new ArrayList<>(shelf.keySet())));
    }

    /** userBookrackUrl: the user's cloud shelf, each book with the time it was put on the shelf (addTime). */
    private Reply userShelf(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Map<Integer, String> shelf;
        synchronized (this) {
            shelf = new LinkedHashMap<>(shelves.getOrDefault(user.ggid, new LinkedHashMap<>()));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> e : shelf.entrySet()) {
            JsonObject book = Reply.GSON.toJsonTree(store.book(e.getKey())).getAsJsonObject();
            book.addProperty("addTime", e.getValue());
            list.add(book);
        }
        return Reply.ok(list);
    }

    // ---- expired monthly packages ----

    /**
     * pastMonthUrl: the monthly packages the user bought whose order_end_time has passed and whose
     * cached chapters the app has not cleared yet, as {area_id, book_id: [ids]}.
     */
    private Reply pastMonth(Request req) throws Exception {
        String ggid = req.get("ggid", "");
        List<Map<String, Object>> expired = new ArrayList<>();
        Route myMonth = router.find("apkadv/Month/myMonth");
        if (store.user(ggid) == null || myMonth == null) {
            return Reply.ok(expired);
        }
        JsonObject wrapper = JsonParser.parseString(new String(myMonth.handle(req).body, StandardCharsets.UTF_8))
                .getAsJsonObject();
        String today = LocalDate.now().toString();
        Set<String> cleared;
        synchronized (this) {
            cleared = new LinkedHashSet<>(clearedAreas.getOrDefault(ggid, new LinkedHashSet<>()));
        }
        for (JsonElement e : JsonParser.parseString(wrapper.get("Content").getAsString()).getAsJsonArray()) {
            JsonObject area = e.getAsJsonObject().getAsJsonObject("area");
            String areaId = area.get("area_id").getAsString();
            String end = area.get("order_end_time").getAsString();
            if (end.substring(0, Math.min(10, end.length())).compareTo(today) >= 0 || cleared.contains(areaId)) {
                continue;
            }
            List<Integer> bookIds = new ArrayList<>();
            for (JsonElement book : e.getAsJsonObject().getAsJsonArray("booklist")) {
                bookIds.add(book.getAsJsonObject().get("book_id").getAsInt());
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("area_id", areaId);
            item.put("book_id", bookIds);
            expired.add(item);
        }
        return Reply.ok(expired);
    }

    /** updateMonthCacheUrl: area_id "id1,id2," are the expired packages whose cached chapters the app cleared. */
    private Reply updateMonthCache(Request req) {
        String ggid = req.get("ggid", "");
        if (store.user(ggid) == null) {
            return Reply.fail("no_user", "");
        }
        synchronized (this) {
            Set<String> cleared = clearedAreas.computeIfAbsent(ggid, k -> new LinkedHashSet<>());
            for (String areaId : req.get("area_id", "").split(",")) {
                if (!areaId.trim().isEmpty()) {
                    cleared.add(areaId.trim());
                }
            }
        }
        return Reply.ok("");
    }

    // ---- plugins ----

    /** pluginIndexUrl: the plugins {Id, Title, DownUrl, Size, isHide}; the last one stands for "more to come". */
    private Reply pluginList(Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : plugins) {
            JsonObject plugin = e.getAsJsonObject();
            String apk = plugin.get("apk").getAsString();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", plugin.get("Id").getAsString());
            item.put("Title", plugin.get("Title").getAsString());
            item.put("DownUrl", apk.isEmpty() ? "" : store.baseUrl + PLUGIN_PATH + apk);
            item.put("Size", String.valueOf(apk.isEmpty() ? 0 : PLUGIN_SIZE));
            item.put("isHide", plugin.get("isHide").getAsString());
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** A plugin's APK (a placeholder package of PLUGIN_SIZE bytes named after the plugin). */
    private Reply pluginApk(Request req) {
        String name = req.path.substring(PLUGIN_PATH.length());
        for (JsonElement e : plugins) {
            if (!name.isEmpty() && name.equals(e.getAsJsonObject().get("apk").getAsString())) {
                byte[] data = new byte[PLUGIN_SIZE];
                byte[] label = ("plugin " + name).getBytes(StandardCharsets.UTF_8);
                Arrays.fill(data, (byte) ' ');
                System.arraycopy(label, 0, data, 0, label.length);
                return Reply.file(data, "application/vnd.android.package-archive");
            }
        }
        return Reply.status(404, "no plugin " + name);
    }

    // ---- in-app web pages ----

    /** The recharge page (WebActivity pageid 4): the user's balance; paying is unavailable, nothing is charged. */
    private Reply rechargePage(Request req) {
        User user = store.user(req.get("ggid"));
        StringBuilder body = new StringBuilder("<h3>充值</h3>");
        if (user == null) {
            body.append("<p>请先登录后再充值</p>");
        } else {
            Map<String, Object> info = store.userInfo(user);
            body.append("<p>账号：").append(info.get("last_name")).append("</p>");
            body.append("<p>当前余额：").append(info.get("balance")).append("谷粒</p>");
            Book book = store.book(req.getInt("bookid", 0));
            if (book != null) {
                body.append("<p>充值后可继续阅读《").append(book.BookName).append("》</p>");
            }
            body.append("<p>支付服务暂不可用，本次未完成充值</p>");
        }
        return page("充值", body.toString());
    }

    /** The Sina Weibo sign-in page (WebActivity pageid 6): the platform is unavailable. */
    private Reply sinaLoginPage(Request req) {
        return page("新浪微博登录", "<p>新浪微博登录暂不可用，请使用账号密码登录</p>");
    }

    private static Reply page(String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
        return Reply.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
