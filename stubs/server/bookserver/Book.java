// Server replacement (stands in for the app's book server): a book as the app's BookInfo reads it.
package bookserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A book from data/books.json; field names are the JSON keys of the app's BookInfo.
 * MaxMenuId, NewMenu and Wordsum are worked out from the chapters (data/chapters/<BookId>.json).
 */
public class Book {
    public int BookId;
    public String BookName;
    public String Author;
    public String Webface;
    public String Detail;
    public String FtypeId;
    public String FtypeName;
    public String StypeId;
    /** "1" boy channel, "2" girl channel */
    public String attr;
    public int Status;
    public String Tags;
    public String PublishName;
    public int Commend;
    public String Wapallhit;
    public String SubmitTime;
    public int Selltype;
    public int Discountprice;
    public int Discounttype;
    public int IsNewMenuVip;
    public int IsNewUpdate;
    public int AudioCount;
    public String recommend;
    public String allordermoney;
    public int MaxMenuId;
    public String NewMenu;
    public String Wordsum;
    /** Counts per ranking period ("week", "month"): hits, money, commend; the totals above stand for "all". */
    public Map<String, Map<String, Integer>> periods;

    transient List<Chapter> chapters = new ArrayList<>();

    /** The book's count of a figure in a ranking period, or its total when the data has none for that period. */
    int figure(String period, String name, int total) {
        Map<String, Integer> counts = periods == null ? null : periods.get(period);
        return counts != null && counts.containsKey(name) ? counts.get(name) : total;
    }

    /** Chapter by its 1-based position (the app's menu id), or null. */
    Chapter chapter(int menuId) {
        return menuId >= 1 && menuId <= chapters.size() ? chapters.get(menuId - 1) : null;
    }
}
