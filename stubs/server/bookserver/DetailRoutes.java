// Server replacement (stands in for the app's book server): the book page (related books, "look again",
// the latest rewards and the fans of a book, the download activity tip) and buying chapters (reading a VIP
// chapter with auto-buy, price quotes, buying a range of chapters for offline download).
package bookserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The book page and chapter purchases. Data (the activity tip, fan titles, the rewards the books have
 * before the server starts) comes from data/detail.json; rewards (the community area adds the readers'
 * rewards) and bought chapters are kept in the Store.
 * <p>
 * Money: a chapter with a price is a VIP chapter. It is paid with the user's gift coins first (when the
 * app says it may use them, isusedoudou/doudou = 1), then with his paid coins, which stay 0 until a test
 * sets a balance; when they do not cover the price the answer is the app's "no_money". Coupons a download
 * order uses are spent through the Store's OrderBook (kept by the area that gives coupons out).
 */
public class DetailRoutes implements Routes {

    static class Data {
        String activityAlert = "";
        List<FanTitle> fanTitles = new ArrayList<>();
        List<Reward> rewards = new ArrayList<>();
    }

    /** A fan's title from the coins he gave a book (the biggest min not above them). */
    static class FanTitle {
        int min;
        String title;
    }

    /** The download options of the offline-download page, in the order the page lists them. */
    private static final String[] DOWNLOAD_TYPES = {"100", "200", "500", "all"};

    private final Store store;
    private final Data data;

