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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    // ---- users ----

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
        info.put("name", nick);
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
