/*
 * Holds shared SimpleDateFormat patterns with small format and parse helpers, and decides whether
 * reading is free right now. isWithinFreePeriod first honours a future freeTime stored in the
 * "sign" preferences. Failing that, it treats a last read within 5 minutes in the same day of
 * month and hour as free.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils
{
    private static final SimpleDateFormat CN_DATETIME_FMT;
    private static final SimpleDateFormat FULL_DATETIME_FMT;
    private static final SimpleDateFormat CN_SHORT_DATETIME_FMT;
    private static final SimpleDateFormat MINUTE_TIME_FMT;
    private static final SimpleDateFormat TIME_DB_FMT;
    private static final SimpleDateFormat DATE_DB_FMT;
    private static final SimpleDateFormat DATE_FMT;
    private static final SimpleDateFormat MONTH_FMT;
    private static final SimpleDateFormat DATE_CN_MD_FMT;
    
    public static String formatChineseDateTime(final Date date) {
        return TimeUtils.CN_DATETIME_FMT.format(date);
    }
    
    /**
     * Any failure, including null or malformed text, returns 0 instead of throwing; the expected
     * form is yyyy-MM-dd HH:mm.
     */
    public static long parseMinuteTime(final String text) {
        long date = 0L;
        try {
            date = TimeUtils.MINUTE_TIME_FMT.parse(text).getTime();
        }
        catch (Exception ex) {}
        return date;
    }
    
    public static String formatCompactDate(final Date date) {
        return TimeUtils.DATE_DB_FMT.format(date);
    }

    public static String formatDate(final Date date) {
        return TimeUtils.DATE_FMT.format(date);
    }

    public static String formatTime(final long millis) {
        return TimeUtils.FULL_DATETIME_FMT.format(new Date(millis));
    }
    
    public static boolean isWithinFreePeriod(final long lastReadTime) {
        final long now = System.currentTimeMillis();
        final long freeTime = PrefUtil.getLong(ReaderApplication.getApplicationInstance(), "sign", "freeTime");
        // A stored freeTime still ahead of now grants free reading; an expired one is reset to 0
        // so later calls skip it.
        if (freeTime > 0L) {
            LogUtil.log(freeTime + "," + now);
            if (freeTime - now > 0L) {
                return true;
            }
            PrefUtil.putLong(ReaderApplication.getApplicationInstance(), "sign", "freeTime", 0L);
        }
        // A zero last read time means no read is recorded.
        if (lastReadTime == 0L) {
            return false;
        }
        final Calendar c1 = Calendar.getInstance();
        final Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(lastReadTime);
        c1.setTimeInMillis(now);
        // Calendar fields 5, 11 and 12 are day of month, hour of day and minute.
        if (c1.get(5) == c2.get(5)) {
            LogUtil.log("date is same day");
            if (c1.get(11) == c2.get(11)) {
                LogUtil.log("date is same hour,first:" + c1.get(12) + ",second:" + c2.get(12));
                // Minutes 38 and 42 differ by 4, so reading is free; 30 and 42 differ by 12, which
                // writes 0 to freeTime under "read" and returns false.
                if (c1.get(12) - c2.get(12) <= 5) {
                    return true;
                }
                PrefUtil.putLong(ReaderApplication.getApplicationInstance(), "read", "freeTime", 0L);
            }
        }
        return false;
    }
    
    static {
        // Each pattern formats in the default locale and time zone.
        CN_DATETIME_FMT = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
        FULL_DATETIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CN_SHORT_DATETIME_FMT = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm:ss");
        MINUTE_TIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        TIME_DB_FMT = new SimpleDateFormat("yyMMddHHmmss");
        DATE_DB_FMT = new SimpleDateFormat("yyyyMMdd");
        DATE_FMT = new SimpleDateFormat("yyyy-MM-dd");
        MONTH_FMT = new SimpleDateFormat("MM");
        DATE_CN_MD_FMT = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
    }
}