    public DetailRoutes(Store store) {
        this.store = store;
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, "detail.json").toPath()),
                    StandardCharsets.UTF_8);
            data = Reply.GSON.fromJson(text, new TypeToken<Data>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Reward reward : data.rewards) {
            reward.userImage = store.absolute(reward.userImage);
            store.addReward(reward);
        }
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/BookApi/relatedBook", this::relatedBooks);
        router.add("apkadv/BookApi/readbookHistory", this::lookAgain);
        router.add("apkadv/Reward/rewardInfo", this::rewardInfo);
        router.add("apkadv/Reward/fanRank", this::fanRank);
        router.add("apkadv/ActivityInf/activityAlert", this::activityAlert);
        router.add("apkadv/BookApi/vipContent", this::vipContent);
        router.add("apkadv/Order/orderInfo", this::orderInfo);
        router.add("apkadv/Order/orderPay", this::orderPay);
    }

    // ---- book page ----

    /** Books like this one: same category, shared tags, same channel; the closest first. */
    private Reply relatedBooks(Request req) {
        final Book book = store.book(req.getInt("bookid", 0));
        if (book == null) {
            return Reply.fail("no_book", "");
        }
        final Map<Book, Integer> scores = new LinkedHashMap<>();
        for (Book other : store.allBooks()) {
            int score = 0;
            if (other.FtypeId != null && other.FtypeId.equals(book.FtypeId)) {
                score += 3;
            }
            score += 2 * sharedTags(book, other);
            if (other.attr != null && other.attr.equals(book.attr)) {
                score += 1;
            }
            if (other.BookId != book.BookId && score > 0) {
                scores.put(other, score);
            }
        }
        List<Book> list = new ArrayList<>(scores.keySet());
        list.sort((a, b) -> scores.get(a).equals(scores.get(b)) ? b.Commend - a.Commend : scores.get(b) - scores.get(a));
        return Reply.ok(list);
    }

    private static int sharedTags(Book a, Book b) {
        if (a.Tags == null || b.Tags == null) {
            return 0;
        }
        int n = 0;
        for (String tag : a.Tags.split(",")) {
            for (String other : b.Tags.split(",")) {
                if (!tag.isEmpty() && tag.equals(other)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * "Readers of this book also read": the books in the reading histories of the users who read it
     * (the most readers first), then the books of the same channel, then the others, by hits.
     */
    private Reply lookAgain(Request req) {
        final Book book = store.book(req.getInt("bookid", 0));
        if (book == null) {
            return Reply.fail("no_book", "");
        }
        final Map<Integer, Integer> readers = new LinkedHashMap<>();
        for (User user : store.allUsers()) {
            if (user.ggid.equals(req.get("ggid")) || !user.history.containsKey(book.BookId)) {
                continue;
            }
            for (Integer id : user.history.keySet()) {
                readers.put(id, readers.containsKey(id) ? readers.get(id) + 1 : 1);
            }
        }
        List<Book> list = new ArrayList<>();
        for (Book other : store.allBooks()) {
            if (other.BookId != book.BookId) {
                list.add(other);
            }
        }
        list.sort((a, b) -> {
            int ra = readers.containsKey(a.BookId) ? readers.get(a.BookId) : 0;
            int rb = readers.containsKey(b.BookId) ? readers.get(b.BookId) : 0;
            if (ra != rb) {
                return rb - ra;
            }
            boolean ca = a.attr != null && a.attr.equals(book.attr);
            boolean cb = b.attr != null && b.attr.equals(book.attr);
            if (ca != cb) {
                return ca ? -1 : 1;
            }
            return Long.compare(hits(b), hits(a));
        });
        return Reply.ok(list);
    }

    private static long hits(Book book) {
        try {
            return Long.parseLong(book.Wapallhit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** RewardInfo2: the latest rewards to the book's author as lines of text. */
    private Reply rewardInfo(Request req) {
        List<String> last = new ArrayList<>();
        for (Reward reward : store.rewards(req.getInt("bookid", 0))) {
            if (last.size() == 10) {
                break;
            }
            last.add(reward.userName + " 打赏了" + reward.amount + "谷粒");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("last", last);
        return Reply.ok(content);
    }

    /** The book's five biggest fans (RankItem): coins given to its author, the most first, with their titles. */
    private Reply fanRank(Request req) {
        final Map<String, Integer> totals = new LinkedHashMap<>();
        Map<String, Reward> latest = new LinkedHashMap<>();
        for (Reward reward : store.rewards(req.getInt("bookid", 0))) {
            totals.put(reward.ggid, (totals.containsKey(reward.ggid) ? totals.get(reward.ggid) : 0) + reward.amount);
            if (!latest.containsKey(reward.ggid)) {
                latest.put(reward.ggid, reward);
            }
        }
        List<String> fans = new ArrayList<>(totals.keySet());
        fans.sort((a, b) -> totals.get(b) - totals.get(a));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String ggid : fans.subList(0, Math.min(5, fans.size()))) {
            Reward reward = latest.get(ggid);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("username", reward.userName);
            item.put("userImage", reward.userImage);
            item.put("ggid", ggid);
            item.put("sick", fanTitle(totals.get(ggid)));
            item.put("userLevel", reward.userLevel);
            list.add(item);
        }
        return Reply.ok(list);
    }

    private String fanTitle(int coins) {
        FanTitle best = null;
        for (FanTitle title : data.fanTitles) {
            if (coins >= title.min && (best == null || title.min > best.min)) {
                best = title;
            }
        }
        return best == null ? "" : best.title;
    }

    /** The activity tip of the offline-download page: {"Title": …}. */
    private Reply activityAlert(Request req) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("Title", data.activityAlert);
        return Reply.ok(content);
    }

    // ---- buying chapters ----

    private boolean bought(User user, Book book, int menuId) {
        return book.chapter(menuId).price == 0 || store.hasOrder(user.ggid, book.BookId, menuId);
    }

    /** The price of the chapters first..last (those there are) the user has not bought yet. */
    private int price(User user, Book book, int first, int last) {
        int price = 0;
        for (int id = Math.max(1, first); id <= Math.min(last, book.MaxMenuId); id++) {
            if (!bought(user, book, id)) {
                price += book.chapter(id).price;
            }
        }
        return price;
    }

    /** The gift coins (doudou) a payment of price coins takes, when it may use them; the rest is paid coins. */
    private static int giftPart(User user, int price, boolean useGift) {
        return useGift ? Math.min(user.gift, price) : 0;
    }

    /** Takes price coins from the user (gift coins first when allowed); false when he has too little. */
    private static boolean pay(User user, int price, boolean useGift) {
        int gift = giftPart(user, price, useGift);
        if (user.balance < price - gift) {
            return false;
        }
        user.gift -= gift;
        user.balance -= price - gift;
        return true;
    }

    /** The last chapter of a download option starting at first ("all": the last chapter of the book). */
    private static int lastOf(Book book, String type, int first) {
        return "all".equals(type) ? book.MaxMenuId : first + Integer.parseInt(type) - 1;
    }

    /**
     * vipContentUrl: the text of chapter menuid for reading. A chapter not bought yet is bought when the
     * app asks for auto-buy (isautobuy 1), else the answer is "noorder"; "no_money" when the coins do not
     * cover it; Content "no_login" without a known user.
     */
    private synchronized Reply vipContent(Request req) {
        Book book = store.book(req.getInt("bookid", 0));
        int menuId = req.getInt("menuid", 0);
        Chapter chapter = book == null ? null : book.chapter(menuId);
        if (chapter == null) {
            return Reply.fail("no_chapter", "");
        }
        if (chapter.price == 0) {
            return Reply.ok(chapter.text);
        }
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_login", "no_login");
        }
        if (!store.hasOrder(user.ggid, book.BookId, menuId)) {
            if (!"1".equals(req.get("isautobuy"))) {
                return Reply.fail("noorder", "");
            }
            if (!pay(user, chapter.price, "1".equals(req.get("isusedoudou")))) {
                return Reply.fail("no_money", "");
            }
            store.addOrder(user.ggid, book.BookId, menuId);
            recordPurchase(user, "订阅《" + book.BookName + "》" + chapter.MenuName + "，花费" + chapter.price + "谷粒");
        }
        return Reply.ok(chapter.text);
    }

    private void recordPurchase(User user, String info) {
        Store.OrderBook orderBook = store.orderBook();
        if (orderBook != null) {
            orderBook.recordPurchase(user, info);
        }
    }

    /** One price quote (the app's PayResult) for the chapters first..last. */
    private Map<String, Object> quote(User user, Book book, String type, int first, int last, boolean useGift,
                                      String text) {
        int price = price(user, book, first, last);
        int gift = giftPart(user, price, useGift);
        boolean noMoney = user.balance < price - gift;
        Store.OrderBook orderBook = store.orderBook();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("data", noMoney ? "余额不足，还差" + (price - gift - user.balance) + "谷粒，点此充值" : text);
        item.put("guli", String.valueOf(price));
        item.put("pay_money", String.valueOf(price - gift));
        item.put("gift_money", String.valueOf(gift));
        item.put("no_money", noMoney ? "1" : "0");
        item.put("ticket_num", price > 0 && orderBook != null ? orderBook.usableCoupons(user, price) : 0);
        item.put("hasPay", price > 0 ? 1 : 0);
        return item;
    }

    /**
     * OrderTask: price quotes (List of PayResult). action "down_info": the four download options of the
     * chapters after menuid ("no_data" for an option not shorter than the rest of the book); "menu_info":
     * chapter menuid alone (type "menu", data = its name).
     */
    private Reply orderInfo(Request req) {
        User user = store.user(req.get("ggid"));
        Book book = store.book(req.getInt("bookid", 0));
        if (user == null || book == null) {
            return Reply.fail(user == null ? "no_login" : "no_book", "");
        }
        boolean useGift = "1".equals(req.get("doudou"));
        int menuId = req.getInt("menuid", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        if ("menu_info".equals(req.get("action"))) {
            Chapter chapter = book.chapter(menuId);
            if (chapter == null) {
                return Reply.fail("no_chapter", "");
            }
            list.add(quote(user, book, "menu", menuId, menuId, useGift, chapter.MenuName));
            return Reply.ok(list);
        }
        int first = menuId + 1;
        int rest = book.MaxMenuId - first + 1;
        for (String type : DOWNLOAD_TYPES) {
            if (!"all".equals(type) && Integer.parseInt(type) >= rest) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("type", type);
                item.put("data", "no_data");
                list.add(item);
                continue;
            }
            int last = lastOf(book, type, first);
            int vip = 0;
            for (int id = first; id <= Math.min(last, book.MaxMenuId); id++) {
                if (!bought(user, book, id)) {
                    vip++;
                }
            }
            String text = "下载第" + first + "-" + Math.min(last, book.MaxMenuId) + "章"
                    + (vip > 0 ? "，其中" + vip + "章需订阅" : "，均可免费下载");
            list.add(quote(user, book, type, first, last, useGift, text));
        }
        return Reply.ok(list);
    }

    /**
     * orderPayAltUrl: buys the chapters of a download option from menu_id on (type 100/200/500/all), with
     * the coupon ticketid ("0": none) taking its part off first; failure "no_ticket" for a coupon that
     * cannot be used, "no_money" when the coins do not cover the rest.
     */
    private synchronized Reply orderPay(Request req) {
        User user = store.user(req.get("ggid"));
        Book book = store.book(req.getInt("book_id", 0));
        if (user == null || book == null) {
            return Reply.fail(user == null ? "no_login" : "no_book", "");
        }
        String type = req.get("type", "all");
        int first = req.getInt("menu_id", 1);
        int last = Math.min(lastOf(book, type, first), book.MaxMenuId);
        int price = price(user, book, first, last);
        String ticketId = req.get("ticketid", "0");
        boolean useGift = "1".equals(req.get("doudou"));
        Store.OrderBook orderBook = store.orderBook();
        int off = 0;
        if (price > 0 && !"0".equals(ticketId)) {
            off = orderBook == null ? -1 : orderBook.couponValue(user, ticketId, price);
            if (off < 0) {
                return Reply.fail("no_ticket", "");
            }
            off = Math.min(off, price);
        }
        if (!pay(user, price - off, useGift)) {
            return Reply.fail("no_money", "");
        }
        if (price > 0 && !"0".equals(ticketId)) {
            orderBook.spendCoupon(user, ticketId);
        }
        List<Integer> boughtIds = new ArrayList<>();
        for (int id = Math.max(1, first); id <= last; id++) {
            if (!bought(user, book, id)) {
                store.addOrder(user.ggid, book.BookId, id);
                boughtIds.add(id);
            }
        }
        if (price > 0) {
            recordPurchase(user, "下载《" + book.BookName + "》" + boughtIds.size() + "章，花费" + (price - off) + "谷粒");
        }
        return Reply.ok("");
    }
}
