/*
 * Thin static wrappers over SharedPreferences opened in private mode. Overloads without a file
 * argument use the "config" file, and the others take the file name. Every write goes through
 * commit(), so it finishes on the calling thread before the method returns. getDayOfWeek reads the
 * system clock and does not touch preferences at all.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * SharedPreferences工具：不带文件名的方法读写默认配置文件，带文件名的方法读写该名字的配置文件
 */
public class PrefUtil {

    /** 默认配置文件名 */
    private static final String DEFAULT_FILE = "config";

    /**
     * Opens the named file in MODE_PRIVATE; every accessor calls this again rather than keeping an
     * instance.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** 读默认配置，未保存时为null */
    public static String getString(Context context, String key) {
        return prefs(context, DEFAULT_FILE).getString(key, null);
    }

    /**
     * 读默认配置，未保存时返回defValue
     *
     * @param emptyAsDefault 为true时保存的空串也返回defValue
     */
    public static String getStringWithDefault(Context context, String key, String defValue, boolean emptyAsDefault) {
        // Reads the stored value, or defValue when the key is missing; with emptyAsDefault true a
        // stored empty string is also replaced, e.g. stored "" with defValue "x" gives "x", while
        // with false it gives "".
        String value = prefs(context, DEFAULT_FILE).getString(key, defValue);
        if (emptyAsDefault && StringUtils.isEmpty(value)) {
            return defValue;
        }
        return value;
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously and its boolean result is dropped, so the caller cannot
        // tell whether the write succeeded.
        prefs(context, DEFAULT_FILE).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context, DEFAULT_FILE).edit().remove(key).commit();
    }

    /** 读指定配置文件，未保存时为null */
    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        // A missing key reads as false.
        return prefs(context, file).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String file, String key) {
        // A missing key reads as 0.
        return prefs(context, file).getLong(key, 0L);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).commit();
    }

    /** 今天是星期几：星期一为1，星期日为7 */
    public static int getDayOfWeek(Context context) {
        // Calendar numbers Sunday 1 through Saturday 7.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Shifts Monday to 1 and maps Sunday to 7, e.g. Wednesday (4) gives 3 and Sunday (1) gives
        // 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }
}
