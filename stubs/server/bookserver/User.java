// Server replacement (stands in for the app's book server): an account.
package bookserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account: the users of data/users.json (with a password) and the tourist accounts the server
 * makes for a device on its first start. Coins: balance (paid, set only by {@link BookServer#setBalance})
 * and gift (given by the app's rewards).
 */
public class User {
    public String ggid;
    public String login_name = "";
    public String password = "";
    public String site_nick_name = "";
    public String mobile = "";
    public String face_pic = "";
    public int level;
    public int userRecommendNum;

    transient boolean tourist;
    transient String imei = "";
    transient int balance;
    transient int gift;
    transient int weekMinutes;
    transient int totalMinutes;
    transient String week = "";
    /** reading history by book id, newest last */
    transient Map<Integer, ReadRecord> history = new LinkedHashMap<>();
}
