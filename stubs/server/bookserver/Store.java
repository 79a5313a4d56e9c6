// Server replacement (stands in for the app's book server): its data and state.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data of stubs/server/data (books, chapters, users, lists) and what the app posts, kept in
 * memory for one server instance. Image paths in the data are relative to the server address.
 */
public class Store {
    /** Lists named in data/config.json. */
    public static class Config {
        public List<Integer> bookrackTop = new ArrayList<>();
        public List<Integer> bookrackBottom = new ArrayList<>();
        public List<Integer> bookselfList = new ArrayList<>();
        public List<Integer> searchHint = new ArrayList<>();
        public JsonArray adTypes = new JsonArray();
        public JsonArray activities = new JsonArray();
    }

    public final String baseUrl;
    public final File dataDir;
    public final Config config;
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private int nextGgid = 200001;
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, List<InboxMessage>> inbox = new LinkedHashMap<>();
    private int nextMessageId = 1;

    Store(File dataDir, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        List<Book> bookList = read("books.json", new TypeToken<List<Book>>() {});
        for (Book book : bookList) {
            book.Webface = absolute(book.Webface);
            book.chapters = read("chapters/" + book.BookId + ".json", new TypeToken<List<Chapter>>() {});
            int words = 0;
            for (Chapter c : book.chapters) {
                words += c.text.length();
            }
            book.MaxMenuId = book.chapters.size();
            book.NewMenu = book.chapters.isEmpty() ? "" : book.chapters.get(book.chapters.size() - 1).MenuName;
            book.IsNewMenuVip = !book.chapters.isEmpty() && book.chapters.get(book.chapters.size() - 1).price > 0 ? 1 : 0;
            book.Wordsum = String.valueOf(words);
            books.put(book.BookId, book);
        }
        List<User> userList = read("users.json", new TypeToken<List<User>>() {});
        for (User user : userList) {
            users.put(user.ggid, user);
        }
        config = read("config.json", new TypeToken<Config>() {});
    }

