/*
 * Static string helpers: a test for null or empty, lenient integer parsing, app string resources
 * read through the application instance, and parsing of yyyy-MM-dd HH:mm:ss timestamps.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** null或空串时为true */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 转为整数，不是数字时为0 */
    public static int toInt(String str) {
        try {
            // Whitespace is trimmed first, so " 42 " gives 42. Null, 4.2, and 3000000000 (which
            // overflows int) all give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 应用的字符串资源 */
    public static String getString(int resId) {
        return ReaderApplication.getInstance().getString(resId);
    }

    /** 应用的字符串资源，按格式参数格式化 */
    public static String getString(int resId, Object... formatArgs) {
        return ReaderApplication.getInstance().getString(resId, formatArgs);
    }

    /** 解析 yyyy-MM-dd HH:mm:ss 格式的时间，格式不对时为null */
    public static Date parseDate(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            // A new formatter is created on each call and uses the default locale and time zone;
            // text after a valid timestamp is ignored.
            return new SimpleDateFormat(DATE_TIME_PATTERN).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
