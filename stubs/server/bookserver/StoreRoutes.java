// Server replacement (stands in for the app's book server): the book city (boutique home and channel pages),
// categories and category books, rankings and book lists, discount zones, guess-you-like and interest labels,
// monthly packages (browse and purchase), the discover tab's topic rings, partner-app downloads and recommended apps.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The store's lists come from data/store.json (pages of sections, channel lists, zones, monthly packages,
 * partner and recommended apps), data/categories.json and data/topics.json (topic rings, whose praises are kept
 * by {@link Store#togglePraise} for every area showing them); list entries name the books of books.json by id,
 * with fields of their own added (typeSort, ogprice …). Lists that depend on the books (categories, ranks,
 * channel lists, label books, guess-you-like) are worked out from the books' fields: filtered by category,
 * channel, status and length, sorted, and paged by pn/ps.
 * Monthly packages are bought with the user's paid coins (0 until a test sets a balance): without them the
 * purchase answers ErrorMsg "no_money". What users buy and the app rewards they got are kept here, by ggid.
 */
public class StoreRoutes implements Routes {
    private static final List<String> IMAGE_KEYS = Arrays.asList("Webface", "imgUrl", "img", "logo", "wap_pic",
            "apk_list_pic", "FaceImg0", "FaceImg1", "url", "link");

    private static final Comparator<Book> BY_HITS = Comparator.comparingInt((Book b) -> number(b.Wapallhit)).reversed();
    private static final Comparator<Book> BY_MONEY = Comparator.comparingInt((Book b) -> number(b.allordermoney)).reversed();
    private static final Comparator<Book> BY_COMMEND = Comparator.comparingInt((Book b) -> b.Commend).reversed();
    private static final Comparator<Book> BY_NEWEST = Comparator.comparing((Book b) -> b.SubmitTime).reversed();
    private static final Comparator<Book> BY_WORDS = Comparator.comparingInt((Book b) -> number(b.Wordsum)).reversed();

    private final Store store;
    private final JsonObject data;
    private final JsonArray categories;
    private final JsonArray topics;
    /** monthly packages (area ids) bought, by ggid */
    private final Map<String, Set<String>> bought = new HashMap<>();
    /** recommended apps whose install reward was given, by ggid */
    private final Map<String, Set<String>> rewardedApps = new HashMap<>();
    /** guess-you-like requests so far, by ggid: each request shows the next batch */
    private final Map<String, Integer> guessBatches = new HashMap<>();

    public StoreRoutes(Store store) {
        this.store = store;
        data = read("store.json").getAsJsonObject();
        categories = read("categories.json").getAsJsonArray();
        topics = read("topics.json").getAsJsonArray();
    }

    private JsonElement read(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, name).toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data/" + name, e);
        }
    }

    @Override
    public void register(Router router) {
        // book city: home page, channel pages and their lists
        router.add("apkadv/BookStore/bookIndex", req -> Reply.ok(page(data.getAsJsonArray("boutique"), req)));
        router.add("apkadv/BookStore/quickReadAllList", this::channelIndex);
        router.add("apkadv/BookStore/originalIndex", req -> Reply.ok(page(channelPages("original"), req)));
        router.add("apkadv/BookStore/recommendPicture", this::channelFocus);
        router.add("apkadv/BookStore/recommendData", req -> channelList(req, BY_COMMEND, 3));
        router.add("apkadv/BookStore/channelHot", req -> channelList(req, BY_HITS, 6));
        router.add("apkadv/BookStore/hotNovel", req -> channelList(req, BY_MONEY, 6));
        router.add("apkadv/BookStore/newUpdate", req -> channelList(req, BY_NEWEST, 6));
        // categories and interest labels
        router.add("apkadv/BookStore/quickReadBookStype", this::classify);
        router.add("apkadv/BookStore/bookStypeIndex", this::labels);
        router.add("apkadv/BookStore/bookStore", this::categoryBooks);
        router.add("apkadv/BookStore/boutiqueLabel", this::labelBooks);
        router.add("apkadv/BookStore/guessYouLikeNew", this::guessYouLike);
        // ranks and book lists
        router.add("apkadv/BookStore/newRank", this::rank);
        router.add("apkadv/BookStore/positionPicture", this::positionPicture);
        // discount zones
        router.add("apkadv/BookStore/discountList", this::discountZones);
        router.add("apkadv/BookStore/priceList", this::priceZone);
        // monthly packages
        router.add("apkadv/Month/areaList", this::areaList);
        router.add("apkadv/Month/monthPic", this::monthPictures);
        router.add("apkadv/Month/vipArea", this::areaBooks);
        router.add("apkadv/Month/areaOtherList", this::otherAreas);
        router.add("apkadv/Month/alertOrder", this::orderInfo);
        router.add("apkadv/Month/orderArea", this::orderArea);
        router.add("apkadv/Month/myMonth", this::myAreas);
        // discover tab: topic rings and their praises
        router.add("apkadv/TopicRing/topicList", this::topicList);
        router.add("apkadv/TopicRing/praise", this::praise);
        // partner apps and recommended apps
        router.add("apkadv/Config/downRecommend", req -> Reply.ok(absolute(data.getAsJsonArray("cooperation"))));
        router.add("apkadv/ActivityInf/recommendApp", req -> Reply.ok(absolute(data.getAsJsonObject("recommendApps"))));
        router.add("apkadv/ActivityInf/downApplicationAddGift", this::appReward);
    }

    // ---- helpers ----

    private static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>();
        if (commaList != null) {
            for (String id : commaList.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private JsonObject bookJson(Book book) {
        return Reply.GSON.toJsonTree(book).getAsJsonObject();
    }

    private JsonArray bookArray(List<Book> books) {
        JsonArray array = new JsonArray();
        for (Book book : books) {
            array.add(bookJson(book));
        }
        return array;
    }

    private List<Book> booksWhere(Predicate<Book> filter, Comparator<Book> order) {
        List<Book> list = new ArrayList<>();
        for (Book book : store.allBooks()) {
            if (filter.test(book)) {
                list.add(book);
            }
        }
        if (order != null) {
            list.sort(order);
        }
        return list;
    }

    /** Image and download paths of the data as URLs of this server (a copy; the data stays as read). */
    private JsonElement absolute(JsonElement element) {
        JsonElement copy = element.deepCopy();
        makeAbsolute(copy);
        return copy;
    }

    private void makeAbsolute(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                makeAbsolute(e);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                if (IMAGE_KEYS.contains(e.getKey()) && e.getValue().isJsonPrimitive()) {
                    object.addProperty(e.getKey(), store.absolute(e.getValue().getAsString()));
                } else {
                    makeAbsolute(e.getValue());
                }
            }
        }
    }

    /**
     * A list entry as the app's BookInfo: a book id, a book id with fields of its own ({"BookId":…, "typeSort":…}),
     * a monthly package ({"area_id":…}) or an item of its own (a notice, an image); "list" holds entries too.
     */
    private JsonObject entry(JsonElement element) {
        JsonObject result;
        if (element.isJsonPrimitive()) {
            Book book = store.book(element.getAsInt());
            return book == null ? null : bookJson(book);
        }
        JsonObject source = element.getAsJsonObject();
        if (source.has("area_id")) {
            JsonObject area = area(source.get("area_id").getAsString());
            result = new JsonObject();
            result.addProperty("BookId", number(area.get("area_id").getAsString()));
            result.addProperty("BookName", area.get("title").getAsString());
            result.addProperty("Webface", store.absolute(area.get("wap_pic").getAsString()));
            result.addProperty("allordermoney", area.get("price").getAsString() + "元");
            result.addProperty("recommend", area.get("apknotes").getAsString());
            return result;
        }
        Book book = source.has("BookId") ? store.book(source.get("BookId").getAsInt()) : null;
        result = book == null ? new JsonObject() : bookJson(book);
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            if (e.getKey().equals("list")) {
                result.add("list", entries(e.getValue().getAsJsonArray()));
            } else if (IMAGE_KEYS.contains(e.getKey())) {
                result.addProperty(e.getKey(), store.absolute(e.getValue().getAsString()));
            } else {
                result.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return result;
    }

    private JsonArray entries(JsonArray list) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list) {
            JsonObject item = entry(e);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /** Page n (param "page", from 1) of a list of pages of sections; past the last page an empty list. */
    private JsonArray page(JsonArray pages, Request req) {
        int page = req.getInt("page", 1);
        JsonArray sections = new JsonArray();
        if (page < 1 || page > pages.size()) {
            return sections;
        }
        for (JsonElement e : pages.get(page - 1).getAsJsonArray()) {
            JsonObject source = e.getAsJsonObject();
            JsonObject section = new JsonObject();
            section.add("type", source.get("type"));
            section.add("title", source.get("title"));
            section.add("list", entries(source.getAsJsonArray("list")));
            sections.add(section);
        }
        return sections;
    }

    private JsonArray channelPages(String channel) {
        return data.getAsJsonObject("channels").getAsJsonArray(channel);
    }

    // ---- book city ----

    /** BoutiqueBooksTask: the boy channel (is_boy=1) or the girl channel. */
    private Reply channelIndex(Request req) {
        return Reply.ok(page(channelPages("1".equals(req.get("is_boy")) ? "boy" : "girl"), req));
    }

    /** The books of a channel: actiontype 1 boy, 2 girl, 3 all, 4 publishing. */
    private List<Book> channelBooks(Request req, Comparator<Book> order) {
        int type = req.getInt("actiontype", 3);
        if (type == 4) {
            List<Integer> publish = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("publish")) {
                publish.add(e.getAsInt());
            }
            List<Book> books = store.books(publish);
            books.sort(order);
            return books;
        }
        return booksWhere(b -> type == 3 || String.valueOf(type).equals(b.attr), order);
    }

    private Reply channelList(Request req, Comparator<Book> order, int count) {
        List<Book> books = channelBooks(req, order);
        return Reply.ok(bookArray(books.subList(0, Math.min(count, books.size()))));
    }

    /** The channel's focus pictures: books that open their detail page (typeSort 0). */
    private Reply channelFocus(Request req) {
        JsonArray ids = data.getAsJsonObject("channelFocus").getAsJsonArray(String.valueOf(req.getInt("actiontype", 3)));
        JsonArray focus = new JsonArray();
        if (ids != null) {
            for (JsonObject book : asObjects(entries(ids))) {
                book.addProperty("typeSort", "0");
                focus.add(book);
            }
        }
        return Reply.ok(focus);
    }

    private static List<JsonObject> asObjects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ---- categories and labels ----

    /** A category of categories.json with image URLs and its number of books (Count). */
    private JsonObject category(JsonObject source) {
        JsonObject category = absolute(source).getAsJsonObject();
        String ftypeId = source.get("FtypeId").getAsString();
        category.addProperty("Count", String.valueOf(booksWhere(b -> ftypeId.equals(b.FtypeId), null).size()));
        for (JsonElement e : category.getAsJsonArray("Stype")) {
            JsonObject stype = e.getAsJsonObject();
            stype.addProperty("FtypeId", ftypeId);
            stype.add("FtypeName", source.get("FtypeName"));
            stype.addProperty("selected", 0);
        }
        return category;
    }

    private JsonArray categories(String attr) {
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
            if (attr.equals(e.getAsJsonObject().get("attr").getAsString())) {
                list.add(category(e.getAsJsonObject()));
            }
        }
        return list;
    }

    /** quickReadBookStypeUrl: the boy and girl categories. */
    private Reply classify(Request req) {
        JsonObject classify = new JsonObject();
        classify.add("boylist", categories("1"));
        classify.add("girllist", categories("2"));
        return Reply.ok(classify);
    }

    /**
     * bookStypeIndexUrl with attr: the label groups of the boy (attr 1) or girl channel; the boy list ends with
     * the best-seller group (sub-categories of any category).
     */
    private Reply labels(Request req) {
        String attr = req.get("attr");
        if (attr == null) {
            return Reply.fail("no_attr", "[]");
        }
        if (!"1".equals(attr)) {
            return Reply.ok(categories("2"));
        }
        JsonArray list = categories("1");
        JsonObject sellWell = absolute(data.getAsJsonObject("sellWell")).getAsJsonObject();
        Set<String> sellWellIds = new HashSet<>();
        for (JsonElement e : sellWell.getAsJsonArray("Stype")) {
            e.getAsJsonObject().addProperty("selected", 0);
            sellWellIds.add(e.getAsJsonObject().get("StypeId").getAsString());
        }
        sellWell.addProperty("Count", String.valueOf(booksWhere(b -> sellWellIds.contains(b.StypeId), null).size()));
        list.add(sellWell);
        return Reply.ok(list);
    }

    /**
     * bookStoreUrl: the books of a category (ftype_id; "0" or empty = any) and of the chosen sub-categories
     * (stype_id "a,b,"; empty = all), status (book_status 1 serial, 2 finished), length (wordsum 1 under 300k
     * characters, 2 300k–1M, 3 over 1M), sorted by order (1 recommended, 2 last updated, 3 most read, 4 longest).
     */
    private Reply categoryBooks(Request req) {
        String ftypeId = req.get("ftype_id", "0");
        List<String> stypeIds = ids(req.get("stype_id"));
        String status = req.get("book_status", "0");
        String words = req.get("wordsum", "0");
        Comparator<Book> order;
        switch (req.get("order", "1")) {
            case "2":
                order = BY_NEWEST;
                break;
            case "3":
                order = BY_HITS;
                break;
            case "4":
                order = BY_WORDS;
                break;
            default:
                order = BY_COMMEND;
                break;
        }
        List<Book> books = booksWhere(b -> ("0".equals(ftypeId) || ftypeId.equals(b.FtypeId))
                && (stypeIds.isEmpty() || stypeIds.contains(b.StypeId))
                && ("0".equals(status) || status.equals(String.valueOf(b.Status)))
                && inLength(number(b.Wordsum), words), order);
        return Reply.ok(bookArray(req.page(books)));
    }

    private static boolean inLength(int words, String range) {
        switch (range) {
            case "1":
                return words < 300000;
            case "2":
                return words >= 300000 && words <= 1000000;
            case "3":
                return words > 1000000;
            default:
                return true;
        }
    }

    /** boutiqueLabelUrl: books of the user's interest labels (stype_id "a,b,"), most recommended first; no labels = all. */
    private Reply labelBooks(Request req) {
        List<String> stypeIds = ids(req.get("stype_id"));
        List<Book> books = booksWhere(b -> stypeIds.isEmpty() || stypeIds.contains(b.StypeId), BY_COMMEND);
        return Reply.ok(bookArray(req.page(books)));
    }

    /**
     * guessYouLikeNewUrl: "history" = books of the channel of the last-read book (bookid), "collect" = books of
     * the categories of the user's reading history not read yet; "no_data" when there are none. Each request
     * of a user shows the next batch of three.
     */
    private Reply guessYouLike(Request req) {
        String ggid = req.get("ggid", "tourist");
        int batch;
        synchronized (guessBatches) {
            batch = guessBatches.merge(ggid, 1, Integer::sum) - 1;
        }
        Book last = store.book(req.getInt("bookid", 0));
        JsonObject guess = new JsonObject();
        if (last == null) {
            guess.addProperty("history", "no_data");
        } else {
            guess.add("history", batch(booksWhere(b -> b.BookId != last.BookId && last.attr.equals(b.attr), BY_COMMEND), batch));
        }
        User user = store.user(req.get("ggid"));
        Set<Integer> read = new HashSet<>();
        Set<String> readCategories = new HashSet<>();
        if (user != null) {
            synchronized (store) {
                read.addAll(user.history.keySet());
            }
            for (Book book : store.books(new ArrayList<>(read))) {
                readCategories.add(book.FtypeId);
            }
        }
        List<Book> collect = booksWhere(b -> readCategories.contains(b.FtypeId) && !read.contains(b.BookId)
                && (last == null || b.BookId != last.BookId), BY_COMMEND);
        if (collect.isEmpty()) {
            guess.addProperty("collect", "no_data");
        } else {
            guess.add("collect", batch(collect, batch));
        }
        return Reply.ok(guess);
    }

    private JsonElement batch(List<Book> books, int batch) {
        if (books.isEmpty()) {
            return new JsonPrimitive("no_data");
        }
        List<Book> rotated = new ArrayList<>(books);
        Collections.rotate(rotated, -((batch * 3) % books.size()));
        return bookArray(rotated.subList(0, Math.min(3, rotated.size())));
    }

    // ---- ranks and lists ----

    /**
     * newRankUrl: a ranking by sort key, paged; counts are those of the period asked ("time": week, month,
     * all; none asked = all).
     */
    private Reply rank(Request req) {
        String sort = req.get("sort", "");
        String time = req.get("time", "all");
        Comparator<Book> byHits = Comparator.comparingInt((Book b) -> b.figure(time, "hits", number(b.Wapallhit))).reversed();
        Comparator<Book> byMoney = Comparator.comparingInt((Book b) -> b.figure(time, "money", number(b.allordermoney))).reversed();
        Comparator<Book> byCommend = Comparator.comparingInt((Book b) -> b.figure(time, "commend", b.Commend)).reversed();
        Predicate<Book> all = b -> true;
        List<Book> books;
        switch (sort) {
            case "newhit":
            case "webdayhit":
                books = booksWhere(all, BY_NEWEST);
                break;
            case "ordermoney":
            case "dayordermoney":
                books = booksWhere(all, byMoney);
                break;
            case "rewards":
            case "day_rewards":
            case "tuijian":
            case "weballcollect":
            case "fansrank":
            case "yuepiao":
                books = booksWhere(all, byCommend);
                break;
            case "fantasyrenqi":
                books = booksWhere(b -> "1".equals(b.FtypeId) || "3".equals(b.FtypeId), byHits);
                break;
            case "cityrenqi":
                books = booksWhere(b -> "2".equals(b.FtypeId), byHits);
                break;
            case "throughrenqi":
                books = booksWhere(b -> b.Tags != null && b.Tags.contains("穿越"), byHits);
                break;
            case "romancerenqi":
            case "girldayhot":
                books = booksWhere(b -> "2".equals(b.attr), byHits);
                break;
            case "boydayhot":
                books = booksWhere(b -> "1".equals(b.attr), byHits);
                break;
            case "finish":
                books = booksWhere(b -> b.Status == 2, byHits);
                break;
            default:
                return Reply.fail("no_rank", "[]");
        }
        return Reply.ok(bookArray(req.page(books)));
    }

    /** positionPictureUrl: actiontype 1 rank top, 2 discover top, 3 the week's new books. */
    private Reply positionPicture(Request req) {
        JsonArray ids = data.getAsJsonObject("positionPicture").getAsJsonArray(req.get("actiontype", ""));
        return Reply.ok(ids == null ? new JsonArray() : entries(ids));
    }

    // ---- discount zones ----

    private JsonArray zoneBooks(JsonObject zone) {
        JsonArray books = entries(zone.getAsJsonArray("books"));
        for (JsonElement e : books) {
            e.getAsJsonObject().add("Time", zone.get("Time"));
        }
        return books;
    }

    /** discountListUrl: the four zones (listxs, listth, listzb, listmf), each book with the zone's time. */
    private Reply discountZones(Request req) {
        JsonObject zones = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("discountZones").entrySet()) {
            zones.add(e.getKey(), zoneBooks(e.getValue().getAsJsonObject()));
        }
        return Reply.ok(zones);
    }

    /** priceListUrl: the books of a price zone (type = the discount amount: 2, 1, 5, 3). */
    private Reply priceZone(Request req) {
        JsonObject zone = data.getAsJsonObject("priceZones").getAsJsonObject(req.get("type", ""));
        if (zone == null) {
            return Reply.fail("no_zone", "[]");
        }
        return Reply.ok(zoneBooks(zone));
    }

    // ---- monthly packages ----

    private JsonObject area(String areaId) {
        for (JsonElement e : data.getAsJsonArray("months")) {
            if (e.getAsJsonObject().get("area_id").getAsString().equals(areaId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized boolean hasBought(String ggid, String areaId) {
        Set<String> areas = bought.get(ggid);
        return areas != null && areas.contains(areaId);
    }

    /** A package as the app's MonthArea, is_buy for this user. */
    private Map<String, Object> monthArea(JsonObject area, String ggid) {
        Map<String, Object> month = new LinkedHashMap<>();
        for (String key : Arrays.asList("area_id", "title", "price", "ogprice", "order_end_time", "apknotes")) {
            month.put(key, area.get(key).getAsString());
        }
        month.put("wap_pic", store.absolute(area.get("wap_pic").getAsString()));
        month.put("apk_list_pic", store.absolute(area.get("apk_list_pic").getAsString()));
        month.put("is_buy", hasBought(ggid, area.get("area_id").getAsString()) ? "1" : "0");
        return month;
    }

    private List<Map<String, Object>> monthAreas(String ggid, Predicate<JsonObject> filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("months")) {
            if (filter.test(e.getAsJsonObject())) {
                list.add(monthArea(e.getAsJsonObject(), ggid));
            }
        }
        return list;
    }

    /** areaListUrl: this month's packages and the packages of other months. */
    private Reply areaList(Request req) {
        String ggid = req.get("ggid", "");
        Map<String, Object> lists = new LinkedHashMap<>();
        lists.put("thisMonth", monthAreas(ggid, a -> a.get("current").getAsBoolean()));
        lists.put("otherMonth", monthAreas(ggid, a -> !a.get("current").getAsBoolean()));
        return Reply.ok(lists);
    }

    /** monthPicUrl: the focus pictures of the monthly area: this month's packages. */
    private Reply monthPictures(Request req) {
        return Reply.ok(monthAreas(req.get("ggid", ""), a -> a.get("current").getAsBoolean()));
    }

    /** The package and its books (AreaBooks). */
    private Map<String, Object> areaWithBooks(JsonObject area, String ggid) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (JsonElement id : area.getAsJsonArray("books")) {
            Book book = store.book(id.getAsInt());
            if (book == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("book_id", book.BookId);
            item.put("book_name", book.BookName);
            item.put("author_name", book.Author);
            item.put("ftype_name", book.FtypeName);
            item.put("description", book.Detail);
            item.put("imgUrl", book.Webface);
            item.put("ogprice", area.get("bookPrice").getAsString());
            books.add(item);
        }
        Map<String, Object> areaBooks = new LinkedHashMap<>();
        areaBooks.put("area", monthArea(area, ggid));
        areaBooks.put("booklist", books);
        return areaBooks;
    }

    /** vipAreaUrl: a package (area_id) with its books. */
    private Reply areaBooks(Request req) {
        JsonObject area = area(req.get("area_id", ""));
        if (area == null) {
            return Reply.fail("no_area", "");
        }
        return Reply.ok(areaWithBooks(area, req.get("ggid", "")));
    }

    /** areaOtherListUrl: the other packages, this month's first. */
    private Reply otherAreas(Request req) {
        String areaId = req.get("area_id", "");
        String ggid = req.get("ggid", "");
        List<Map<String, Object>> list = monthAreas(ggid,
                a -> a.get("current").getAsBoolean() && !a.get("area_id").getAsString().equals(areaId));
        list.addAll(monthAreas(ggid,
                a -> !a.get("current").getAsBoolean() && !a.get("area_id").getAsString().equals(areaId)));
        return Reply.ok(list);
    }

    private int priceCoins(JsonObject area) {
        return number(area.get("price").getAsString()) * data.get("coinsPerYuan").getAsInt();
    }

    /** A refusal of an order, or null when the user may order the package. */
    private Reply orderRefusal(User user, JsonObject area) {
        if (user == null) {
            return Reply.fail("no_login", "请先登录");
        }
        if (area == null) {
            return Reply.fail("no_area", "包月不存在");
        }
        if (hasBought(user.ggid, area.get("area_id").getAsString())) {
            return Reply.fail("had_buy", "您已购买该包月");
        }
        return null;
    }

    /** alertOrderUrl: the price of a package and the user's paid coins; ErrorMsg "no_money" when they do not reach it. */
    private Reply orderInfo(Request req) {
        User user = store.user(req.get("ggid"));
        JsonObject area = area(req.get("area_id", ""));
        Reply refusal = orderRefusal(user, area);
        if (refusal != null) {
            return refusal;
        }
        int price = priceCoins(area);
        int balance;
        synchronized (store) {
            balance = user.balance;
        }
        String text = "购买「" + area.get("title").getAsString() + "」需支付" + price + "谷粒，当前余额" + balance + "谷粒";
        return balance < price ? Reply.fail("no_money", text + "，余额不足") : Reply.ok(text);
    }

    /** orderAreaUrl: buys a package with the user's paid coins; ErrorMsg "no_money" when they are too few. */
    private Reply orderArea(Request req) {
        User user = store.user(req.get("ggid"));
        JsonObject area = area(req.get("area_id", ""));
        Reply refusal = orderRefusal(user, area);
        if (refusal != null) {
            return refusal;
        }
        int price = priceCoins(area);
        synchronized (store) {
            if (user.balance < price) {
                return Reply.fail("no_money", "余额不足");
            }
            user.balance -= price;
        }
        synchronized (this) {
            bought.computeIfAbsent(user.ggid, k -> new LinkedHashSet<>()).add(area.get("area_id").getAsString());
        }
        return Reply.ok("购买成功，包月期间可免费阅读专区内所有书籍");
    }

    /** myMonthUrl: the packages the user bought, with their books. */
    private Reply myAreas(Request req) {
        String ggid = req.get("ggid", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("months")) {
            JsonObject area = e.getAsJsonObject();
            if (hasBought(ggid, area.get("area_id").getAsString())) {
                list.add(areaWithBooks(area, ggid));
            }
        }
        return Reply.ok(list);
    }

    // ---- topic rings ----

    /**
     * A topic ring of data/topics.json as the app's TopicItem: its books (book_list) from books.json and the
     * praises given while the server runs added to praise_num.
     */
    private JsonObject topic(JsonObject source) {
        JsonObject topic = new JsonObject();
        String id = source.get("id").getAsString();
        topic.addProperty("id", source.get("id").getAsInt());
        topic.add("topic_name", source.get("topic_name"));
        topic.add("topic_description1", source.get("topic_description1"));
        topic.addProperty("topimage_url", store.absolute(source.get("topimage_url").getAsString()));
        topic.addProperty("praise_num", source.get("praise_num").getAsInt() + store.praiseCount(1, id));
        topic.addProperty("review_num", source.get("review_num").getAsInt() + store.ringReviewCount(id));
        JsonArray bookList = new JsonArray();
        for (JsonElement bookId : source.getAsJsonArray("books")) {
            Book book = store.book(bookId.getAsInt());
            if (book != null) {
                JsonObject item = new JsonObject();
                item.addProperty("book_id", book.BookId);
                item.addProperty("book_name", book.BookName);
                item.addProperty("author_name", book.Author);
                item.addProperty("image_url", book.Webface);
                item.addProperty("menumaxid", book.MaxMenuId);
                bookList.add(item);
            }
        }
        topic.add("book_list", bookList);
        JsonArray users = new JsonArray();
        for (JsonElement e : source.getAsJsonArray("userlist")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            user.addProperty("userImage", store.absolute(user.get("userImage").getAsString()));
            users.add(user);
        }
        topic.add("userlist", users);
        return topic;
    }

    /** topicListUrl: the topic rings of the discover tab, paged by pn/ps. */
    private Reply topicList(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : topics) {
            list.add(topic(e.getAsJsonObject()));
        }
        JsonArray page = new JsonArray();
        for (JsonObject topic : req.page(list)) {
            page.add(topic);
        }
        return Reply.ok(page);
    }

    /** topicPraiseUrl: praises a topic ring (type 1) or a review (type 2), or takes the praise back: {"data": 1 | -1}. */
    private Reply praise(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_login", "");
        }
        JsonObject result = new JsonObject();
        result.addProperty("data", store.togglePraise(req.getInt("type", 1), req.get("id", ""), user.ggid));
        return Reply.ok(result);
    }

    // ---- recommended apps ----

    /** downApplicationAddGiftUrl: the install reward of a recommended app (its guli as gift coins), once per user. */
    private Reply appReward(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_login", "请先登录");
        }
        String appId = req.get("app_id", "");
        JsonObject app = null;
        for (JsonElement e : data.getAsJsonObject("recommendApps").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(appId)) {
                app = e.getAsJsonObject();
            }
        }
        if (app == null) {
            return Reply.fail("no_app", "应用不存在");
        }
        synchronized (this) {
            if (!rewardedApps.computeIfAbsent(user.ggid, k -> new HashSet<>()).add(appId)) {
                return Reply.fail("had_gift", "已经领取过该应用的奖励");
            }
        }
        int coins = number(app.get("guli").getAsString());
        synchronized (store) {
            user.gift += coins;
        }
        return Reply.ok("领取成功，获得" + coins + "谷粒");
    }
}
