/*
 * Stores a user's bookshelf as JSON, one file per user and login, named from the "ggid" preference
 * (or "tourist" when it is empty) plus "_" and loginId. Books are kept in a LinkedHashMap keyed by
 * the decimal BookId, so file order follows insertion order. saveBooks writes the map, loadBookMap
 * reads it, and markBookDeleted and loadBookList build on loadBookMap. Failures are logged and
 * reported as false or null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookrackDb {
    static BookrackDb instance;

    private Context appContext;

    private BookrackDb() {

    }

    private BookrackDb(Context context) {

        appContext = context.getApplicationContext();

    }

    public static BookrackDb getInstance(Context context) {
        if (instance == null) {
            instance = new BookrackDb(context);
        }
        return instance;
    }

    public boolean saveBooks(String dir, String loginId,
                             List<BookInfo> books) {
        try {

            // The same user-name rule is repeated in every method so that reads and writes for a
            // login resolve to the same file name.
            String userName = PrefUtil.getString(appContext,
                    "ggid");
            if (userName == null || userName.equals("")) {
                userName = "tourist";
            }

            Gson parser = new GsonBuilder().create();

            LinkedHashMap<String, BookInfo> books_map = new LinkedHashMap<String, BookInfo>();
            for (BookInfo b : books) {
                // Two books with the same BookId collapse into one entry holding the later book,
                // kept at the first one's position.
                books_map.put("" + b.BookId, b);
            }

            Type t = new TypeToken<LinkedHashMap<String, BookInfo>>() {
            }
                    .getType();
            String json = parser.toJson(books_map, t);

            // Overwrites the whole file (append flag false); the result is the write status, or
            // false on any exception.
            boolean write_flag = FileUtil.writeFile(dir, userName + "_"
                    + loginId, json, false);

            return write_flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 清除某本书的新更新标记，并设置isDeleteUpdate
    public void markBookDeleted(int bookid, String dir, String loginId) {
        try {
            String userName = PrefUtil.getString(appContext,
                    "ggid");
            if (userName == null || userName.equals("")) {
                userName = "tourist";
            }
            LinkedHashMap<String, BookInfo> books_map = loadBookMap(dir, loginId);
            if (books_map == null) {
                books_map = new LinkedHashMap<String, BookInfo>();
            }

            String id = "" + Integer.toString(bookid);

            // An unknown id, or a load failure that left an empty map, returns without writing;
            // for example, bookid 42 looks up key "42".
            if (!books_map.containsKey(id)) {
                return;
            }

            // Clears the new-update flag and marks the book deleted, then rewrites the full map.
            books_map.get(id).IsNewUpdate = 0;
            books_map.get(id).isDeleteUpdate = true;
            Type t = new TypeToken<LinkedHashMap<String, BookInfo>>() {
            }
                    .getType();

            Gson parser = new GsonBuilder().create();
            String json = parser.toJson(books_map, t);

            FileUtil.writeFile(dir, userName + "_" + loginId, json, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LinkedHashMap<String, BookInfo> loadBookMap(
            String dir, String loginId) {
        try {

            String userName = PrefUtil.getString(appContext,
                    "ggid");
            if (userName == null || userName.equals("")) {
                userName = "tourist";
            }
            LinkedHashMap<String, BookInfo> books_map = new LinkedHashMap<String, BookInfo>();

            // dir is joined to the file name with no separator added, so it should end with one.
            String path = dir + userName + "_" + loginId;
            String json = FileUtil.readFile(path);
            // An empty file or "{}" gives an empty map; null comes only when reading or parsing
            // throws.
            if (StringUtils.isEmpty(json) || json.equals("{}")) {
                return books_map;
            }

            Type t = new TypeToken<LinkedHashMap<String, BookInfo>>() {
            }
                    .getType();
            Gson parser = new Gson();
            books_map = parser.fromJson(json, t);

            return books_map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<BookInfo> sortBooks(List<BookInfo> books) {
        if (books == null) {
            return null;
        }

        try {
            // Sorts the caller's list in place and returns that same list; a comparator exception
            // yields null.
            Collections.sort(books, new AddTimeComparator());
            return books;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public ArrayList<BookInfo> loadBookList(String dir,
                                            String loginId) {
        try {

            LinkedHashMap<String, BookInfo> books_map = this
                    .loadBookMap(dir, loginId);
            if (books_map == null) {
                return null;
            }

            ArrayList<BookInfo> books = new ArrayList<BookInfo>();

            // Copies the values in map order, which is the order the books were saved in.
            Set<?> set = books_map.entrySet();
            Iterator<?> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                books.add(books_map.get(entry.getKey()));
            }

            return books;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 检查给定时间的日期是不是与今天不同
     */
    public boolean isExpired(String CreateTime) {

        // The text before the first space is taken as the date, so CreateTime must contain a space
        // and use TimeUtils.formatDate's format; the result is true when that date is not today.
        String timeStr = CreateTime.substring(0, CreateTime.indexOf(" "));
        String currentTimeStr = TimeUtils.formatDate(new Date());
        return !timeStr.equals(currentTimeStr);

    }

}