    private <T> T read(String name, TypeToken<T> type) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return Reply.GSON.fromJson(text, type.getType());
    }

    /** A data path ("images/x.png") as a URL on this server; absolute URLs stay. */
    public String absolute(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return baseUrl + path;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- books ----

    public synchronized Book book(int bookId) {
        return books.get(bookId);
    }

    /** Every book of the data, in the order of books.json. */
    public synchronized List<Book> allBooks() {
        return new ArrayList<>(books.values());
    }

    public synchronized List<Book> books(List<Integer> ids) {
        List<Book> list = new ArrayList<>();
        for (Integer id : ids) {
            Book book = books.get(id);
            if (book != null) {
                list.add(book);
            }
        }
        return list;
    }

    // ---- chapters bought, topics of the books' boards, rewards to authors (several areas use them) ----

    /** What an order needs from the area that keeps the users' coupons and records (set by that area). */
    public interface OrderBook {
        /** How many of the user's unused coupons an order of orderMoney coins can use. */
        int usableCoupons(User user, int orderMoney);

        /** The coins the user's coupon ticketId takes off an order of orderMoney coins; -1 if it cannot be used. */
        int couponValue(User user, String ticketId, int orderMoney);

        /** Marks the user's coupon ticketId used. */
        void spendCoupon(User user, String ticketId);

        /** Adds a purchase to the user's consumption records. */
        void recordPurchase(User user, String info);
    }

    /** chapters bought, by ggid: "bookId_menuId" */
    private final Map<String, Set<String>> orders = new LinkedHashMap<>();
    private final List<Topic> topics = new ArrayList<>();
    private int nextTopicId = 1;
    private final List<Reward> rewards = new ArrayList<>();
    private OrderBook orderBook;

    /** Whether the user bought chapter menuId of the book. */
    public synchronized boolean hasOrder(String ggid, int bookId, int menuId) {
        Set<String> bought = orders.get(ggid);
        return bought != null && bought.contains(bookId + "_" + menuId);
    }

    public synchronized void addOrder(String ggid, int bookId, int menuId) {
        orders.computeIfAbsent(ggid, k -> new HashSet<>()).add(bookId + "_" + menuId);
    }

    /** Posts a topic: it gets an id, and the current time if it has none. */
    public synchronized Topic addTopic(Topic topic) {
        topic.topicId = String.valueOf(nextTopicId++);
        if (topic.topicTime == null || topic.topicTime.isEmpty()) {
            topic.topicTime = now();
        }
        topics.add(topic);
        return topic;
    }

    /** A book's topics, newest first. */
    public synchronized List<Topic> topics(int bookId) {
        List<Topic> list = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            if (topics.get(i).bookId.equals(String.valueOf(bookId))) {
                list.add(topics.get(i));
            }
        }
        return list;
    }

    public synchronized Topic topic(String topicId) {
        for (Topic topic : topics) {
            if (topic.topicId.equals(topicId)) {
                return topic;
            }
        }
        return null;
    }

    /** Keeps a reward to a book's author; the current time if it has none. */
    public synchronized void addReward(Reward reward) {
        if (reward.time == null || reward.time.isEmpty()) {
            reward.time = now();
        }
        rewards.add(reward);
    }

    /** The rewards to a book's author, newest first. */
    public synchronized List<Reward> rewards(int bookId) {
        List<Reward> list = new ArrayList<>();
        for (int i = rewards.size() - 1; i >= 0; i--) {
            if (rewards.get(i).bookId == bookId) {
                list.add(rewards.get(i));
            }
        }
        return list;
    }

    public synchronized void setOrderBook(OrderBook orderBook) {
        this.orderBook = orderBook;
    }

    /** The keeper of coupons and records, or null while no area set one. */
    public synchronized OrderBook orderBook() {
        return orderBook;
    }

    // ---- users ----

    /** Every account, the data's users first. */
    public synchronized List<User> allUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(String ggid) {
        return ggid == null ? null : users.get(ggid);
    }

    public synchronized User userByLoginName(String loginName) {
        for (User user : users.values()) {
            if (!user.tourist && user.login_name.equals(loginName)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose bound phone is this number, or null. */
    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The account of an app install: the one its ggid names, else the tourist account of its device,
     * made on the first call.
     */
    public synchronized User deviceUser(String ggid, String imei) {
        User user = user(ggid);
        if (user != null) {
            return user;
        }
        if (imei != null && !imei.isEmpty()) {
            for (User u : users.values()) {
                if (u.tourist && imei.equals(u.imei)) {
                    return u;
                }
            }
        }
        user = new User();
        user.ggid = String.valueOf(nextGgid++);
        user.tourist = true;
        user.imei = imei == null ? "" : imei;
        users.put(user.ggid, user);
        return user;
    }

    // ---- SMS codes and inbox messages ----

    /** Keeps the code the server "sent" to a phone (no real SMS); null forgets it. */
    public synchronized void putSmsCode(String mobile, String code) {
        if (code == null) {
            smsCodes.remove(mobile);
        } else {
            smsCodes.put(mobile, code);
        }
    }

    /** The last code sent to a phone and not used yet, or null (tests read it to fill in the code). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Puts a message into a user's inbox (replies, notices); it gets an id, and the current time if it has none. */
    public synchronized InboxMessage addMessage(String ggid, InboxMessage message) {
        message.id = String.valueOf(nextMessageId++);
        if (message.AddTime == null || message.AddTime.isEmpty()) {
            message.AddTime = now();
        }
        inbox(ggid).add(message);
        return message;
    }

    /** A user's inbox in the order the messages came (changed only while holding the store's lock). */
    public synchronized List<InboxMessage> inbox(String ggid) {
        return inbox.computeIfAbsent(ggid, k -> new ArrayList<>());
    }

    // ---- praises of topic rings (type 1) and of their reviews (type 2) ----

    private final Map<String, Set<String>> praises = new LinkedHashMap<>();

    /** A user praises an item, or takes the praise back when given before: +1 or -1. */
    public synchronized int togglePraise(int type, String id, String ggid) {
        Set<String> users = praises.computeIfAbsent(type + ":" + id, k -> new HashSet<>());
        if (users.remove(ggid)) {
            return -1;
        }
        users.add(ggid);
        return 1;
    }

    /** Praises given to an item while the server runs (to add to the count of the data). */
    public synchronized int praiseCount(int type, String id) {
        Set<String> users = praises.get(type + ":" + id);
        return users == null ? 0 : users.size();
    }

    /** reviews posted in topic rings, by ring id (the data's review_num does not count them) */
    private final Map<String, Integer> ringReviews = new LinkedHashMap<>();

    public synchronized void addRingReview(String ringId) {
        ringReviews.merge(ringId, 1, Integer::sum);
    }

    /** Reviews of a topic ring kept while the server runs (to add to the count of the data). */
    public synchronized int ringReviewCount(String ringId) {
        Integer count = ringReviews.get(ringId);
        return count == null ? 0 : count;
    }

    /** The users who praise an item now. */
    public synchronized List<String> praisers(int type, String id) {
        Set<String> users = praises.get(type + ":" + id);
        return users == null ? new ArrayList<>() : new ArrayList<>(users);
    }

    // ---- newest app version, answered to the update check ----

    private int appVersionCode;
    private String appVersionLog = "";

    /** Publishes the newest app version (data/tasks.json holds the first; tests may publish a newer one). */
    public synchronized void setAppVersion(int versionCode, String updateLog) {
        appVersionCode = versionCode;
        appVersionLog = updateLog;
    }

    public synchronized int appVersionCode() {
        return appVersionCode;
    }

    public synchronized String appVersionLog() {
        return appVersionLog;
    }

    /** Sets a user's paid coins (by ggid or login name); only tests call this. */
    public synchronized void setBalance(String ggidOrLoginName, int coins) {
        User user = user(ggidOrLoginName);
        if (user == null) {
            user = userByLoginName(ggidOrLoginName);
        }
        if (user == null) {
            throw new IllegalArgumentException("no such user: " + ggidOrLoginName);
        }
        user.balance = coins;
    }

    public synchronized void addReadMinutes(User user, int minutes) {
        String week = thisWeek();
        if (!week.equals(user.week)) {
            user.week = week;
            user.weekMinutes = 0;
        }
        user.weekMinutes += minutes;
        user.totalMinutes += minutes;
    }

    private static String thisWeek() {
        LocalDate today = LocalDate.now();
        return today.get(IsoFields.WEEK_BASED_YEAR) + "-" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /**
     * The user as the app's UserInfo reads it: the fields of the Retrofit user calls
     * (status_code, bank, name, week_time …) and those of the user-center task (balance, face_pic …).
     */
    public synchronized Map<String, Object> userInfo(User user) {
        String nick = user.site_nick_name;
        String face = absolute(user.face_pic);
        int weekMinutes = thisWeek().equals(user.week) ? user.weekMinutes : 0;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("status_code", 0);
        info.put("ggid", user.ggid);
        info.put("name", nick.isEmpty() ? "书友" + user.ggid : nick);
        info.put("last_name", nick.isEmpty() ? "书友" + user.ggid : nick);
        info.put("site_nick_name", nick);
        info.put("imgUrl", face);
        info.put("face_pic", face);
        info.put("mobile", user.mobile);
        info.put("isBindMobile", user.mobile.isEmpty() ? 0 : 1);
        info.put("bank", String.valueOf(user.balance + user.gift));
        info.put("balance", user.balance + user.gift);
        info.put("charge_money", user.balance);
        info.put("gift_money", user.gift);
        info.put("doudou", user.gift);
        info.put("level", user.level);
        info.put("userRecommendNum", user.userRecommendNum);
        info.put("week_time", weekMinutes);
        info.put("total_time", user.totalMinutes / 60);
        return info;
    }
}
