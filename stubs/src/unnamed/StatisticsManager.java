// Stands in for the manager of the statistics SDK of com.cs.statistic: that SDK's server does not exist, so nothing is
// sent out; each record it would upload is kept in the SDK's store behind com.cs.statistic.StatisticContentProvider.
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.UUID;

public class StatisticsManager {
    private static String packageName;
    private static String authority;
    private static StatisticsManager instance;

    private final Context context;
    private boolean enabled;

    private StatisticsManager(Context context) {
        this.context = context;
    }

    /** processName: the process the SDK runs in; authority: that of StatisticContentProvider. */
    public static void init(String processName, String packageName, String authority) {
        StatisticsManager.packageName = packageName;
        StatisticsManager.authority = authority;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The SDK's id of this installation, made once and kept. */
    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("statistic_sdk", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The basic record (protocol 19) of the product, fields separated by "||". */
    public void upload(String productId, String channel, boolean fromGooglePlay, boolean upgraded,
                       String buyChannel, boolean initialized, String extra) {
        StringBuilder data = new StringBuilder();
        data.append(19);
        data.append("||").append(getUserId(context));
        data.append("||").append(productId);
        data.append("||").append(channel);
        data.append("||").append(packageName);
        data.append("||").append(fromGooglePlay ? 1 : 0);
        data.append("||").append(upgraded ? 1 : 0);
        data.append("||").append(buyChannel == null ? "" : buyChannel);
        data.append("||").append(initialized ? 1 : 0);
        data.append("||").append(extra == null ? "" : extra);
        send(data.toString());
    }

    /** Keeps one record in the SDK's store (table "statistics" of the provider). */
    public void send(String data) {
        if (!enabled) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("time", System.currentTimeMillis());
        context.getContentResolver().insert(Uri.parse("content://" + authority + "/statistics"), values);
    }
}
